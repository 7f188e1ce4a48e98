/*
 * Renders the text of a PythonTextArea to a printer as syntax-coloured pages, each with a header.
 * The printing system calls print once per page index. The first call reads the imageable size
 * from the PageFormat. It then has the Lexer split the text into lines of (token type, text) pairs
 * and cuts those lines into fixed-size pages. Every later call draws one stored page: the header
 * first, then the body lines token by token.
 */
package dalririx.gui

import java.awt._
import java.awt.print._

import dalririx.core.Preferences
import dalririx.parsing.Lexer
import dalririx.parsing.TokenType._

class PythonPrinter(val source: PythonTextArea) extends Printable {
  /**
   * Asterisks are stripped from the caption before it is used as the printed title.
   */
  private val title = source.caption.filter(_ != '*')
  private val fontsize: Float = Preferences.asInt("printer.fontsize", 10)
  private val margin = Preferences.asInt("printer.margin", 28)
  private val basefont = source.font.deriveFont(fontsize)
  private val boldfont = basefont.deriveFont(Font.BOLD)
  private val italicfont = basefont.deriveFont(Font.ITALIC)
  private var pages = Array[Array[Array[(TokenType, String)]]]()
  /**
   * Row spacing is the font size plus 2.5, truncated: a size of 10 gives rows 12 units apart.
   */
  private val lineHeight = (fontsize + 2.5).toInt
  private var isPageSetup = false
  private var linesPerPage = 1
  private var pageWidth = 0
  private var pageHeight = 0

  /**
   * This stays 0 until print has run once, because pages are only built inside setupPage.
   */
  def getPageCount(): Int = pages.length

  // The text is split into pages once the page format is known.
  private def setupPage(pf: PageFormat): Unit = {
    // The flag makes the first PageFormat passed fix the layout for every later page.
    if (!isPageSetup) {
      pageWidth = pf.getImageableWidth().toInt
      pageHeight = pf.getImageableHeight().toInt
      isPageSetup = true
      // Three margins are reserved for the header and spacing, so a height of 720 with margin 28
      // and row height 12 gives (720 - 84) / 12 = 53 lines per page.
      linesPerPage = (pageHeight - 3 * margin) / lineHeight
      splitTextToPages()
    }
  }

  private def splitTextToPages(): Unit = {
    val pagesList = scala.collection.mutable.ArrayBuffer[Array[Array[(TokenType, String)]]]()
    val lxr = new Lexer(source.text, source.caption, false)
    var formattedLinesArray = lxr.getFormattedLinesArray

    // The last page holds whatever lines are left over. Empty lexer output gives no pages, so even
    // page 0 reports NO_SUCH_PAGE.
    while(formattedLinesArray.nonEmpty) {
      pagesList += formattedLinesArray.take(linesPerPage)
      formattedLinesArray = formattedLinesArray.drop(linesPerPage)
    }

    pages = pagesList.toArray
  }

  def print(g: Graphics, pf: PageFormat, page: Int): Int = {
    setupPage(pf)
    if(page < 0 || page >= pages.length){
      Printable.NO_SUCH_PAGE
    } else {
      val canvas = g.asInstanceOf[Graphics2D]
      // After this shift, all drawing coordinates are relative to the imageable area's top-left
      // corner.
      canvas.translate(pf.getImageableX, pf.getImageableY)
      canvas.setFont(basefont)

      printHeader(canvas, page)
      printBody(canvas, page)

      Printable.PAGE_EXISTS
    }
  }

  def printHeader(canvas: Graphics2D, page: Int): Unit = {
    val pageNumInfo = "Page %d of %d".format(page + 1, pages.length)
    val pgNumWidth = canvas.getFontMetrics().stringWidth(pageNumInfo)

    canvas.setFont(basefont)
    canvas.setColor(Color.black)
    canvas.drawString(title, margin, margin - 2)
    canvas.drawString(pageNumInfo, pageWidth - margin - pgNumWidth, margin - 2)
    canvas.drawLine(margin, margin + 3, pageWidth - margin, margin + 3)
  }

  def printBody(canvas: Graphics2D, page: Int): Unit = {
    // The first body line is drawn two rows below the header rule's margin.
    var y = margin + 2 * lineHeight

    for (line <- pages(page)) {
      writeLine(canvas, y, line)
      y += lineHeight
    }
  }

  def writeLine(canvas: Graphics2D, y: Int, line: Array[(TokenType, String)]): Unit = {
    var x = margin

    for ((tknType, token) <- line) {
      setFont(canvas, tknType)
      canvas.drawString(token, x, y)
      // The width is measured after setFont, so bold and italic tokens advance x by their own
      // width.
      x += canvas.getFontMetrics().stringWidth(token)
    }
  }

  /**
   * Keywords and data types are drawn bold, comments italic and everything else plain. Each type's
   * colour is read from Preferences.
   */
  def setFont(canvas: Graphics2D, tknType: TokenType): Unit = {
    tknType match {
      case BUILTIN_FUNCTION =>
        canvas.setFont(basefont)
        canvas.setColor(Preferences.asColor("syntax.builtin|#770088"))
      case BUILTIN_VALUE =>
        canvas.setFont(basefont)
        canvas.setColor(Preferences.asColor("syntax.const|#770088"))
      case NUMBER_LITERAL =>
        canvas.setFont(basefont)
        canvas.setColor(Preferences.asColor("syntax.number|#CC3300"))
      case SEPARATOR =>
        canvas.setFont(basefont)
        canvas.setColor(Preferences.asColor("syntax.separator|#003366"))
      case DATA_TYPE =>
        canvas.setFont(boldfont)
        canvas.setColor(Preferences.asColor("syntax.type|#008080"))
      case COMMENT =>
        canvas.setFont(italicfont)
        canvas.setColor(Preferences.asColor("syntax.comment|green"))
      case KEYWORD =>
        canvas.setFont(boldfont)
        canvas.setColor(Preferences.asColor("syntax.keyword|#0033AA"))
      case STRING_LITERAL =>
        canvas.setFont(basefont)
        canvas.setColor(Preferences.asColor("syntax.string|#CC6600"))
      case _ =>
        canvas.setFont(basefont)
        canvas.setColor(Preferences.asColor("syntax.default|black"))
    }
  }

}
