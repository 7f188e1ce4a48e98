package dalririx.gui.debugger

import org.python.core._

/**
 * Shows an old-style class (a PyClass) with the attributes of its dictionary: class variables
 * and methods.
 */
class PyClassViewElement(val cls: PyClass) extends PyObjectLikeViewElement("class " + cls.__name__) {

  /**
   * The first base class. When it has an element of its own, its attributes come first, so that
   * the class's own entries of the same names update those fields last.
   */
  override lazy val baseObj: PyObject =
    if (cls.__bases__ != null && cls.__bases__.__len__ > 0) cls.__bases__.pyget(0) else null

  override def addDictToObject(obj: PyObjectLikeViewElement): Unit = try {
    val dict = cls.__dict__.asInstanceOf[PyStringMap]
    dict.keys.getArray foreach { key => obj.updateField(key.asString, dict.get(key)) }
  } catch {case _: Throwable =>}
}
