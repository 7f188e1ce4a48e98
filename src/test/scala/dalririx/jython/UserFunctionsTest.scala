/*
 * Runs a small Jython script through a fresh JythonInterpreter installed as DalriRix.interpreter.
 * It then checks that UserFunctions lists the functions the script defined, returns their source
 * with the def line at the left margin, and removes a function from the interpreter when it is
 * deleted. The interpreter is reset to null afterwards, so later tests start without one.
 */
package dalririx.jython

import scala.swing.TextPane

import org.junit.Assert._
import org.junit.Test

import dalririx.core.DalriRix

class UserFunctionsTest {

  @Test def listsShowsAndDeletesTheFunctionsOfARun(): Unit = {
    DalriRix.interpreter = new JythonInterpreter(new TextPane)
    try {
      // greet is defined inside an if block, so its body is expected back with the block's
      // indentation removed; the import and the variable y are not listed.
      DalriRix.interpreter.run("funcs.py",
        "import math\ndef double(x):\n    return 2 * x\n\nif True:\n    def greet():\n" +
        "        print 'hi'\n\n    y = double(2)\n")
      // The script may still be running when run returns, so the test polls the running flag every
      // 20 ms until it clears.
      while (JythonInterpreter.running) Thread.sleep(20)
      assertEquals(Seq("double", "greet"), UserFunctions.getFunctionNames.toSeq.sorted)
      assertEquals("def double(x):\n    return 2 * x", UserFunctions.getFunctionBodyForName("double"))
      assertEquals("def greet():\n    print 'hi'", UserFunctions.getFunctionBodyForName("greet"))
      UserFunctions.delete("double")
      assertEquals(null, DalriRix.interpreter.get("double"))
      assertEquals(Seq("greet"), UserFunctions.getFunctionNames.toSeq)
      UserFunctions.delete("greet")
      assertFalse(UserFunctions.nonEmpty)
    } finally DalriRix.interpreter = null
  }
}
