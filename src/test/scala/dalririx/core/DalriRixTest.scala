/*
 * Tests the application's start and its help lookup against the real main window and interpreter.
 * Each step that touches Swing runs through onEDTWait, so the window or interpreter exists before
 * the assertions read it.
 */
package dalririx.core

import java.io.{File, FileOutputStream}

import scala.swing.Swing
import org.junit.Assert._
import org.junit.Test

class DalriRixTest {

  /**
   * Makes a unique temporary path, then replaces that file with a folder so the Python file keeps
   * exactly the given name; the text is written as UTF-8.
   */
  private def pyFile(name: String, text: String) = {
    val dir = File.createTempFile("dalririx", "")
    dir.delete()
    dir.mkdir()
    val f = new File(dir, name)
    val out = new FileOutputStream(f)
    out.write(text.getBytes("UTF-8"))
    out.close()
    f
  }

  /** The start opens one tab per named file, else one "untitled 1"; the debug view stays hidden. */
  @Test def startOpensTheNamedFilesOrOneUntitledTab(): Unit = {
    val a = pyFile("a.py", "print 1\n")
    val b = pyFile("b.py", "print 2\n")
    Swing.onEDTWait(DalriRix.openMainWindow(Seq(a.getPath, b.getPath)))
    assertEquals(Seq("a.py", "b.py"), DalriRix.editor.textareas.map(_.caption))
    assertEquals(5, DalriRix.mainWindow.menuBar.menus.length)
    assertFalse(DalriRix.debugView.showing)
    Swing.onEDTWait(DalriRix.mainWindow.dispose())
    // Nil passes no file names, which is the case that should give the single untitled tab.
    Swing.onEDTWait(DalriRix.openMainWindow(Nil))
    assertEquals(Seq("untitled 1"), DalriRix.editor.textareas.map(_.caption))
    Swing.onEDTWait(DalriRix.mainWindow.dispose())
  }

  @Test def helpLooksUpNamespaceBuiltinsAndModules(): Unit = {
    // Builds an interpreter only if no earlier test or start left one, so the namespace may
    // already hold earlier names.
    if (DalriRix.interpreter == null) Swing.onEDTWait {
      DalriRix.interpreter = new dalririx.jython.JythonInterpreter(new scala.swing.TextPane)
    }
    // A class without a docstring shows that a defined name without documentation gives "?", while
    // an undefined name gives the empty string.
    DalriRix.interpreter.interpreter.exec("class NoDoc: pass\n")
    assertTrue(DalriRix.docStringOf("str").startsWith("str(object)"))
    assertEquals("?", DalriRix.docStringOf("NoDoc"))
    assertEquals("", DalriRix.docStringOf("nosuchname"))
  }
}
