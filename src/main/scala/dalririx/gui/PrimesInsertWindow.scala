/*
 * A modal dialog lets the user pick a start number and hands the smallest prime at or above it to
 * the onResult callback. The caller sets onResult and then calls show, which first swaps the
 * English captions for UITexts entries, then packs and centres the window. OK computes the prime
 * by trial division and hides the dialog. Cancel only hides it.
 */
package dalririx.gui

import scala.swing.{Action, BoxPanel, Button, Dialog, Label, Orientation, Swing}
import dalririx.core.DalriRix

/**
  * Dialog to insert the smallest prime that is not below a number the user chooses.
  */
class PrimesInsertWindow extends Dialog(DalriRix.mainWindow) {

  val okAction = Action(UITexts("prefs.ok|OK")) {
    callOK
  }

  val cancelAction = Action(UITexts("prefs.cancel|Cancel")) {
    // Cancel hides the dialog without calling onResult.
    PrimesInsertWindow.this.visible = false
  }

  val infoLabel = new Label("Insert the first prime from a number on...") { xLayoutAlignment = 0 }
  val startLabel = new Label("From:")
  val startSpinner = new Spinner {
    value = 100
    minimum = 0
    maximum = 1000000
  }

  /**
   * While this is null, OK produces nothing and only closes the dialog.
   */
  var onResult: Int => Unit = null

  modal = true

  contents = new BoxPanel(orientation = Orientation.Vertical) {
    border = Swing.EmptyBorder(8)
    contents += infoLabel
    contents += Swing.VStrut(8)
    contents += new BoxPanel(orientation = Orientation.Horizontal) {
      border = Swing.EmptyBorder(2)
      xLayoutAlignment = 0
      contents += startLabel
      contents += Swing.HGlue
      contents += startSpinner
    }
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

  /**
   * Trial division up to the square root: 91 fails at 7 (91 = 7 × 13, and 7 ≤ 9). 0 and 1 are
   * below 2, so they are never prime.
   */
  private def isPrime(n: Int): Boolean = n >= 2 && (2 to math.sqrt(n).toInt).forall(n % _ != 0)

  /**
   * The smallest prime that is not below n: 90 gives 97, 97 gives 97, 0 gives 2.
   */
  private def nextPrime(n: Int): Int = Iterator.from(n).find(isPrime).get

  def callOK {
    if (onResult != null)
      onResult(nextPrime(startSpinner.value))
    visible = false
  }

  /**
   * show calls this every time, so the captions follow the current texts rather than those at
   * construction.
   */
  def updateNames {
    title = UITexts("primeswindow.title|Insert a prime")
    infoLabel.text = UITexts("primeswindow.info|Insert the first prime from a number on...")
    startLabel.text = UITexts("primeswindow.start|From:")
  }

  def show {
    updateNames
    pack()
    centerOnScreen()
    visible = true
  }
}
