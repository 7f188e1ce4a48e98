/*
 * Draws a collection element's caption in two rows: the bold name in the top 24 pixels, then
 * "Length:" on the left and lengthText on the right.
 */
package dalririx.gui.debugger

import java.awt.Rectangle

import dalririx.gui.canvas.Canvas

/**
 * The caption of a collection element: its name and a "Length:" row, as PySetViewElement draws.
 */
trait PyLengthCaption extends PyViewElement {

  protected def lengthText: String

  /**
   * 24 for the name row, 20 for the length row starting at y 24, and 4 to spare.
   */
  override def captionHeight: Int = 48

  override def paintCaption(canvas: Canvas) {
    if (name == null) return
    val r = new Rectangle(captionRect)
    canvas.fontBold = true
    r.height = 24
    canvas.drawTextCentered(r, name)
    canvas.fontBold = false
    if (highlighted) canvas.textBackground = textBackground
    r.x += 1
    r.y += 24
    r.height = 20
    r.width -= 1
    canvas.drawTextRightAligned(r, lengthText)
    // The label's rectangle ends 4 pixels before the right-aligned number.
    r.width -= canvas.getTextWidth(lengthText) + 4
    canvas.drawTextLeftAligned(r, "Length:")
    canvas.textBackground = null
  }
}
