/*
 * Holds a mutable table of user-interface strings keyed by normalized names, seeded with a few
 * keyboard-shortcut texts, and answers lookups from it, falling back to Preferences and then to a
 * default written after '|' in the key. Text files named uitexts_<lang>.txt are searched on disk,
 * beside the jar and under a list of classpath prefixes. They are parsed by ConfigParser, which is
 * given this object as its dictionary so entries arrive through the define and append overrides.
 * Later loads overwrite earlier keys, so loadAll applies the language file before any user-chosen
 * uifile.
 */
package dalririx.gui

import java.io.{File, InputStream}

import scala.io.{Codec, Source}
import scala.collection.mutable.ArrayBuffer
import dalririx.core.Preferences
import dalririx.utils._

object UITexts extends ConfigDict {

  private val _uiTexts = collection.mutable.Map[String, String]("save.shortcut"->"command S",
                                                                        "cut.shortcut"->"command X",
                                                                        "copy.shortcut"->"command C",
                                                                        "paste.shortcut"->"command V",
                                                                        "help.shortcut"->"F1")

  private var _res_path = List[String]("META-INF/text/")

  private val _language_list = Array(("fr", "Français"), ("it", "Italiano"), ("es", "Espagñol"), ("nl", "Nederlands"), ("el", "Greek"),
    ("lt", "Lithuanian"), ("fi", "Finish"), ("pl", "Polski"), ("pt", "Português"), ("sk", "Slovak"), ("zh", "Chinese"),
    ("jp", "Japanese"), ("ru", "Russian"), ("sw", "Swahili"), ("sv", "Swedish"), ("nb", "Norwegian"))

  def get(name: String): String = {
    // The key part is lowercased and stripped of spaces and '&', e.g. "Save &File|Save it" looks
    // up "savefile" and defaults to "Save it"; without '|' the raw name is the default.
    val _name = name.takeWhile(_ != '|').toLowerCase.filter(_ != ' ').filter(_ != '&')
    val _default = if (name.contains("|")) name.dropWhile(_ != '|').drop(1) else name
    // A ';'-separated key tries each alternative in order, and this branch never consults
    // Preferences.
    if (_name.contains(";")) {
      for (nm <- _name.split(";")) {
        if (_uiTexts.contains(nm)) return _uiTexts(nm)
      }
      _default
    }
    else {
      if (_uiTexts.contains(_name)) _uiTexts(_name)
      else if (Preferences.isDefined(_name)) Preferences(_name)
      else _default
    }
  }

  def apply(name: String): String = get(name)

  /**
   * Checks only the local table, not Preferences, and treats a ';' list as one literal key.
   */
  def isDefined(name: String) = {
    val _name = name.takeWhile(_ != '|').toLowerCase.filter(_ != ' ').filter(_ != '&')
    _uiTexts.contains(_name)
  }

  def addResourcePath(newpath: String) {

    var p = newpath
    // At most one "/" is appended; an empty path stays empty and is then ignored by the check
    // below.
    while ((!p.isEmpty) && (!p.endsWith("/")))
      p += "/"

    if (p.endsWith("/")) {
      if (!_res_path.contains(p))
        // Prepending makes the newest path searched first, so it can override earlier ones.
        _res_path ::= p;
    }
  }

  /**
   * Returns the stream from the first prefix that resolves, or null once the list is exhausted.
   */
  private def _findResource(name: String, paths: List[String]): InputStream = {
    paths match {
      case Nil => null
      case head :: tail =>
        val resStream = getClass.getClassLoader.getResourceAsStream(head + name)
        if (resStream != null) resStream else _findResource(name, tail)
    }
  }

  private def _findResourceUrl(name: String, paths: List[String]): java.net.URL = {
    paths match {
      case Nil => null
      case head :: tail =>
        val resURL = getClass.getClassLoader.getResource(head + name)
        if (resURL != null) resURL else _findResourceUrl(name, tail)
    }
  }

  def findResource(name: String): InputStream = {

    // A name containing a separator skips the prefix list and is resolved from the class loader
    // root.
    if (name.contains("/") || name.contains("\\")) {
      getClass.getClassLoader.getResourceAsStream(name)
    }
    else {
      val result = _findResource(name, _res_path)
      // A name without an extension is retried with ".txt" appended.
      if ((result == null) && (!name.contains(".")))
        _findResource(name + ".txt", _res_path)
      else result
    }

  }

  private def _find_language(lang: String): Boolean = {
    _findResourceUrl("uitexts_" + lang + ".txt", _res_path) != null
  }

  def find_languages(): Array[(String, String)] = {
    val result = ArrayBuffer[(String, String)]()
    result += (("en", "English"))
    result += (("de", "Deutsch"))
    for ((lang, name) <- _language_list)
      if (_find_language(lang))
        result += ((lang, name))
    val jarpath = new File(SysInfo.jarPathN)
    // Picks up language files placed beside the jar; drop(8) removes "uitexts_", and only codes
    // listed in _language_list are added.
    for (f <- jarpath.listFiles; n = f.getName)
      if (n.startsWith("uitexts_") && n.endsWith(".txt")) {
        val lang = n.drop(8).takeWhile(_ != '.')
        for ((l, name) <- _language_list)
          if (l == lang) result += ((l, name))
      }
    result.toArray
  }

  private def _load(lines: Iterator[String]) {
    val reader = new dalririx.utils.ConfigParser(lines)
    reader.configDict = this
    reader.processFile()
  }

  private def _loadFromResource(resname: String): Boolean = {

    // The search order is the path relative to the working directory, then the same path under the
    // jar directory, then the classpath search; the first readable hit is loaded and reported as
    // true.
    val f = if (resname.toLowerCase.endsWith(".txt")) new java.io.File(resname) else new java.io.File(resname + ".txt")
    if (f.exists() && f.canRead) {
      val source = Source.fromFile(f)(Codec.UTF8)
      try _load(source.getLines()) finally source.close()
      return true
    }
    else {
      val f2 = new java.io.File(SysInfo.jarPath, f.getPath)
      if (f2.exists() && f2.canRead) {
        val source = Source.fromFile(f2)(Codec.UTF8)
        try _load(source.getLines()) finally source.close()
        return true
      }
    }

    // Otherwise check Java resource
    val resStream = findResource(resname)
    if (resStream == null) return false
    val source = Source.fromInputStream(resStream)(Codec.UTF8)
    try _load(source.getLines()) finally source.close()
    true
  }

  def loadFromResource(language: String = "") {
    // An empty argument means the system language; if no localized file loads, the plain uitexts
    // file is used.
    val lang = if (language != "") language else SysInfo.language
    if (lang != "") {
      if (!_loadFromResource("uitexts_" + lang)) _loadFromResource("uitexts")
    }
    else _loadFromResource("uitexts")
  }

  def loadAll() {
    loadFromResource(Preferences("language"))
    if (Preferences.isDefined("language.uifile"))
      _loadFromResource(Preferences("language.uifile"))
  }

  /**
   * The line number is ignored, so simple and complex values are stored the same way.
   */
  override def defineSimpleValue(lineNum: Int, name: String, value: String) {
    defineComplexValue(name, value)
  }

  override def defineComplexValue(name: String, value: String) {
    _uiTexts(name) = value
  }

  override def appendValue(name: String, value: String) {
    // The name must already be defined, since the map's apply throws for an unknown key.
    _uiTexts(name) = _uiTexts(name) + value
  }

  override def getValue(name: String): String = {
    if (_uiTexts.contains(name)) _uiTexts(name) else Preferences(name)
  }

  /**
   * Returns null for a missing or empty tooltip, so callers can tell that there is no tooltip
   * text.
   */
  def tooltip(name: String): String = {
    if (!isDefined(name + ".tooltip")) {
      null
    } else {
      val result = get(name + ".tooltip")
      if (result == "") null
      else result
    }
  }

}
