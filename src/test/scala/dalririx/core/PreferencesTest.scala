/*
 * Exercises the global Preferences object through temporary files: each test loads a file, then
 * asks for keys written as "key|default", where the part after the bar is the fallback. Since the
 * object is shared, the @After step loads an empty file so no values reach other tests.
 */
package dalririx.core

import java.awt.Color
import java.io.{File, FileOutputStream}

import org.junit.Assert._
import org.junit.{After, Test}

class PreferencesTest {

  /**
   * Writes the text as UTF-8 to a new temporary file that is deleted when the JVM exits.
   */
  private def tempFile(text: String) = {
    val f = File.createTempFile("prefs", ".txt")
    f.deleteOnExit()
    val out = new FileOutputStream(f)
    out.write(text.getBytes("UTF-8"))
    out.close()
    f
  }

  /** Leaves no values behind for other tests. */
  @After def clear(): Unit = Preferences.load(tempFile(""))

  @Test def keyBeforeBarDefaultAfterIt(): Unit = {
    Preferences.load(tempFile("FontSize = 12 + 2\nlanguage = de\n"))
    // Keys match regardless of case and values are evaluated, so 12 + 2 comes back as 14.0.
    assertEquals("14.0", Preferences("fontsize"))
    assertEquals(14, Preferences.asInt("FontSize|10", 10))
    assertEquals("de", Preferences("language|en"))
    assertEquals("7", Preferences("no.such.key|7"))
    assertEquals("", Preferences("no.such.key"))
    assertFalse(Preferences.isDefined("no.such.key|7"))
    // A value that is not a number falls back to the default given to asInt, here 9.
    assertEquals(9, Preferences.asInt("language", 9))
  }

  @Test def isTrueOnlyForTrue(): Unit = {
    Preferences.load(tempFile("a = True\nb = 'yes'\n"))
    assertTrue(Preferences.isTrue("a|false"))
    assertFalse(Preferences.isTrue("b|true"))
    assertTrue(Preferences.isTrue("c|true"))
    assertFalse(Preferences.isTrue("c"))
  }

  @Test def coloursAndTextsComeBackFromTheFile(): Unit = {
    val f = tempFile("")
    Preferences.load(f)
    Preferences.setAsColor("syntax.keyword", Color.red)
    Preferences.setAsColor("gutter.background", new Color(0x123456))
    Preferences.update("Feedback.UserId", "it's #1")
    Preferences.load(f)
    assertEquals(Color.red, Preferences.asColor("syntax.keyword|#0033AA"))
    assertEquals(new Color(0x123456), Preferences.asColor("gutter.background"))
    assertEquals("it's #1", Preferences("feedback.userid"))
  }

  @Test def unreadableColourGivesTheDefault(): Unit = {
    Preferences.load(tempFile("syntax.comment = nonsense\n"))
    assertEquals(new Color(0x008000), Preferences.asColor("syntax.comment"))
    assertEquals(Color.red, Preferences.asColor("syntax.comment|red"))
  }
}
