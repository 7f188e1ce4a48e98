/*
 * Labels a library object by name and flags it as from a library. Its tooltip shows a type header
 * above the full name. paint sizes the tooltip to fit both, widening the type text by a quarter,
 * before the inherited drawing.
 */
package dalririx.gui.debugger

import dalririx.gui.canvas._
import java.awt.Rectangle

class SimpleLibraryValue(n: String, val typeStr: String, val fullName: String) extends SimpleNameValue(n) {

  override val fromLibrary = true

  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    fullWidth = math.max(canvas.getTextWidth(typeStr) * 5 / 4 + 12, fullWidth)
    fullWidth = math.max(canvas.getTextWidth(fullName) + 4, fullWidth)
    lineHeight = canvas.getTextHeight("Xy")
    super.paint(canvas, r)
  }

  override def paintTooltip(canvas: Canvas, r: Rectangle) = {
    val h = drawTypeText(canvas, r, typeStr)
    r.y += h + 3
    r.height -= h + 3
    canvas.drawText(r, fullName)
  }

  protected var fullWidth = 60
  protected var lineHeight = 20
  override def getTooltipSize = (fullWidth, lineHeight * 2 +  6)
}
