package dalririx.gui

import scala.swing.TextComponent
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea

/**
  * Text component with syntax highlighting, shown in a [[SyntaxScrollPane]].
  */
class SyntaxTextArea extends TextComponent {

  override lazy val peer: RSyntaxTextArea = new RSyntaxTextArea with SuperMixin

  /**
    * The scroll pane showing this area; set by the scroll pane, null before.
    */
  var scrollPane: SyntaxScrollPane = null

  def fontSize: Int = peer.getFont.getSize

  /**
    * Sets the font size of the text and of the line numbers in the gutter.
    * @param size the new font size in points
    */
  def fontSize_=(size: Int): Unit = {
    peer.setFont(peer.getFont.deriveFont(size.toFloat))
    if (scrollPane != null) scrollPane.updateFontSize()
  }

  def lineCount: Int = peer.getLineCount
}
