/*
 * Sets the distribution, count and range as the dialog would, presses OK and parses the
 * comma-separated lines handed to onResult back into integers.
 */
package dalririx.gui

import org.junit.Assert._
import org.junit.Test

class RandomNumbersWindowTest {

  private val window = new RandomNumbersWindow

  /** Chooses as in the dialog, presses OK and reads back the numbers it hands on. */
  private def insert(distribution: Int, count: Int, from: Int, to: Int): Seq[Int] = {
    var lines: Seq[String] = Nil
    window.onResult = lines = _
    window.distrBox.selection.index = distribution
    window.countSpinner.value = count
    window.startSpinner.value = from
    window.stopSpinner.value = to
    window.callOK
    lines.mkString.split(",").map(_.trim).filter(_.nonEmpty).map(_.toInt)
  }

  @Test def gaussianNumbersCentreOnTheRangeAndReachBothEnds(): Unit = {
    val numbers = insert(1, 2000, 1, 6)
    assertEquals(3.5, numbers.sum.toDouble / numbers.length, 0.15)
    assertTrue(numbers.contains(1) && numbers.contains(6))
  }

  @Test def aPermutationMayDropTheLastValuesOfTheRange(): Unit = {
    val withBoth = (1 to 100).count { _ =>
      // Were the 10 values a uniform pick of distinct numbers from 1 to 100, both 99 and 100 would
      // appear with chance 90/9900, under 1 %, so fewer than 10 hits in 100 rounds would hold
      // either way.
      val numbers = insert(2, 10, 1, 100)
      numbers.contains(99) && numbers.contains(100)
    }
    assertTrue(withBoth.toString, withBoth < 10)
  }
}
