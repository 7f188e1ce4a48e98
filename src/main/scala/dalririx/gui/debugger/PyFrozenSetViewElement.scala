/*
 * Displays the members of a Jython frozenset as a vertical list of unnamed value fields, under a
 * caption showing the element count. Each update discards all fields, rereads the length and adds
 * one field per element, wrapping plain Java objects with Py.java2py. adjustSize stacks the fields
 * top to bottom at full client width.
 */
package dalririx.gui.debugger

import java.awt.Rectangle

import dalririx.gui.canvas.Canvas
import org.python.core.{Py, PyFrozenSet, PyObject}

import scala.collection.JavaConversions._

/**
 * Scala wrapper around a PyFrozenSet structure
 */
class PyFrozenSetViewElement(val set: PyFrozenSet)
  extends PyViewElement("FrozenSet") {

  /**
   * Cached size read at construction and refreshed by update; the caption reads it through length.
   */
  private var _length = set.__len__()

  def length: Int = _length

  def updateField(value: PyObject) {
    val field = new PyValueField(getValue(value))
    addValueField(field)
    field.updatePy(this, value)
    // Reference values tell the debug view panel that the referenced object is still in use.
    if (field.value.isInstanceOf[PyReferenceValue]) {
      val debugViewPanel = getDebugViewPanel
      if (debugViewPanel != null) debugViewPanel.objectElementInUse(value)
    }
  }

  override def update() {
    fields.clear()
    _length = set.__len__()
    if (_length > 0) {
      for (item <- set.iterator) {
        item match {
          case pyO: PyObject =>
            updateField(pyO)
          case x =>
            updateField(Py.java2py(x))
        }
      }
    }
  }

  /**
   * Field heights of 20, 20 and 20 give tops 0, 20 and 40 and a client height of 60.
   */
  override def adjustSize() {
    if (!fields.isEmpty) {
      var y: Int = 0
      for (field <- fields) {
        field.left = 0
        field.top = y
        field.width = clientWidth
        y += field.height
      }
      clientHeight = y
    } else clientHeight = 0
  }

  override def captionHeight = 48

  override def paintCaption(canvas: Canvas) {
    if (name == null) return
    // Working on a copy leaves captionRect itself unchanged by the row offsets below.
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
    val len = length.toString
    canvas.drawTextRightAligned(r, len)
    r.width -= canvas.getTextWidth(len) + 4
    canvas.drawTextLeftAligned(r, "Length:")
    canvas.textBackground = null
  }
}
