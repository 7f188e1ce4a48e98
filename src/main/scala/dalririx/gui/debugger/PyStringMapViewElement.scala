package dalririx.gui.debugger

import java.awt.Rectangle

import org.python.core.PyStringMap
import dalririx.gui.canvas.Canvas

/**
 * Shows a PyStringMap, the namespace dict of an instance, class or module (e.g. vars(obj)), as
 * fields named by its keys. Names starting with an underscore are hidden, as in the elements of
 * the objects that own such a map.
 */
class PyStringMapViewElement(val map: PyStringMap) extends PyObjectLikeViewElement("StringMap") {

  override def addDictToObject(obj: PyObjectLikeViewElement): Unit = try {
    map.keys.getArray foreach { key => obj.updateField(key.toString, map.get(key)) }
  } catch {case _: Throwable =>}

  /**
   * Fixed height for the name row and the "Length:" row.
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
    val len = map.__len__.toString
    canvas.drawTextRightAligned(r, len)
    // The label area is narrowed so "Length:" does not overlap the number.
    r.width -= canvas.getTextWidth(len) + 4
    canvas.drawTextLeftAligned(r, "Length:")
    canvas.textBackground = null
  }
}
