/*
 * Feeds single lines to ParsingReader through an Iterator and compares the token list, the second
 * part of getNextParsedLine's result, with the expected tokens.
 */
package dalririx.core

import java.io.File

import org.junit.Assert._
import org.junit.Test

class ParsingReaderTest {

  @Test def parenthesesKeepWhatFollows(): Unit = {
    val reader = new ParsingReader(Iterator("x = foo (a, b) bar"))
    assertEquals(List("x", "=", "foo", "(a,b)", "bar"), reader.getNextParsedLine._2)
  }

  @Test def hexNumbersReadAsOneToken(): Unit = {
    assertEquals(List("w", "=", "255"), new ParsingReader(Iterator("w = 0xFF")).getNextParsedLine._2)
  }

  @Test def joinedStringsReadTheirEscapesOnce(): Unit = {
    // The Python text holds C:\\new, which one escape reading turns into C:\new; a second reading
    // would make \n a line break. The joined token keeps a leading double quote.
    assertEquals(List("s", "=", "\"C:\\newx"), new ParsingReader(Iterator("s = 'C:\\\\new' + 'x'")).getNextParsedLine._2)
  }

  @Test def windowsPathsKeepTheirBackslashes(): Unit = {
    val userDir = System.getProperty("user.dir")
    // The path holds \n and \t, so any escape reading of it would show; the finally block gives
    // other tests the real value back.
    System.setProperty("user.dir", "C:\\new\\tab")
    try assertEquals(List("p", "=", "\"C:\\new\\tab" + File.separator),
      new ParsingReader(Iterator("p = workpath")).getNextParsedLine._2)
    finally System.setProperty("user.dir", userDir)
  }
}
