/*
 * Checks that Colors.getColor returns null for an unknown name and for a hex code with only five
 * digits.
 */
package dalririx.utils

import org.junit.Assert._
import org.junit.Test

class ColorsTest {

  @Test def unknownNameGivesNull(): Unit = {
    assertNull(Colors.getColor("greenish"))
    assertNull(Colors.getColor("#12345"))
  }
}
