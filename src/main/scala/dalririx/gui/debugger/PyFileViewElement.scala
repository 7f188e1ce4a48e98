package dalririx.gui.debugger

import org.python.core._

/**
 * Shows a file object with its name, its mode and whether it is closed.
 */
class PyFileViewElement(val file: PyFile) extends PyObjectLikeViewElement("File") {

  /**
   * A file made without a mode (e.g. from a Java stream) shows only what it has.
   */
  override def addDictToObject(obj: PyObjectLikeViewElement): Unit = try {
    obj.updateField("name", file.name)
    obj.updateField("closed", Py.newBoolean(file.getClosed))
    obj.updateField("mode", Py.newString(file.mode))
  } catch {case _: Throwable =>}
}
