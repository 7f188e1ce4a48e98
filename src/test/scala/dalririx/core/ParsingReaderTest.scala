package dalririx.core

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
}
