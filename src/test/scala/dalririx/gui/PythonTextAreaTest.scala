/*
 * Tests untitled tab captions, the save-before-close query and inserting into the current
 * document. Automatic backups are off around each test. The query opens a modal confirm dialog, so
 * answer starts a thread that finds the visible JDialog, waits until it is fully up and sets the
 * chosen option on the event thread.
 */
package dalririx.gui

import java.awt.Window
import java.io.File
import java.nio.file.Files
import javax.swing.{JDialog, JOptionPane, SwingUtilities}

import org.junit.Assert._
import org.junit.{After, Before, Test}
import dalririx.core.{DalriRix, Preferences}

class PythonTextAreaTest {

  @Before def backupsOff(): Unit = Preferences.update("autobackup", "false")
  @After def backupsOn(): Unit = Preferences.update("autobackup", "true")

  private def read(f: File) = new String(Files.readAllBytes(f.toPath), "UTF-8")

  /** Runs the query while another thread gives the confirm dialog's answer. */
  private def answer(option: Int)(query: => Boolean): Boolean = {
    new Thread {
      override def run(): Unit = {
        var pane: Option[JOptionPane] = None
        while (pane.isEmpty) {
          Thread.sleep(50)
          // Takes the first visible JDialog among all windows and reads its first content
          // component as the option pane.
          pane = Window.getWindows.collectFirst {
            case d: JDialog if d.isVisible => d.getContentPane.getComponent(0).asInstanceOf[JOptionPane]
          }
        }
        // Answered once it is fully up: earlier, its shown event would reset the answer, or the
        // answer would hide the dialog before its modal loop starts, which then never ends.
        Thread.sleep(200)
        SwingUtilities.invokeLater(new Runnable { def run(): Unit = pane.get.setValue(Integer.valueOf(option)) })
      }
    }.start()
    // Runs on the calling thread, which blocks while the modal dialog is up; the helper was
    // started first so it can end it.
    query
  }

  @Test def untitledTabsAreNumberedAndMarkedWhileUnsaved(): Unit = {
    val tabs = new TabbedTextArea
    val first = tabs.current()
    val second = tabs.add()
    assertEquals(Seq("untitled 1", "untitled 2"), tabs.textareas.map(_.caption))
    second.text = "x = 1"
    assertEquals("untitled 2*", second.caption)
    assertEquals("untitled 2*", tabs.pages(1).title)
    assertEquals("untitled 3", tabs.add().caption)
    first.isDirty = true
    assertEquals("untitled 1*", first.caption)
  }

  @Test def theSaveQueryKeepsDiscardsOrSaves(): Unit = {
    val file = File.createTempFile("query", ".py")
    Files.write(file.toPath, "a = 1\n".getBytes("UTF-8"))
    val area = new PythonTextArea
    area.loadFromFile(file)
    // An unchanged file closes without asking.
    assertTrue(area.querySaveBeforeClose())
    area.text = "a = 2\n"
    assertEquals(file.getName + "*", area.caption)
    assertFalse(answer(JOptionPane.CANCEL_OPTION)(area.querySaveBeforeClose()))
    // NO closes without saving: the file keeps the old text and the area stays dirty.
    assertTrue(answer(JOptionPane.NO_OPTION)(area.querySaveBeforeClose()))
    assertEquals("a = 1\n", read(file))
    assertTrue(area.isDirty)
    assertTrue(answer(JOptionPane.YES_OPTION)(area.querySaveBeforeClose()))
    assertEquals("a = 2\n", read(file))
    assertEquals(file.getName, area.caption)
    assertTrue(area.hasName(file.getPath))
  }

  @Test def documentsReceiveFilesAndLinesAtTheCaret(): Unit = {
    DalriRix.editor = new TabbedTextArea
    val file = File.createTempFile("backup", ".py")
    Files.write(file.toPath, "x = []\n".getBytes("UTF-8"))
    DocumentManager.openWithoutName(file)
    val area = DalriRix.editor.current()
    assertEquals("untitled 1*", area.caption)
    // openWithoutName loads the text into an untitled, dirty tab with an empty file path.
    assertEquals("", area.filePath())
    area.peer.setCaretPosition(5)
    DocumentManager.insertIntoCurrentDocument(Seq("1, 2,", "3"))
    // At caret 5, just after the opening bracket, the lines are joined with a line break and put
    // in place.
    assertEquals("x = [1, 2,\n3]\n", area.text)
  }
}
