package dalririx.gui

import java.awt.event.{MouseEvent, MouseListener}
import java.awt.Color
import javax.swing.ImageIcon

import org.fife.ui.rtextarea.{GutterIconInfo, RTextScrollPane}

import scala.swing.Component
import dalririx.core.Preferences

/**
  * Scroll pane associated to a [[SyntaxTextArea]].
  * @param textarea the associated syntax text area
  */
class SyntaxScrollPane(val textarea: SyntaxTextArea) extends Component {

  // Registers this pane with the text area before the lazy peer below is created.
  textarea.scrollPane = this

  override lazy val peer: RTextScrollPane = new RTextScrollPane(textarea.peer) {

    setIconRowHeaderEnabled(true)
    val gutter = getGutter
    gutter.setBackground(new Color(0xFFBB99))
    gutter.setLineNumberColor(new Color(0x4A1100))
    gutter.setBorderColor(new Color(0x4A1100))
    gutter.setIconRowHeaderInheritsGutterBackground(true)
    gutter.setBookmarkIcon(GUIUtils.loadIconImage("small_breakpoint"))
    val iconRowHeader = gutter.getIconRowHeader
    iconRowHeader.setTraceIcon(GUIUtils.loadIconImage("small_arrow"))

    iconRowHeader.addMouseListener(new MouseListener {
      def mouseEntered(e: MouseEvent): Unit = {}
      def mouseExited(e: MouseEvent): Unit = {}
      def mousePressed(e: MouseEvent): Unit = {}
      def mouseReleased(e: MouseEvent): Unit = {}
      def mouseClicked(e: MouseEvent): Unit = {
        // Clicks on the icon bar only count as breakpoint changes while bookmarking is enabled.
        // breakpointsChanged does nothing in this class, so a subclass has to override it to
        // react.
        if (getGutter.isBookmarkingEnabled)
          breakpointsChanged(textarea)
      }
    })

  }

  /**
    * Updates both the foreground and the background color of the scroll pane.
    * @param bgColor the new background color for the scroll pane (no action if null)
    * @param fgColor the new foreground color for the scroll pane (no action if null)
    */
  def updateColors(bgColor: Color, fgColor: Color): Unit = {
    val gutter = peer.getGutter
    if (bgColor != null) gutter.setBackground(bgColor)
    if (fgColor != null) {
      gutter.setLineNumberColor(fgColor)
      gutter.setBorderColor(fgColor)
    }
  }

  // Runs at construction only if the component is already visible.
  if (visible) updateFontSize()

  /**
    * Updates the font size in the line bar.
    */
  def updateFontSize(): Unit = {
    try {
      val gutter = peer.getGutter
      val f = gutter.getLineNumberFont.deriveFont(textarea.fontSize.toFloat)
      gutter.setLineNumberFont(f)
    } catch {
      // Failures are swallowed and only reported in debug mode, so a font error never stops the
      // pane from being built.
      case e: Throwable => if (Preferences.isDebugMode) println("[SyntaxTextArea]" , e.toString)
    }
  }

  private val trackingIcon: ImageIcon = GUIUtils.loadIconImage("small_arrow")

  private var currentTrackingLine: GutterIconInfo = null

  /**
    * Sets the tracking icon to an indicated line.
    * @param lineNum the line in which the tracking icon will be shown
    * @return true if the line number is valid
    */
  def setTrackingLine(lineNum: Int): Boolean = {
    val rowHeader = peer.getGutter.getIconRowHeader
    // Lines are 0-based, and the valid range is 0 until lineCount. Out-of-range values hide the
    // icon instead of throwing.
    if (lineNum < 0 || lineNum >= textarea.lineCount) {
      rowHeader.setTraceIconVisible(false)
      false
    } else {
      rowHeader.setTraceIconVisible(true)
      // The icon is anchored to the offset where the line starts.
      val offs = textarea.peer.getLineStartOffset(lineNum)
      rowHeader.setTraceIconPosition(offs)
      true
    }
  }

  /**
    * Notification that the breakpoints have been changed.
    *
    * @param sender the syntax text area invoking the breakpoint notification
    */
  def breakpointsChanged(sender: SyntaxTextArea): Unit = { }

  /**
    * Returns the array of line numbers in which breakpoints are set.
    * @return the array of breakpoint lines (indices starting with 0)
    */
  def getBreakpoints: Array[Int] = {
    val gutter = peer.getGutter
    // Bookmarks are stored as character offsets and converted back to 0-based line numbers here.
    gutter.getBookmarks map { bookmark =>
      textarea.peer.getLineOfOffset(bookmark.getMarkedOffset)
    }
  }

  /**
    * Clears all breakpoint marks.
    */
  def clearBreakpoints(): Unit = {
    val gutter = peer.getGutter
    gutter.removeAllTrackingIcons()
  }

  /**
    * Returns the background color of the line number gutter.
    * @return background color of the gutter
    */
  override def background: Color = peer.getGutter.getBackground

  /**
    * Sets the background color of the line number gutter.
    * @param bg the new gutter background color
    */
  override def background_=(bg: Color): Unit = {
    peer.getGutter.setBackground(bg)
  }

  /**
    * Returns the color of the line numbers.
    * @return line number color
    */
  def lineNumberColor: Color = peer.getGutter.getLineNumberColor

  /**
    * Sets the color of the line numbers.
    *
    * @param lnc the line number color
    */
  def lineNumberColor_=(lnc: Color): Unit = {
    peer.getGutter.setLineNumberColor(lnc)
    // The border color follows the line number color, as in updateColors.
    peer.getGutter.setBorderColor(lnc)
  }

  /**
    * Test if bookmarking is enabled which causes breakpoints to be set if the icon bar is clicked.
    * @return true if bookmarking is enamled
    */
  def bookmarkingEnabled: Boolean = peer.getGutter.isBookmarkingEnabled

  /**
    * Sets the bookmarking mode which allows breakpoints to be set when clicked the gutter.
    * @param bm the new bookmarking mode
    */
  def bookmarkingEnabled_=(bm: Boolean): Unit = {
    peer.getGutter.setBookmarkingEnabled(bm)
  }

  /**
    * Toggle the breakpoint for a given line number.
    * @param lineNum line number (indices starting with 0)
    */
  def toggleBookmark(lineNum: Int): Unit = {
    val gutter = peer.getGutter
    // The toggle is silently ignored while bookmarking is disabled.
    if (gutter.isBookmarkingEnabled) gutter.toggleBookmark(lineNum)
  }
}
