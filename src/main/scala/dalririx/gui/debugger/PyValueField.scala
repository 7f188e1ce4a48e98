/*
 * Gives an unnamed value field the Python-aware update: unchanged objects are refreshed in place,
 * and changed objects are replaced with a value from the view element. Unlike the named and
 * indexed fields, this field keeps no accessed flag.
 */
package dalririx.gui.debugger

import org.python.core.PyObject
import org.python.core._
import dalririx.gui.canvas.{Value, ValueField}

class PyValueField(v: Value[_]) extends ValueField(v) {

  /**
   * A function with no free variables and an empty or null dictionary is simple, and any exception
   * also counts as simple.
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
    value.value match {
      // An unchanged non-reference value is rebuilt only for functions with closures or
      // attributes. Any other unchanged value is left as it is.
      case o if newPyValue == o => value match {
        case _: PyReferenceValue => value.update()
        case _ => if (functionHasDict(newPyValue)) update(viewElem.getValue(newPyValue))
      }
      case _ => update(viewElem.getValue(newPyValue))
    }
  }

}
