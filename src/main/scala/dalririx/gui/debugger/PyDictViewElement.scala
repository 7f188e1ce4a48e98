package dalririx.gui.debugger

import java.awt.Rectangle

import org.python.core.PyDictionary
import dalririx.gui.canvas.Canvas

/**
 * Shows the entries of a PyDictionary as fields named by the repr of their keys, so that the key
 * 'a' and the key 1 read as in Python. The fields are sorted by these names, as in every object
 * element.
 */
class PyDictViewElement(val dict: PyDictionary) extends PyObjectLikeViewElement("Dict") {

  /**
   * Every key is shown, also one that starts with an underscore.
   */
  override def isValidName(name: String): Boolean = name != null

  /**
   * A failing key (e.g. a user's __repr__ that raises) ends the pass; the entries it did not reach
   * are removed by the update as not accessed.
   */
  override def addDictToObject(obj: PyObjectLikeViewElement): Unit = try {
    dict.keys.getArray foreach { key => obj.updateField(key.__repr__.toString, dict.get(key)) }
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
    val len = dict.__len__.toString
    canvas.drawTextRightAligned(r, len)
    // The label area is narrowed so "Length:" does not overlap the number.
    r.width -= canvas.getTextWidth(len) + 4
    canvas.drawTextLeftAligned(r, "Length:")
    canvas.textBackground = null
  }
}
