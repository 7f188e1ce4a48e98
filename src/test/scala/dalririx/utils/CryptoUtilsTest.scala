/*
 * Checks that CryptoUtils returns hex digests in upper case, and tests its letter shifting.
 * Umlauts and ß become two letters before the shift: ä becomes ae, then BF. Accented letters lose
 * the accent, and shifts wrap around both the alphabet and the digits.
 */
package dalririx.utils

import org.junit.Assert._
import org.junit.Test

class CryptoUtilsTest {

  @Test def digestsAreUpperCaseHex(): Unit = {
    assertEquals("900150983CD24FB0D6963F7D28E17F72", CryptoUtils.md5_encode("abc"))
    assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", CryptoUtils.sha_encode("abc"))
  }

  @Test def umlautsBecomeTwoShiftedLetters(): Unit = {
    assertEquals("BF", CryptoUtils.shift_letter('\u00e4', 1))
    assertEquals("PF", CryptoUtils.shift_letter('\u00d6', 1))
    assertEquals("TT", CryptoUtils.shift_letter('\u00df', 1))
    assertEquals("F", CryptoUtils.shift_letter('\u00e9', 1))
  }

  @Test def negativeShiftsWrapAround(): Unit = {
    // Lower-case input comes back upper case. Shifting a by -1 wraps to Z, and -27 lands in the
    // same place, since it is one full alphabet further back.
    assertEquals("Z", CryptoUtils.shift_letter('a', -1))
    assertEquals("Z", CryptoUtils.shift_letter('A', -27))
    assertEquals("9", CryptoUtils.shift_letter('0', -1))
    // shift_letter_back reverses a shift: Y back by -3 is B. A letter key shifts by its place
    // counting a as 0, so C back by c is A.
    assertEquals("B", CryptoUtils.shift_letter_back('Y', -3))
    assertEquals("A", CryptoUtils.shift_letter_back('C', 'c'))
    assertEquals("non-letter key: no shift", "Q", CryptoUtils.shift_letter('q', '!'))
    assertEquals("?", CryptoUtils.shift_letter('?', 5))
  }
}
