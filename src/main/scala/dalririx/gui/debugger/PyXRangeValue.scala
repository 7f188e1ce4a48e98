/*
 * Formats a Python xrange as a bracketed list. Up to five elements appear in full, while longer
 * ranges show the first three, "..." and the last two, so xrange(10) gives "[0, 1, 2, ..., 8, 9]".
 */
package dalririx.gui.debugger

import org.python.core._

class PyXRangeValue(v: PyXRange) extends PythonValue(v) {

  override def valueToString() = {
    val len = value.__len__()
    if (len > 5) {
      val items = Array(value.__getitem__(0).toString, value.__getitem__(1).toString,
			value.__getitem__(2).toString, "...",
			value.__getitem__(len - 2).toString, value.__getitem__(len - 1).toString).mkString(", ")
      "[" + items +"]"
    } else if (len > 0) {
      val items = (for (i <- 0 to (len - 1)) yield value.__getitem__(i).toString).mkString(", ")
      "[" + items +"]"
    } else "[]"
  }

}
