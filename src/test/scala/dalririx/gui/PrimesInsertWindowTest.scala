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

  @Test def theFirstPrimeFromANumber(): Unit = {
    val window = new PrimesInsertWindow
    assertEquals(Seq(2, 2, 2, 3, 97, 97, 1000003), Seq(0, 1, 2, 3, 90, 97, 1000000).map(window.nextPrime))
  }
}
