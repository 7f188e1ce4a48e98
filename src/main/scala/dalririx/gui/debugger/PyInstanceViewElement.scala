package dalririx.gui.debugger

import org.python.core._

/**
 * Shows an instance of an old-style class (a PyInstance) with its attributes. Caption text
 * depends only on the class, as for PyObjectDerivedViewElement.
 */
class PyInstanceViewElement(val instance: PyInstance)
    extends PyObjectLikeViewElement("instance of " + instance.instclass.__name__) {

  /**
   * The base is the class, so class-level entries are added before the instance's own dictionary.
   */
  override lazy val baseObj: PyObject = instance.instclass

  /**
   * The methods that come in from the class are never shown as fields of the instance.
   */
  override def updateField(name: String, value: PyObject) {
    value match {
      case _: PyFunction =>
      case _ => super.updateField(name, value)
    }
  }

  override def addDictToObject(obj: PyObjectLikeViewElement): Unit = try {
    val dict = instance.__dict__.asInstanceOf[PyStringMap]
    dict.keys.getArray foreach { key => obj.updateField(key.asString, dict.get(key)) }
  } catch {case _: Throwable =>}
}
