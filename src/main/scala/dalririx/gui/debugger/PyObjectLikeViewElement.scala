/*
 * Base view for Python objects shown as named fields. update clears every field's accessed flag
 * and walks the baseRef chain so that base views add their entries first. It then drops the fields
 * left unaccessed. The updating flag stops a nested update from starting while one is running.
 */
package dalririx.gui.debugger

import java.awt.Rectangle

import org.python.core._
import dalririx.gui.canvas.{Canvas, ValueField}

import scala.collection.mutable.ArrayBuffer

class PyObjectLikeViewElement(n: String) extends PyViewElement(n) {

  lazy val baseObj: PyObject = null
  /**
   * This is resolved on first read and cached; it stays null when there is no base object.
   */
  override lazy val baseRef: PyViewElement = if (baseObj == null) null else getObjectReferenceIfPresent(baseObj)
  val baseText: String = null

  private var updating = false

  /**
   * 48 is the 24-pixel name line plus the 20-pixel base-text line drawn by paintCaption, plus
   * spacing.
   */
  override def captionHeight = if ((baseText != null) && (baseText != "")) 48 else super.captionHeight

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

      if (baseText != null) canvas.drawTextLeftAligned(r, baseText)
      canvas.textBackground = null
    }
  }

  /**
   * Null, empty and underscore-prefixed names are never shown.
   */
  def isValidName(name: String): Boolean = (name != null) && (name != "") && !name.startsWith("_")

  def updateField(name: String, value: PyObject) {
    def updatePyField(field: PyNamedValueField) {
      // The reference check reads the field's value from before updatePy runs.
      if (field.value != null) {
        if (field.value.isInstanceOf[PyReferenceValue]) {
          val debugViewPanel = getDebugViewPanel
          if (debugViewPanel != null) debugViewPanel.objectElementInUse(value)
        }
      }
      field.updatePy(this, value)
    }

    if (isValidName(name) && (value != null)) {
      val f = findField(name)
      // A new name gets a field only when getValue yields a value; an existing name reuses its
      // field, so a later call for the same name overwrites an earlier one.
      if (f == None) {
        val v = getValue(value)
        if (v != null) {
          val f = new PyNamedValueField(name, v)
          addValueField(f)
          updatePyField(f)
        }
      }
      else {
        updatePyField(f.get.asInstanceOf[PyNamedValueField])
      }
    }
  }

  /**
   * Removals are collected first so that fields is not changed while it is being iterated.
   */
  def removeUnaccessedFields() {
    val fieldBuffer = new ArrayBuffer[ValueField]()
    for (field <- fields) {
      if (field != null && field.isInstanceOf[PyNamedValueField]) {
        if (!field.asInstanceOf[PyNamedValueField].accessed) fieldBuffer += field
      }
    }

    for (field <- fieldBuffer) removeValueField(field)
  }

  def addDictToObject(obj: PyObjectLikeViewElement) {}

  /**
   * Recursion runs base-first: for an instance whose base is its class, the class's entries are
   * added and then the instance's, so the instance's value wins on a shared name.
   */
  def updateDictOfObject(obj: PyObjectLikeViewElement) {
    baseRef match {
      case ref: PyObjectLikeViewElement => ref.updateDictOfObject(obj)
      case _ =>
    }
    addDictToObject(obj)
  }

  override def update() {
    // The finally block resets the flag even if a step throws, so later updates are not blocked.
    if (!updating) try {
      saveScrollBarPos()
      for (field <- fields) {
        if (field != null && field.isInstanceOf[PyNamedValueField]) {
          field.asInstanceOf[PyNamedValueField].accessed = false
        }
      }
      updating = true
      updateDictOfObject(this)
      removeUnaccessedFields()
      restoreScrollBarPos()
      repaint()
    } finally {
      updating = false
    }
  }
}
