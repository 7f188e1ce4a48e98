package dalririx.gui.canvas

import java.awt._
import scala.collection.mutable.ArrayBuffer

/**
 * The class <code>Canvas</code> draws on a Graphics2D with a pen colour (lines, frames, text)
 * and a fill colour (areas); a colour of null draws nothing.
 *
 * Drawing happens in the current window: <code>saveAndSetWindow</code> opens a window
 * relative to the current one (translated and clipped to it), <code>restore</code> returns to
 * the one before, and <code>toGlobal</code> turns window coordinates into coordinates of the
 * whole canvas. <code>paintOnTop</code> and <code>paintTooltipOnTop</code> keep their drawing
 * until <code>paintDeferred</code>, which the panel calls after all its elements are painted.
 */
class Canvas(graphics: Graphics2D, scale: Double) {

  /**
   * The context of the whole canvas, in global coordinates.
   */
  val baseContext = graphics.create().asInstanceOf[Graphics2D]
  if (scale != 1.0) baseContext.scale(scale, scale)

  private class Window(val x: Int, val y: Int, val context: Graphics2D)

  private var windows = scala.List(new Window(0, 0, baseContext))

  /**
   * The context of the current window.
   */
  def context: Graphics2D = windows.head.context

  /**
   * Opens a window at (x, y) of the current window; drawing is clipped to it.
   */
  def saveAndSetWindow(x: Int, y: Int, width: Int, height: Int) {
    val w = windows.head
    windows = new Window(w.x + x, w.y + y, context.create(x, y, width, height).asInstanceOf[Graphics2D]) :: windows
  }

  /**
   * Returns to the window that was current before the last saveAndSetWindow. The window of the
   * whole canvas stays.
   */
  def restore() {
    if (windows.tail.nonEmpty) {
      context.dispose()
      windows = windows.tail
      updateFont()
    }
  }

  def toGlobal(x: Int, y: Int): (Int, Int) = (windows.head.x + x, windows.head.y + y)

  def toGlobal(p: (Int, Int)): (Int, Int) = toGlobal(p._1, p._2)

// =====================   Colours   ================================================

  private var _penColor: Color = Canvas.black
  private var _fillColor: Color = null
  private var _fillColorTransparency = 0.0

  def penColor = _penColor

  def penColor_=(c: Color) = _penColor = c

  def fillColor = _fillColor

  /**
   * A new fill colour is opaque again: the transparency holds only for the colour it was set for.
   */
  def fillColor_=(c: Color) = {
    _fillColor = c
    _fillColorTransparency = 0.0
  }

  def fillColorTransparency = _fillColorTransparency

  /**
   * 0 is opaque, 1 invisible: 0.625 fills with 37.5% of the fill colour's own alpha.
   */
  def fillColorTransparency_=(t: Double) = _fillColorTransparency = math.min(math.max(t, 0.0), 1.0)

  def setColor(pen: Color, fill: Color) {
    penColor = pen
    fillColor = fill
  }

  /**
   * Text is drawn on this colour when it is not null.
   */
  var textBackground: Color = null

  /**
   * Makes the pen colour the colour of the context; false if there is no pen colour.
   */
  def usePenColor: Boolean = if (penColor == null) false else {
    context.setColor(penColor)
    true
  }

  /**
   * Makes the fill colour, with its transparency, the colour of the context; false if there is no
   * fill colour.
   */
  def useFillColor: Boolean = if (fillColor == null) false else {
    val c = fillColor
    if (fillColorTransparency > 0)
      context.setColor(new Color(c.getRed, c.getGreen, c.getBlue, (c.getAlpha * (1 - fillColorTransparency)).round.toInt))
    else context.setColor(c)
    true
  }

// =====================   Font   ===================================================

  private val baseFont = graphics.getFont
  private var _bold = false
  private var _italic = false
  private var fontSizeSteps = 0

  private def updateFont() {
    val style = (if (_bold) Font.BOLD else Font.PLAIN) | (if (_italic) Font.ITALIC else Font.PLAIN)
    context.setFont(baseFont.deriveFont(style, baseFont.getSize2D + Canvas.FONT_SIZE_STEP * fontSizeSteps))
  }

  def fontBold = _bold

  def fontBold_=(b: Boolean) = { _bold = b; updateFont() }

  def fontItalic = _italic

  def fontItalic_=(i: Boolean) = { _italic = i; updateFont() }

  def incFontSize() = { fontSizeSteps += 1; updateFont() }

  def decFontSize() = { fontSizeSteps -= 1; updateFont() }

// =====================   Text   ===================================================

  private def lines(s: String) = s.split("\n", -1)

  def getTextWidth(s: String): Int = if (s == null) 0 else context.getFontMetrics.stringWidth(s)

  def getTextWidthOfLongestLine(s: String): Int = if (s == null) 0 else lines(s).map(getTextWidth).max

  /**
   * The height of all lines of s: "a\nb" is two lines high.
   */
  def getTextHeight(s: String): Int = if (s == null) 0 else context.getFontMetrics.getHeight * lines(s).length

  /**
   * Draws one line of text at x (relative to r), vertically centred in r and clipped to r.
   * Returns the width of the text, which drawTextLeftAligned hands on so that pieces of text can
   * follow each other.
   */
  private def drawTextLine(r: Rectangle, s: String, x: Int => Int): Int = {
    if (s == null || s == "") 0 else {
      val g = context.create(r.x, r.y, r.width, r.height)
      val fm = g.getFontMetrics
      val width = fm.stringWidth(s)
      val (left, baseline) = (x(width), (r.height - fm.getHeight) / 2 + fm.getAscent)
      if (textBackground != null) {
        g.setColor(textBackground)
        g.fillRect(left, baseline - fm.getAscent, width, fm.getHeight)
      }
      if (penColor != null) {
        g.setColor(penColor)
        g.drawString(s, left, baseline)
      }
      g.dispose()
      width
    }
  }

  def drawTextLeftAligned(r: Rectangle, s: String): Int = drawTextLine(r, s, _ => 0)

  def drawTextRightAligned(r: Rectangle, s: String) { drawTextLine(r, s, r.width - _) }

  def drawTextCentered(r: Rectangle, s: String) { drawTextLine(r, s, w => (r.width - w) / 2) }

  /**
   * Numbers are right-aligned, so that their digits line up.
   */
  def drawNumericText(r: Rectangle, s: String) = drawTextRightAligned(r, s)

  def drawNumericTextWithLabel(r: Rectangle, label: String, s: String) {
    drawTextLeftAligned(r, label)
    drawNumericText(r, s)
  }

  /**
   * A swatch of colour c, framed black, and s beside it.
   */
  def drawColorString(r: Rectangle, c: Color, s: String) {
    val (pen, fill) = (penColor, fillColor)
    setColor(Canvas.black, c)
    rectangle(r.x + 2, r.y + 4, r.height - 8, r.height - 8)
    setColor(pen, fill)
    drawTextLeftAligned(new Rectangle(r.x + r.height, r.y, r.width - r.height, r.height), s)
  }

  /**
   * Draws the lines of s from the top left corner of r downwards, clipped to r.
   */
  def drawText(r: Rectangle, s: String) {
    if (s != null && s != "" && penColor != null) {
      val g = context.create(r.x, r.y, r.width, r.height)
      val fm = g.getFontMetrics
      var y = fm.getAscent
      for (line <- lines(s)) {
        if (textBackground != null) {
          g.setColor(textBackground)
          g.fillRect(0, y - fm.getAscent, fm.stringWidth(line), fm.getHeight)
        }
        g.setColor(penColor)
        g.drawString(line, 0, y)
        y += fm.getHeight
      }
      g.dispose()
    }
  }

// =====================   Lines and areas   ========================================

  def line(x1: Int, y1: Int, x2: Int, y2: Int) = if (usePenColor) context.drawLine(x1, y1, x2, y2)

  def rectangle(x: Int, y: Int, width: Int, height: Int) {
    if (useFillColor) context.fillRect(x, y, width, height)
    if (usePenColor) context.drawRect(x, y, width, height)
  }

  def rectangle(r: Rectangle): Unit = rectangle(r.x, r.y, r.width, r.height)

  def roundedRectangle(r: Rectangle, radius: Int) {
    if (useFillColor) context.fillRoundRect(r.x, r.y, r.width, r.height, radius * 2, radius * 2)
    if (usePenColor) context.drawRoundRect(r.x, r.y, r.width, r.height, radius * 2, radius * 2)
  }

  /**
   * Filled from top to bottom with a gradient from topColor to bottomColor, framed with the pen.
   */
  def gradientRoundedRect(r: Rectangle, radius: Int, topColor: Color, bottomColor: Color) {
    context.setPaint(new GradientPaint(r.x, r.y, topColor, r.x, r.y + r.height, bottomColor))
    context.fillRoundRect(r.x, r.y, r.width, r.height, radius * 2, radius * 2)
    if (usePenColor) context.drawRoundRect(r.x, r.y, r.width, r.height, radius * 2, radius * 2)
  }

  /**
   * Fills the part value / maximum of r from the left with the fill colour and frames r with the
   * pen; value is taken within 0..maximum.
   */
  def progressBar(r: Rectangle, value: Int, maximum: Int) {
    val v = math.min(math.max(value, 0), maximum)
    if (maximum > 0 && useFillColor) context.fillRect(r.x, r.y, r.width * v / maximum, r.height)
    if (usePenColor) context.drawRect(r.x, r.y, r.width, r.height)
  }

  def splitArray(path: Array[(Int, Int)]): (Array[Int], Array[Int], Int) =
    (path.map(_._1), path.map(_._2), path.length)

// =====================   Deferred drawing   =======================================

  private val onTop = ArrayBuffer[() => Unit]()
  private val tooltips = ArrayBuffer[() => Unit]()

  /**
   * f draws after all elements, in global coordinates, with the pen and fill colour of now.
   */
  def paintOnTop(f: Canvas => Unit) {
    val (pen, fill) = (penColor, fillColor)
    onTop += { () =>
      setColor(pen, fill)
      f(this)
    }
  }

  /**
   * A tooltip box hanging below the global point (x, y), centred on x; f draws its contents
   * into a window of width x height. Tooltips are drawn last, over everything else.
   */
  def paintTooltipOnTop(x: Int, y: Int, width: Int, height: Int, f: (Canvas, Rectangle) => Unit) {
    tooltips += { () =>
      val m = Canvas.TOOLTIP_MARGIN
      val box = new Rectangle(math.max(x - width / 2 - m, 0), y + m, width + 2 * m, height + 2 * m)
      setColor(Canvas.gray, Canvas.ivory)
      rectangle(box)
      saveAndSetWindow(box.x + m, box.y + m, width, height)
      setColor(Canvas.black, null)
      f(this, new Rectangle(0, 0, width, height))
      restore()
    }
  }

  /**
   * Draws what paintOnTop and paintTooltipOnTop have kept, in the window of the whole canvas.
   */
  def paintDeferred() {
    while (windows.tail.nonEmpty) restore()
    for (p <- onTop ++ tooltips) p()
    onTop.clear()
    tooltips.clear()
  }
}

/**
 * The companion object of <code>Canvas</code> holds the colours of the drawing modules.
 */
object Canvas {
  val black = Color.black
  val gray = Color.gray
  val teal = new Color(0x008080)
  val white = Color.white
  val ivory = new Color(0xFFFFF0)
  val blackGray = new Color(0x404040)
  val antiqueWhite = new Color(0xFAEBD7)
  val darkBrown = new Color(0x654321)
  val darkGreen = new Color(0x006400)

  private val FONT_SIZE_STEP = 2
  private val TOOLTIP_MARGIN = 3
}
