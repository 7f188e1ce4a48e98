/*
 * Supplies per-language lists of common words and finds the ones that fit a wildcard mask.
 * getWordList lower-cases the language code and reuses one cached WordList per code. The word
 * array is loaded lazily on first use, from a bundled text resource or, if that resource is
 * absent, from the small built-in arrays. findWords turns wildcard characters into blanks and
 * filters the array through fitMask.
 */
package dalririx.utils

import scala.collection.mutable.{Map => MuMap}

object WordList {
  private val mini_lists = Map("de" -> Array("der", "die", "und", "in", "den", "von", "zu", "das", "mit", "sich", "des",
    "auf", "fuer", "ist"),
    "en" -> Array("the", "of", "to", "and", "a", "in", "for", "is", "that", "on", "with", "be", "was", "by"),
    "fr" -> Array("de", "la", "le", "et", "les", "des", "en", "un", "du", "une", "que", "est", "pour", "qui", "dans"),
    "it" -> Array("non", "di", "che", "e", "la", "li", "un", "a", "per", "in", "una", "mi", "sono", "ho", "ma", "lo"),
    "es" -> Array("que", "de", "no", "a", "la", "el", "es", "y", "en", "lo", "un", "por", "que"),
    "sk" -> Array("to", "sa", "je", "si", "a", "som", "na", "ze", "co", "nie"),
    "fi" -> Array("olla", "ja", "ei", "se", "etta", "joka", "vuosi", "han", "myos", "saada"))

  /**
   * Holds one instance per lower-cased code, so "EN" and "en" share a single lazily loaded list.
   */
  private val cache: MuMap[String, WordList] = MuMap()

  def getWordList(language: String): WordList = {
    val lang = language.toLowerCase
    if (! cache.contains(lang)) cache(lang) = new WordList(lang)
    cache(lang)
  }
}

class WordList(val language: String) {

  // Retrieve the words out of a embedded text list if available,
  // falling back to a small built-in list otherwise.
  // All words are lower-cased and normalized.

  import WordList._

  lazy val wordList: Array[String] = retrieveWordList()

  /**
   * This is zero for an empty list, which trims every mask to "" in findWords, so nothing matches.
   */
  lazy val maxWordLen = if (wordList.isEmpty) 0 else wordList.map(_.length).reduceLeft(_ max _)

  protected def retrieveWordList(): Array[String] = {
    val resStream = getClass.getClassLoader.getResourceAsStream("META-INF/text/top10000" + language + ".txt")
    if (resStream == null) {
      // The built-in arrays skip the length and dot filter below, so one-letter words like "a"
      // stay; an unknown language gets an empty array.
      return mini_lists.getOrElse(language, Array[String]())
    }
    val source = scala.io.Source.fromInputStream(resStream)(scala.io.Codec.UTF8)
    val result = try source.getLines().
      filter(line => (line != "" && !line.startsWith("#") && !line.startsWith("%"))).
      map(normalizeLine).toArray finally source.close()
    // This runs after normalizing, so it drops one-letter entries and any entry containing a dot.
    result.filter(x => x.length > 1 && !x.contains("."))
  }

  protected def normalizeLine(line: String): String = {
    val idx = line.indexWhere(_.isWhitespace)
    // The check idx > 0 keeps the whole line when it starts with whitespace; "haus 123" gives
    // "haus".
    val result = (if (idx > 0) line.take(idx) else line).toLowerCase
    if (language == "de")
      return result.replace("\ufffd", "ae").replace("\ufffd", "oe").replace("\ufffd", "ue").replace("\ufffd", "ss")
    result.replace("\ufffd", "a").replace("\ufffd", "o").replace("\ufffd", "u").replace("\ufffd", "a").replace("\ufffd", "e").replace("\ufffd", "e").
      replace("\ufffd", "e").replace("\ufffd", "n").replace("\ufffd", "i").replace("\ufffd", "i").replace("\ufffd", "i").replace("\ufffd", "o").
      replace("\ufffd", "u").replace("\ufffd", "c").replace("\ufffd", "o").replace("\ufffd", "a").replace("\ufffd", "ae").replace("'", "")
  }

  /**
   * A word may be shorter than the mask but never longer, and it must be at least minLength long.
   */
  protected def fitMask(mask: String, str: String, minLength: Int): Boolean =
    if (mask.length >= str.length && str.length >= minLength) {
      // A blank in the mask matches any character
      for (i <- 0 until str.length)
        if (mask(i) != ' ' && mask(i) != str(i))
          return false
      true
    } else
      false

  def findWords(maskString: String): Array[String] = {
    val mask = maskString.take(maxWordLen).replace('?', ' ').replace('*', ' ').replace('.', ' ').replace('_', ' ')
    // Leading blanks set a minimum length: "??t" becomes "  t" with minLength 3, so "cat" fits and
    // "at" does not.
    val minLength = mask.prefixLength(_ == ' ') + 1
    // The toSet step removes duplicates, such as the repeated "que", and does not keep the result
    // order.
    wordList.filter(w => fitMask(mask, w, minLength)).toSet.toArray
  }
}
