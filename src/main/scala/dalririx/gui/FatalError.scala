package dalririx.gui

import scala.swing._

/**
* Handling of fatal errors during startup.
*/
object FatalError {
  /**
   * Show an error window with given message and terminate with exit code 1.
   *
   * @param msg the error message to display
   */
  def showError(msg: String): Unit = {
    // Printed before the dialog so the message is still recorded if showing the window fails.
    System.err.println(msg)
    Dialog.showMessage(null, msg, "DalriRix: Fatal Error", Dialog.Message.Error)
    System.exit(1)
  }
}
