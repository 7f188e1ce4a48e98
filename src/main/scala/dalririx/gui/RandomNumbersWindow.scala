/*
 * A modal dialog that asks for a count, a range and a distribution, and on OK builds random
 * integers as text lines of at most 20 comma-separated numbers. The lines go to the onResult
 * callback. OK reads the three spinners and the combo box, picks either the permutation builder or
 * the uniform/Gaussian builder, and then hides the dialog. Set onResult before the user presses
 * OK, or nothing is generated. show refreshes the label texts before each display.
 */
package dalririx.gui

import scala.collection.mutable
import scala.swing.{Action, BoxPanel, Button, ComboBox, Dialog, Label, Orientation, Swing}
import dalririx.core.DalriRix

class RandomNumbersWindow extends Dialog(DalriRix.mainWindow) {
  val random = scala.util.Random

  /**
   * HGlue takes up the spare width, so the label sits at the left edge and the spinner at the
   * right.
   */
  def labelBox(label: Label, spinner: Spinner): BoxPanel = {
    new BoxPanel(orientation = Orientation.Horizontal) {
      border = Swing.EmptyBorder(2)
      contents += label
      contents += Swing.HGlue
      contents += spinner
      xLayoutAlignment = 0
    }
  }

  val okAction = Action(UITexts("prefs.ok|OK")) {
    callOK
  }

  val cancelAction = Action(UITexts("prefs.cancel|Cancel")) {
    RandomNumbersWindow.this.visible = false
  }

  val infoLabel = new Label("Insert a list of random numbers...") { xLayoutAlignment = 0 }
  val countLabel = new Label("Number:")
  val startLabel = new Label("From:")
  val stopLabel = new Label("To:")
  val countSpinner = new Spinner {
    value = 1000
    minimum = 10
    maximum = 10000
    stepSize = 10
  }
  val startSpinner = new Spinner {
    value = 0
    minimum = 0
    maximum = 9999
  }
  val stopSpinner = new Spinner {
    value = 100
    minimum = 1
    maximum = 10000
  }
  val distrLabel = new Label("Distribution:") { xLayoutAlignment = 0 }
  val distrBox = new ComboBox(Seq("Uniform", "Gaussian/Normal", "Permutation")) { xLayoutAlignment = 0 }

  /**
   * While this stays null, OK only closes the dialog.
   */
  var onResult: Seq[String] => Unit = null

  modal = true

  contents = new BoxPanel(orientation = Orientation.Vertical) {
    border = Swing.EmptyBorder(8)
    contents += infoLabel
    contents += Swing.VStrut(8)
    contents += labelBox(countLabel, countSpinner)
    contents += labelBox(startLabel, startSpinner)
    contents += labelBox(stopLabel, stopSpinner)
    contents += Swing.VStrut(8)
    contents += distrLabel
    contents += distrBox
    contents += Swing.VStrut(8)
    contents += new BoxPanel(orientation = Orientation.Horizontal) {
      border = Swing.EmptyBorder(4)
      xLayoutAlignment = 0
      contents += Swing.HGlue
      contents += new Button(okAction)
      contents += Swing.HGlue
      contents += new Button(cancelAction)
      contents += Swing.HGlue
    }
  }

  private def nextNumber(min: Int, max: Int, useGaussian: Boolean, delta: Int, mu: Double, sigma: Double): Int = {
    if (useGaussian) {
      // Values outside [min, max] are redrawn, so the result always stays in range; it is then
      // rounded to the nearest whole number.
      var x = random.nextGaussian() * sigma + mu
      while (x < min || max < x)
        x = random.nextGaussian * sigma + mu
      math.round(x).toInt
    } else {
      // nextInt(delta) yields 0..delta-1, so the result covers min..max inclusive: for 0..100,
      // delta is 101 and the values run 0..100.
      random.nextInt(delta) + min
    }
  }

  def createRandomNumbers(count: Int, min: Int, max: Int): Seq[String] = {
    // Index 0 gives uniform numbers; index 2 (permutation) is sent to createPermutation by callOK
    // instead.
    val useGaussian = distrBox.selection.index == 1
    val delta = max - min + 1
    // Three sigmas span each half of the range: 0..99 gives sigma 16.67.
    val mu: Double = (min + max) / 2.0
    val sigma: Double = delta / 6.0
    val numbers = mutable.ArrayBuffer[Int]()
    val result = mutable.ArrayBuffer[String]()
    for (i <- 1 to count) {
      numbers += nextNumber(min, max, useGaussian, delta, mu, sigma)
      // Each full group of 20 becomes one line, and every line except the very last ends with a
      // comma. For count 45 this gives 20+"," and 20+"," and 5; for count 40 it gives 20+"," and
      // 20, because i equals count at 40.
      if (i % 20 == 0) {
        if (i < count)
          result += numbers.mkString(", ") + ","
        else
          result += numbers.mkString(", ")
        numbers.clear
      }
    }
    // The trailing partial group (fewer than 20 numbers) has no comma.
    if (numbers.nonEmpty)
      result += numbers.mkString(", ")
    result
  }

  def createPermutation(count: Int, min: Int, max: Int): Seq[String] = {
    val numbers = mutable.ArrayBuffer[Int]()
    val result = mutable.ArrayBuffer[String]()
    for (i <- min to max)
      numbers += i
    while (numbers.length > count)
      // The index runs from 1 to length-1, so the first value is never dropped.
      // If the range holds no more than count values, all of them are kept.
      numbers.remove(random.nextInt(numbers.length - 1) + 1) // Not first
    // Every line here ends with a comma, including the last. An empty range produces no lines.
    val permNumbers = random.shuffle(numbers)
    while (permNumbers.nonEmpty) {
      result += permNumbers.take(20).mkString(", ") + ","
      // Removing min(20, length) lets the final short chunk empty the buffer, which ends the loop.
      permNumbers.remove(0, 20 min permNumbers.length)
    }
    result
  }

  def callOK {
    if (onResult != null) {
      val min = startSpinner.value
      val max = stopSpinner.value
      // When From is not below To, no result is produced, but the dialog still closes.
      if (min < max) {
        if (distrBox.selection.index == 2)
          onResult(createPermutation(countSpinner.value, min, max))
        else
          onResult(createRandomNumbers(countSpinner.value, min, max))
      }
    }
    visible = false
  }

  /**
   * Runs on every show, so label texts follow the current UITexts strings; the infoLabel and
   * stopLabel defaults differ from their constructor texts.
   */
  def updateNames {
    title = UITexts("randomwindow.title|Generate random numbers")
    infoLabel.text = UITexts("randomwindow.info|Insert a list of random numbers...")
    countLabel.text = UITexts("randomwindow.count|Count:")
    startLabel.text = UITexts("randomwindow.start|From:")
    stopLabel.text = UITexts("randomwindow.stop|To:")
    distrLabel.text = UITexts("randomwindow.distr|Distribution:")
  }

  /**
   * Because the dialog is modal, setting visible to true blocks until OK or Cancel hides it.
   */
  def show {
    updateNames
    pack()
    centerOnScreen()
    visible = true
  }
}
