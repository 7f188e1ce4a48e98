package dalririx.gui.debugger

import org.python.core.{PyJavaPackage, PyObject}

/**
 * Name/value pairs that the frames of the debugger never show.
 */
object BlackList {

  /**
   * True for Java packages (e.g. the name "java" after "import java"): they are no data of the
   * program, and their content is the whole class path.
   */
  def isHiddenNameValuePair(name: String, value: PyObject): Boolean = value match {
    case _: PyJavaPackage => true
    case _ => false
  }
}
