/*
 * Draws a string always centered and in italics, then turns italics off again.
 */
package dalririx.gui.canvas

import java.awt.Rectangle

class SimpleNameValue(name: String) extends Value[String](name) {
  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    canvas.fontItalic = true
    canvas.drawTextCentered(r, valueString)
    canvas.fontItalic = false
  }
}
