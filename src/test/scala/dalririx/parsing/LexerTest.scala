/*
 * Lexes a small Python source into formatted lines, each an array of (token type, text) pairs. The
 * tests check that joining a line's texts rebuilds the source line exactly, and that tokens get
 * the expected types, including a triple-quoted string spanning two lines.
 */
package dalririx.parsing

import org.junit.Assert._
import org.junit.Test

import TokenType._

class LexerTest {

  /**
   * The first line ends in a comment after the colon, the third is empty, and the fourth opens a
   * triple-quoted string that closes on the fifth.
   */
  private val source = "def f(x):  # add one\n\treturn x + 1\n\ns = '''a\nb''' + \"c\"\n"

  private val lines = new Lexer(source, "test.py", false).getFormattedLinesArray

  @Test def eachLineWhole(): Unit = {
    // split drops the empty string after the final newline, so five lines are expected, not six.
    assertEquals(source.split("\n").toList, lines.map(_.map(_._2).mkString).toList)
    // Empty source gives no lines at all, not one empty line.
    assertEquals(0, new Lexer("", "empty", false).getFormattedLinesArray.length)
  }

  @Test def tokenTypes(): Unit = {
    assertEquals((KEYWORD, "def"), lines(0)(0))
    assertEquals((COMMENT, "# add one"), lines(0).last)
    assertEquals(List(WHITESPACE, KEYWORD), lines(1).take(2).map(_._1).toList)
    assertEquals((NUMBER_LITERAL, "1"), lines(1).last)
    // The string that began on line 4 goes on at the start of line 5.
    assertEquals(STRING_LITERAL, lines(4)(0)._1)
    assertEquals((STRING_LITERAL, "\"c\""), lines(4).last)
  }
}
