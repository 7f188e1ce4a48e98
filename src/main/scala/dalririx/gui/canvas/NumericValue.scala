/*
 * Draws a value's text right-aligned, whatever the centered flag says.
 */
package dalririx.gui.canvas

import java.awt.Rectangle

class NumericValue[T](v: T) extends Value[T](v) {
  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    canvas.drawTextRightAligned(r, valueString)
  }
}
