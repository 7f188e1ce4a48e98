package dalririx.gui.debugger

import org.python.core.PyStringMap

/**
 * Shows a PyStringMap, the namespace dict of an instance, class or module (e.g. vars(obj)), as
 * fields named by its keys. Names starting with an underscore are hidden, as in the elements of
 * the objects that own such a map.
 */
class PyStringMapViewElement(val map: PyStringMap) extends PyObjectLikeViewElement("StringMap") with PyLengthCaption {

  override def addDictToObject(obj: PyObjectLikeViewElement): Unit = try {
    map.keys.getArray foreach { key => obj.updateField(key.toString, map.get(key)) }
  } catch {case _: Throwable =>}

  protected def lengthText = map.__len__.toString
}
