/*
 * Checks how PythonLineFormatter groups the physical lines of one Python source into logical
 * lines, paragraphs, functions and contexts, each looked up by a character offset. The shared
 * source holds an import, a class with two methods, a bracketed expression, a backslash
 * continuation and a triple-quoted string.
 */
package dalririx.gui

import org.junit.Assert._
import org.junit.Test

class PythonLineFormatterTest {

  private val src = "import math\n\nclass A:\n    def f(self, x):\n        y = (x +\n             1)\n\n" +
    "        # note\n        return y\n\n    def g(self):\n        pass\nz = 1 + \\\n    2\ns = '''a\n(b'''\n"
  private val fmt = new PythonLineFormatter(src)

  /**
   * Takes the offset of the snippet's first occurrence and gives the text of the logical line
   * there.
   */
  private def lineAt(s: String) = fmt.getLineForOffset(src.indexOf(s)).text

  @Test def aCompoundStatementTakesItsBlockWithoutTrailingBlankLines(): Unit = {
    assertEquals("    def f(self, x):\n        y = (x +\n             1)\n\n        # note\n        return y",
      lineAt("def f"))
    assertEquals("    def g(self):\n        pass", lineAt("def g"))
  }

  @Test def bracketsContinuationsAndStringsJoinPhysicalLines(): Unit = {
    assertEquals("        y = (x +\n             1)", lineAt("y = ("))
    assertEquals("z = 1 + \\\n    2", lineAt("z = "))
    assertEquals("s = '''a\n(b'''", lineAt("s = "))
    // A comment line comes back as its hash sign alone.
    assertEquals("#", lineAt("# note"))
  }

  @Test def blankLinesTakeTheIndentationOfTheNextLine(): Unit = {
    val blank = fmt.lines.filter(_.nextChar == '\n').map(_.indentation).toList
    // Blank lines are those whose nextChar is a line break: after the import the next line is
    // class A (0), after 1) the comment (8), after return y def g (4).
    assertEquals(List(0, 8, 4), blank)
  }

  @Test def paragraphEndsAtABlankLineOfItsIndentation(): Unit =
    assertEquals("        y = (x +\n             1)\n", fmt.getParagraphForOffset(src.indexOf("y = (")).text)

  @Test def aDefLineGivesItsOwnFunction(): Unit =
    assertEquals("    def g(self):\n        pass\n", fmt.getFunctionForOffset(src.indexOf("def g")).text)

  @Test def contextNamesTheEnclosingDefsAndImports(): Unit = {
    assertEquals(List("A", "f"), fmt.getContextForOffset(src.indexOf("return")).context)
    assertTrue(fmt.getContextForOffset(0).isImport)
    assertFalse(fmt.getContextForOffset(src.indexOf("pass")).isImport)
  }

  @Test def parametersSkipQuotedCommas(): Unit = {
    val call = "foo(a, 'x,y', b) # c"
    val line = new PythonLineFormatter(call).getLineForOffset(0)
    // From 4, the a, the next parameter starts at 7, the opening quote, and ends at 12, the comma
    // after the closing quote; the comma at 9 inside the quotes doesn't end it.
    assertEquals((7, 12), line.getNextParam(4))
    assertEquals((14, 15), line.getNextParam(7))
    assertTrue(line.isInParentheses(5))
    assertFalse("inside a string", line.isInParentheses(9))
    assertFalse(line.isInParentheses(16))
  }
}
