package dalririx.gui.debugger

import org.python.core.{PyObject, PySequenceList}

/**
 * Shows the items of a PyList (or a PyTuple, see PyTupleViewElement) as fields keyed by their
 * index, in the order of the list.
 */
class PyListViewElement(val list: PySequenceList, n: String = "List") extends PyViewElement(n) with PyLengthCaption {

  /**
   * Read at construction so the caption shows a length before the first update.
   */
  private var length: Int = list.__len__()

  private var updating = false

  /**
   * The field of an index is kept from one update to the next, so its reference arrow stays in
   * place while the item is the same object.
   */
  private def updateField(index: Int, value: PyObject) {
    val key = index.toString
    val field = findField(key) match {
      case Some(f) => f.asInstanceOf[PyIndexedValueField]
      case None =>
        getValue(value) match {
          // Nothing can be shown, so no field is created.
          case null => return
          case v =>
            val newField = new PyIndexedValueField(key, v)
            addValueField(newField)
            newField
        }
    }
    field.updatePy(this, value)

    if (field.value.isInstanceOf[PyReferenceValue]) {
      val debugViewPanel = getDebugViewPanel
      if (debugViewPanel != null) debugViewPanel.objectElementInUse(value)
    }
  }

  override def update() {
    // Guards against re-entrant updates through a cycle of references, e.g. a list that holds
    // itself; finally clears the flag even if an update throws.
    if (!updating) try {
      updating = true
      val items = list.getArray
      length = items.length
      for (i <- items.indices) updateField(i, items(i))
      // Fields are appended in index order, so the ones past the new length are left over from a
      // longer list. They are collected first so that fields is not changed while it is iterated.
      for (field <- fields.drop(length)) removeValueField(field)
      repaint()
    } finally {
      updating = false
    }
  }

  protected def lengthText = length.toString
}
