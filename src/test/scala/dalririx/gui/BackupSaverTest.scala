package dalririx.gui

import org.junit.Assert._
import org.junit.Test
import dalririx.core.Preferences

class BackupSaverTest {

  /** With backups off, ids are still handed out and saving ends without writing. */
  @Test(timeout = 5000) def backupsOffDoNotLoop(): Unit = {
    Preferences.update("autobackup", "false")
    try {
      val id = BackupSaver.getNewId()
      assertEquals(id, BackupSaver.saveText(id, "print 1"))
      assertNotEquals(-1, BackupSaver.saveText(-1, "print 2"))
      val area = new PythonTextArea
      area.text = "print 3"
      assertTrue(area.isDirty)
    } finally Preferences.update("autobackup", "true")
  }
}
