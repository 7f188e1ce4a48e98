/*
 * Sets the start to 24 and presses OK in code; the result callback must receive 29, the first
 * prime from 24 onwards.
 */
package dalririx.gui

import org.junit.Assert._
import org.junit.Test

class PrimesInsertWindowTest {

  @Test def okGivesTheFirstPrimeFromTheChosenNumber(): Unit = {
    val window = new PrimesInsertWindow
    var result = 0
    window.onResult = n => result = n
    window.startSpinner.value = 24
    window.callOK
    assertEquals(29, result)
  }
}
