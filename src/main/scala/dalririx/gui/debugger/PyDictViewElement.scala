package dalririx.gui.debugger

import org.python.core.PyDictionary

/**
 * Shows the entries of a PyDictionary as fields named by the repr of their keys, so that the key
 * 'a' and the key 1 read as in Python. The fields are sorted by these names, as in every object
 * element.
 */
class PyDictViewElement(val dict: PyDictionary) extends PyObjectLikeViewElement("Dict") with PyLengthCaption {

  /**
   * Every key is shown, also one that starts with an underscore.
   */
  override def isValidName(name: String): Boolean = name != null

  /**
   * A failing key (e.g. a user's __repr__ that raises) ends the pass; the entries it did not reach
   * are removed by the update as not accessed.
   */
  override def addDictToObject(obj: PyObjectLikeViewElement): Unit = try {
    dict.keys.getArray foreach { key => obj.updateField(key.__repr__.toString, dict.get(key)) }
  } catch {case _: Throwable =>}

  protected def lengthText = dict.__len__.toString
}
