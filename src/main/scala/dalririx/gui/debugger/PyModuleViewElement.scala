package dalririx.gui.debugger

import org.python.core._

object PyModuleViewElement {

  /**
   * "module " and the module's __name__; if the cast or the lookup fails, the module's own string.
   */
  private def createName(module: PyModule): String = try {
    "module " + module.__dict__.asInstanceOf[PyStringMap].get(Py.newString("__name__")).asString
  } catch {
    case _: Throwable => module.toString
  }
}

/**
 * Shows a module with the names it defines or imports.
 */
class PyModuleViewElement(val module: PyModule)
    extends PyObjectLikeViewElement(PyModuleViewElement.createName(module)) {

  override def addDictToObject(obj: PyObjectLikeViewElement): Unit = try {
    val dict = module.__dict__.asInstanceOf[PyStringMap]
    dict.keys.getArray foreach { key => obj.updateField(key.asString, dict.get(key)) }
  } catch {case _: Throwable =>}

  /**
   * Modules, classes and instances in a module are linked only if a view of them already exists:
   * otherwise every module that a module imports would get an element, and so on.
   */
  override def getObjectReference(obj: PyObject): PyViewElement = obj match {
    case _: PyModule | _: PyClass | _: PyType | _: PyObjectDerived | _: PyInstance => super.getObjectReferenceIfPresent(obj)
    case _ => super.getObjectReference(obj)
  }
}
