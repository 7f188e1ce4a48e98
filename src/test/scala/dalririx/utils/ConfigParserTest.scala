/*
 * Feeds config text line by line to ConfigParser and collects what it defines through a ConfigDict
 * that writes into a local map. The tests cover statement separators, comments, nested namespaces
 * and computed operands.
 */
package dalririx.utils

import org.junit.Assert._
import org.junit.Test

class ConfigParserTest {

  /**
   * appendValue adds to an existing entry and throws if the name is not yet defined. getValue
   * gives an empty string for an unknown name; this is how the parser reads other names, such as x
   * in 5 - x.
   */
  private def parse(text: String): Map[String, String] = {
    var values = Map[String, String]()
    val parser = new ConfigParser(text.split('\n').iterator)
    parser.configDict = new ConfigDict {
      def defineSimpleValue(lineNum: Int, name: String, value: String) { values += name -> value }
      def defineComplexValue(name: String, value: String) { values += name -> value }
      def appendValue(name: String, value: String) { values += name -> (values(name) + value) }
      def getValue(name: String) = values.getOrElse(name, "")
    }
    parser.processFile
    values
  }

  @Test def semicolonSeparatesStatements(): Unit = {
    assertEquals(Map("a" -> "1", "b" -> "2"), parse("a = 1; b = 2"))
    assertEquals(Map("a" -> "1", "b" -> "2", "c" -> "x"), parse("a = 1; b = 2; c = 'x'"))
  }

  @Test def aCommentOrBlankAfterAValueEndsTheStatement(): Unit = {
    assertEquals(Map("a" -> "1", "b" -> "2"), parse("a = 1 # note\nb = 2"))
    // A statement may continue on the next indented line, as b = 2 does, and trailing blanks after
    // a value do not matter.
    assertEquals(Map("a" -> "1", "b" -> "2"), parse("# head\n\na = 1 \nb =\n  2"))
  }

  @Test def aRelativeNameInNestedNamespacesTakesThemOutermostFirst(): Unit = {
    // The block names win and size are put in front of the dotted name, outermost first, giving
    // win.size.w.
    assertEquals(Map("win.size.w" -> "1"), parse("win {\n  size {\n    .w = 1\n  }\n}"))
  }

  @Test def anOperandMayBeANameAGroupOrAComputedNumber(): Unit = {
    // Computed values come back as decimals: 5 - 3 gives 2.0, while the plain literal 3 stays 3.
    assertEquals(Map("x" -> "3", "y" -> "2.0"), parse("x = 3\ny = 5 - x"))
    assertEquals(Map("y" -> "2.0"), parse("y = 5 - (1 + 2)"))
    // A number times a quoted string repeats the string: 2 * 3 is 6, so ab appears six times.
    assertEquals(Map("y" -> "abababababab"), parse("y = 2 * 3 * 'ab'"))
  }
}
