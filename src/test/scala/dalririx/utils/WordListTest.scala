/*
 * Looks up words matching masks in WordList for English, German, Spanish and an unknown language.
 * In a mask, ? stands for one letter. A matching word may be shorter than the mask, but only if it
 * reaches the first fixed letter.
 */
package dalririx.utils

import org.junit.Assert._
import org.junit.Test

class WordListTest {

  private def find(lang: String, mask: String) = WordList.getWordList(lang).findWords(mask).toSet

  @Test def masksFindEnglishAndGermanWords(): Unit = {
    val en = find("en", "h?s")
    assertTrue(en.contains("has") && en.contains("his"))
    // The German list writes ü as ue, so f??r matches fuer.
    assertTrue("German umlauts are written out", find("de", "f??r").contains("fuer"))
  }

  @Test def aWordMayBeShorterButMustReachTheFirstFixedLetter(): Unit = {
    val words = find("en", "??e")
    assertTrue(words.contains("the") && words.contains("see"))
    assertFalse("too short to reach the 'e'", words.contains("he"))
    // Every word for t*_. starts with t and has at most four letters; t** still allows the
    // two-letter word to.
    assertTrue(find("en", "t*_.").forall(w => w.startsWith("t") && w.length <= 4))
    assertTrue(find("en", "t**").contains("to"))
  }

  @Test def languagesWithoutAListUseTheBuiltInWords(): Unit = {
    // ES has no list of its own, so the built-in words give exactly que, while xx finds nothing
    // even for a.
    assertEquals(Set("que"), find("ES", "qu?"))
    assertTrue(find("xx", "a").isEmpty)
  }
}
