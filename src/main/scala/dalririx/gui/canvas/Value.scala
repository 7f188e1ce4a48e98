/*
 * Base for values shown on the canvas: it caches the text from valueToString until update() clears
 * it, and by default paints that text left-aligned or centered, with no tooltip and a zero tooltip
 * size.
 */
package dalririx.gui.canvas

import java.awt.Rectangle

import Canvas.black
import Canvas.teal

class Value[T](val value: T) {
  
  private var _cachedString: String = null
  val fromLibrary = false

  def valueString = {
    // A null value is never converted, so valueString stays null for it.
    if (_cachedString == null && value != null)
      _cachedString = valueToString
    _cachedString
  }
    
  def valueToString = value.toString
  
  def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    if (centered) canvas.drawTextCentered(r, valueString) else canvas.drawTextLeftAligned(r, valueString)
  }

  def paintHighlighted(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = paint(canvas, r, centered)
  
  def paintHidden(canvas: ExtCanvas) = ()

  /**
   * Returns the heading's text height so callers can move r.y down to the next row; pen colour and
   * bold are reset after drawing.
   */
  def drawTypeText(canvas: Canvas, r: Rectangle, s: String): Int = {
    val result = canvas.getTextHeight(s)

    canvas.penColor = teal
    canvas.fontBold = true
    canvas.drawText(r, s)
    canvas.penColor = black
    canvas.fontBold = false
    
    result
  }

  def paintTooltip(canvas: Canvas, r: Rectangle) = ()
  
  def getTooltipSize = (0, 0)

  def update() = {
    _cachedString = null
  }
}
