/*
 * Opens the random-number and prime insertion windows, each built once on first use, and inserts
 * their results into the current document.
 */
package dalririx.gui

object ToolsInsert {

  private lazy val randomWindow = new RandomNumbersWindow
  private lazy val primesWindow = new PrimesInsertWindow

  def insertRandomNumbers(): Unit = {
    randomWindow.onResult = DocumentManager.insertIntoCurrentDocument
    randomWindow.show
  }

  def insertPrime(): Unit = {
    primesWindow.onResult = number => DocumentManager.insertIntoCurrentDocument(number.toString)
    primesWindow.show
  }
}
