/*
 * Shows a Python set as a vertical list of unnamed values under a caption with the set's length.
 * Each update discards all fields and rebuilds them from the set's items, converting non-Python
 * items with Py.java2py. adjustSize stacks the rows at full width.
 */
package dalririx.gui.debugger

import java.awt.Rectangle

import org.python.core._
import dalririx.gui.canvas.Canvas

class PySetViewElement(val set: PySet) extends PyViewElement("Set") {

  /**
   * This caches the length for the caption and is refreshed on each update.
   */
  private var _length: Int = set.__len__()
  def length = _length

  def updateField(value: PyObject) {
    val field = new PyValueField(getValue(value))
    field.softFrame = true
    addValueField(field)
    field.updatePy(this, value)

    // A value that becomes a reference tells the panel that the referenced object is still in use.
    if (field.value.isInstanceOf[PyReferenceValue]) {
      val debugViewPanel = getDebugViewPanel
      if (debugViewPanel != null) debugViewPanel.objectElementInUse(value)
    }
  }

  override def update() {
    import scala.collection.JavaConversions._

    // The set is rebuilt from scratch, so no accessed tracking is needed.
    fields.clear()
    _length = set.__len__()

    if (_length > 0) {
      for (value <- set.iterator) {
        value match {
          case pyObj: PyObject => updateField(pyObj)
          case javaObj => updateField(Py.java2py(javaObj))
        }
      }
    }
  }

  /**
   * For example, three rows of height 20 get tops 0, 20 and 40, and clientHeight becomes 60.
   */
  override def adjustSize() {
    if (!fields.isEmpty) {
      var y = 0
      for (field <- fields) {
        field.left = 0
        field.top = y
        field.width = clientWidth
        y += field.height
      }
      clientHeight = y
    }
    else {
      clientHeight = 0
    }
  }

  override def captionHeight: Int = 48

  override def paintCaption(canvas: Canvas) {
    if (name != null) {
      val r = new Rectangle(captionRect)
      canvas.fontBold = true
      r.height = 24
      canvas.drawTextCentered(r, name)
      canvas.fontBold = false

      if (highlighted) canvas.textBackground = textBackground
      r.x += 1
      r.y += 24
      r.height = 20
      r.width = r.width - 1

      val len = length.toString
      canvas.drawTextRightAligned(r, len)
      // The right-aligned length's width plus a 4-pixel gap is cut from the rectangle so that
      // "Length:" cannot overlap it.
      r.width = r.width - (canvas.getTextWidth(len) + 4)
      canvas.drawTextLeftAligned(r, "Length:")
      canvas.textBackground = null
    }
  }
}
