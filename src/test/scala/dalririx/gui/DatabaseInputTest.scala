/*
 * Drives the modal DatabaseInput dialog, whose show call returns only once the dialog is answered.
 * A helper thread therefore waits until the dialog is showing and then types, presses OK or closes
 * the window on the event thread.
 */
package dalririx.gui

import java.awt.event.WindowEvent
import javax.swing.SwingUtilities

import scala.swing.{BoxPanel, TextField}

import org.junit.Assert._
import org.junit.Test

class DatabaseInputTest {

  /** Shows the dialog for the fields and, once it is up, answers it with `answer` on the event thread. */
  private def showAndAnswer(dialog: DatabaseInput, fields: Array[String])(answer: => Unit) = {
    new Thread {
      override def run() {
        // Polls every 20 ms until the peer window is up; the test thread is meanwhile inside show.
        while (!dialog.peer.isShowing) Thread.sleep(20)
        SwingUtilities.invokeAndWait(new Runnable { def run() = answer })
      }
    }.start()
    dialog.show(fields)
  }

  @Test def okGivesTheTypedTextsAndClosingTheWindowGivesNone(): Unit = {
    val dialog = new DatabaseInput
    val typed = showAndAnswer(dialog, Array("Name", "Age")) {
      dialog.fieldPanel.contents.head.asInstanceOf[BoxPanel].contents.last.asInstanceOf[TextField].text = "Ann"
      dialog.okButton.doClick()
    }
    assertEquals(List("Ann", ""), typed.get.toList)
    val closed = showAndAnswer(dialog, Array("Name")) {
      dialog.peer.dispatchEvent(new WindowEvent(dialog.peer, WindowEvent.WINDOW_CLOSING))
    }
    assertEquals(None, closed)
  }
}
