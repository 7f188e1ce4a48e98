/*
 * Produces uppercase hex MD5 and SHA-256 digests of a string's UTF-8 bytes, and Caesar-shifts
 * single characters. Letters wrap in A–Z, digits wrap in 0–9, and common accented letters are
 * first reduced to plain letters or letter pairs. The key overloads map 'A'–'Z' to shifts 0–25,
 * and the back variants negate the shift.
 */
package dalririx.utils

import java.nio.charset.StandardCharsets
import javax.xml.bind.DatatypeConverter

object CryptoUtils {

  def md5_encode(text: String): String = {
    val digest = java.security.MessageDigest.getInstance("MD5")
    val hash = digest.digest(text.getBytes(StandardCharsets.UTF_8))
    DatatypeConverter.printHexBinary(hash)
  }

  def sha_encode(text: String): String = {
    val digest = java.security.MessageDigest.getInstance("SHA-256")
    val hash = digest.digest(text.getBytes(StandardCharsets.UTF_8))
    DatatypeConverter.printHexBinary(hash)
  }

  def shift_letter(ch: Char, shift: Int): String = {
    ch.toUpper match {
      case uc if 'A' <= uc && uc <= 'Z' =>
        // The remainder keeps the sign of a negative shift. For example, 'B' with shift -3 gives
        // (1-3)%26 = -2, and the loop adds 26 to reach 24, which is 'Y'.
        var code = (uc - 65 + shift) % 26
        while (code < 0) code += 26
        (code + 65).toChar.toString
      case uc if '0' <= uc && uc <= '9' =>
        var code = (uc - 48 + shift) % 10
        while (code < 0) code += 10
        (code + 48).toChar.toString
      // These cases return two letters, so the output can be longer than one character. Characters
      // that match no case pass through uppercased.
      case 'Ä' | 'Æ' => shift_letter('A', shift) + shift_letter('E', shift)
      case 'Ö' | 'Œ' => shift_letter('O', shift) + shift_letter('E', shift)
      case 'Ü' => shift_letter('U', shift) + shift_letter('E', shift)
      case 'ß' => shift_letter('S', shift) * 2
      case 'À' | 'Â' | 'Á' | 'Å' => shift_letter('A', shift)
      case 'Ç' => shift_letter('C', shift)
      case 'È' | 'É' | 'Ë' => shift_letter('E', shift)
      case 'Ñ' => shift_letter('N', shift)
      case 'Ó' | 'Ô' | 'Ø' => shift_letter('O', shift)
      case 'Ù' | 'Ú' | 'Û' => shift_letter('U', shift)
      case uc => uc.toString
    }
  }

  def shift_letter(ch: Char, key: Char): String = {
    // A key outside A–Z after uppercasing, such as '5', gives shift 0, which only normalises the
    // character.
    val shift = key.toUpper - 'A'
    if (0 <= shift && shift < 26) shift_letter(ch, shift)
    else shift_letter(ch, 0)      // Fallback
  }

  def shift_letter_back(ch: Char, shift: Int): String = shift_letter(ch, -shift)

  def shift_letter_back(ch: Char, key: Char): String = {
    val shift = key.toUpper - 'A'
    if (0 <= shift && shift < 26) shift_letter(ch, -shift)
    else shift_letter(ch, 0)      // Fallback
  }

}
