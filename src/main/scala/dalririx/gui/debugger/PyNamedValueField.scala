/*
 * Gives a named field the same Python-aware update as the indexed and plain fields. A secondary
 * constructor wraps a raw PyObject with PythonValue. Unchanged objects are refreshed or, for
 * functions with closures or attributes, rebuilt. Changed objects are replaced through the view
 * element, and the accessed flag is set on each update.
 */
package dalririx.gui.debugger

import org.python.core.PyObject
import org.python.core._
import dalririx.gui.canvas.{NamedValueField, Value}

class PyNamedValueField(name: String, v: Value[_]) extends NamedValueField(name, v) {

  var accessed: Boolean = true

  def this(n: String, pyValue: PyObject) = this(n, PythonValue(pyValue))

  /**
   * Missing free variables and an empty or null dictionary make a function simple, and a failed
   * lookup also counts as simple.
   */
  private def isFunctionSimple(fValue: PyFunction): Boolean = {
    try {
      val freeVars = fValue.getFuncCode.asInstanceOf[PyBaseCode].co_freevars
      val dict = fValue.__dict__.asInstanceOf[PyStringMap]
      (freeVars == null || freeVars.isEmpty) && (dict == null || dict.__len__ == 0)
    } catch {
      case _: Throwable => true
    }
  }

  private def functionHasDict(p: PyObject) = p match {
    case func: PyFunction => !isFunctionSimple(func)
    case _ => false
  }

  def updatePy(viewElem: PyViewElement, newPyValue: PyObject): Unit = {
    accessed = true
    value.value match {
      // A rebuild for an unchanged function is needed only when it carries state, because its
      // closure cells or attributes may differ while its identity does not.
      case o if newPyValue == o => value match {
        case _: PyReferenceValue => value.update()
        case _ => if (functionHasDict(newPyValue)) update(viewElem.getValue(newPyValue))
      }
      case _ => update(viewElem.getValue(newPyValue))
    }
  }

}
