package dalririx.gui

import org.junit.Assert._
import org.junit.Test

class RandomNumbersWindowTest {

  @Test def gaussianNumbersSpreadOverASmallRange(): Unit = {
    val window = new RandomNumbersWindow
    window.distrBox.selection.index = 1
    val numbers = window.createRandomNumbers(40, 0, 4).mkString.split(", *").toSet
    assertTrue(numbers.toString, numbers.size > 1)
  }
}
