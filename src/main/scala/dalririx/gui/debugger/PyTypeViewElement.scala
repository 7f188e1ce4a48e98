package dalririx.gui.debugger

import org.python.core._

/**
 * Shows a new-style class (a PyType) with the attributes of its dictionary: class variables and
 * methods.
 */
class PyTypeViewElement(val pytype: PyType) extends PyObjectLikeViewElement("class " + pytype.getName) {

  /**
   * The base type. When it has an element of its own, its attributes come first; object and the
   * other builtin types never get one.
   */
  override lazy val baseObj: PyObject = pytype.getBase

  override def addDictToObject(obj: PyObjectLikeViewElement): Unit = try {
    val dict = pytype.fastGetDict.asInstanceOf[PyStringMap]
    dict.keys.getArray foreach { key => obj.updateField(key.asString, dict.get(key)) }
  } catch {case _: Throwable =>}
}
