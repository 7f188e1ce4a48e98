/*
 * Renders a Python boolean in the debugger. The cell shows its text centered in italics, and the
 * tooltip stacks a "bool" header above that text, so the tooltip is two lines tall.
 */
package dalririx.gui.debugger

import org.python.core._
import java.awt.Rectangle
import dalririx.gui.canvas.{Canvas, ExtCanvas}

class PyBooleanValue(v: PyBoolean) extends PythonValue(v) {

  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    lineHeight = canvas.getTextHeight("Xy")
    canvas.fontItalic = true
    canvas.drawTextCentered(r, valueString)
    canvas.fontItalic = false
  }

  override def paintTooltip(canvas: Canvas, r: Rectangle) = {
    val h = drawTypeText(canvas, r, "bool")
    r.y += h + 1
    r.height = h
    canvas.drawTextCentered(r, valueString)
  }
  override def getTooltipSize = (fullWidth, lineHeight * 2 + 2)
}
