/*
 * Checks that Anonymizer.anonymize replaces the user's name with <user>, even when upper-cased,
 * and the home directory with ~.
 */
package dalririx.recorder

import java.io.File

import dalririx.utils.SysInfo
import org.junit.Assert._
import org.junit.Test

class AnonymizerTest {

  private val home = new File(System.getProperty("user.home")).getAbsolutePath
  private val name = SysInfo.userName

  @Test def nameAndHomeTakenOut(): Unit = {
    val program = "# by %s\nf = open('%s/a.txt')\n%sx = 1".format(name.toUpperCase, home, name)
    // The name that runs straight into x = 1 is expected to stay as it is.
    assertEquals("# by <user>\nf = open('~/a.txt')\n%sx = 1".format(name), Anonymizer.anonymize(program))
  }
}
