/*
 * Gives an indexed field a Python-aware update. A value that keeps its identity is refreshed in
 * place, or rebuilt only for functions that carry closure or attribute state. A different object
 * is replaced through the view element's getValue. Every update marks the field as accessed.
 */
package dalririx.gui.debugger

import org.python.core.PyObject
import org.python.core._
import dalririx.gui.canvas.{Value, IndexedValueField}

class PyIndexedValueField(k: String, v: Value[_]) extends IndexedValueField(k, v) {

  var accessed: Boolean = true

  /**
   * A function counts as simple when it has no free variables and an empty dictionary. Any failure
   * also counts as simple, so no rebuild happens.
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
      // For the same object, a reference value refreshes itself. Other values are rebuilt only
      // when they are non-simple functions, whose closure or attributes can change while the
      // object stays the same.
      case o if newPyValue == o => value match {
        case _: PyReferenceValue => value.update()
        case _ => if (functionHasDict(newPyValue)) update(viewElem.getValue(newPyValue))
      }
      case _ => update(viewElem.getValue(newPyValue))
    }
  }

}
