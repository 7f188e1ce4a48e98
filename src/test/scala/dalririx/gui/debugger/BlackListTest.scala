/*
 * Runs a Jython script that imports the Java package and checks that BlackList hides it by name
 * and value, and that the outermost frame's element leaves it out of its fields while keeping x.
 */
package dalririx.gui.debugger

import org.junit.Assert._
import org.junit.Test
import org.python.core.{PyDictionary, PyFrame}
import org.python.util.PythonInterpreter
import dalririx.gui.canvas.NamedValueField

class BlackListTest {

  @Test def javaPackagesAreHiddenFromTheFrame(): Unit = {
    val python = new PythonInterpreter(new PyDictionary())
    python.exec("import sys, java\nx = 1\nframe = sys._getframe()")
    assertTrue(BlackList.isHiddenNameValuePair("java", python.get("java")))
    assertFalse(BlackList.isHiddenNameValuePair("x", python.get("x")))
    // The outermost frame lists the globals: x and the modules, but not the Java package.
    val element = new PyFrameViewElement(python.get("frame").__tojava__(classOf[PyFrame]).asInstanceOf[PyFrame])
    element.update()
    val names = element.fields.map(_.asInstanceOf[NamedValueField].name)
    assertTrue(names.toString, names.contains("x") && !names.contains("java"))
  }
}
