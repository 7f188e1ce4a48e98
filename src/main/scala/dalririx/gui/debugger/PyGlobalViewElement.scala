/*
 * Shows the interpreter's top-level namespace as a frame-like view. Each update rebuilds every
 * field from the interpreter's locals dictionary and keeps the scroll position. The caption shows
 * "Globals" and the entry count. There is no file name, and return values are ignored.
 */
package dalririx.gui.debugger

import java.awt.Rectangle

import org.python.core.PyObject
import org.python.core._
import org.python.util.PythonInterpreter
import dalririx.core.DalriRix
import dalririx.gui.canvas.Canvas

class PyGlobalViewElement extends PyFrameViewElement(null) {

  val interpreter: PythonInterpreter = DalriRix.interpreter.interpreter

  override val fileName = ""

  override def update(): Unit = try {
    saveScrollBarPos()
    // Clearing before re-adding makes names that have been deleted disappear. An exception after
    // the clear leaves the field list empty or partial until the next update.
    fields.clear()
    val globals = interpreter.getLocals.asInstanceOf[PyDictionary]
    globals.keys.getArray.map(key => (key, key.toString)).
      foreach { case (key, keyStr) => updateField(keyStr, globals.get(key)) }
    restoreScrollBarPos()
    repaint()
  } catch {case _: Throwable =>}

  /**
   * Classes, types, new-style instances and old-style instances go to getObjectReferenceIfPresent.
   * Every other object goes to the parent's getObjectReference.
   */
  override def getObjectReference(obj: PyObject): PyViewElement = obj match {
    case _: PyClass | _: PyType | _: PyObjectDerived | _: PyInstance => super.getObjectReferenceIfPresent(obj)
    case _ => super.getObjectReference(obj)
  }

  override def setReturnValue(retValue: PyObject): Unit = {}

  override def captionHeight = 48

  override def paintCaption(canvas: Canvas): Unit = {
    val r = captionRect
    canvas.fontBold = true
    r.height = 24
    canvas.drawTextCentered(r, "Globals")
    canvas.fontBold = false
    if (highlighted == true) canvas.textBackground = textBackground
    r.x += 1
    r.y += 24
    r.height = 20
    // For example, five fields read "5 entries".
    val entriesStr = "%d entries".format(fields.length)
    canvas.drawTextCentered(r, entriesStr)
    canvas.textBackground = null
  }
}
