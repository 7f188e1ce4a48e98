package dalririx.core

import java.awt.Color
import java.io.{File, FileOutputStream, OutputStreamWriter}

import scala.io.{Codec, Source}
import dalririx.gui.SyntaxPreferences
import dalririx.utils.{Colors, ConfigDict, ConfigParser, SysInfo}

/**
 * The user's settings. `main` reads them from the preferences file with `ConfigParser`;
 * `update` and `setAsColor` write the file back. Until then they hold no values, so every
 * lookup gives its default and nothing is written.
 */
object Preferences extends ConfigDict {

  private val values = collection.mutable.Map[String, String]()

  private var file: File = null

  /**
   * Reads the preferences file, e.g. "~/.dalririx/preferences.txt"; a missing file gives no values.
   */
  private[core] def load(f: File = new File(SysInfo.getWritableDirectory(".dalririx"), "preferences.txt")) {
    file = f
    values.clear()
    if (f.exists) {
      val source = Source.fromFile(f)(Codec.UTF8)
      try {
        val reader = new ConfigParser(source.getLines())
        reader.configDict = this
        reader.processFile
      } finally source.close()
    }
  }

  /**
   * Every value is written as a quoted string in which a quote is doubled: `name = 'it''s'`.
   */
  private def save(): Unit = synchronized {
    if (file != null) try {
      val writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")
      for ((name, value) <- values.toSeq.sorted)
        writer.write("%s = '%s'\n".format(name, value.replace("'", "''")))
      writer.close()
    } catch {
      case t: Throwable => if (isDebugMode) println("[Preferences] " + t)
    }
  }

  /**
   * The key is the text before '|', lower case as `ConfigParser` reads it.
   */
  private def key(name: String) = name.takeWhile(_ != '|').trim.toLowerCase

  /**
   * "fontsize|12" gives the stored value of "fontsize", or "12" where there is none; a name
   * without '|' defaults to "".
   */
  def apply(name: String): String =
    values.getOrElse(key(name), name.dropWhile(_ != '|').drop(1))

  def isDefined(name: String): Boolean = values.contains(key(name))

  /**
   * "true" in any case is true; "autobackup|true" is true while nothing is stored.
   */
  def isTrue(name: String): Boolean = apply(name).trim.equalsIgnoreCase("true")

  def update(name: String, value: String): Unit = synchronized {
    values(key(name)) = value
    save()
  }

  /**
   * ConfigParser's arithmetic gives numbers such as "14.0", which read as 14.
   */
  def asInt(name: String, default: Int): Int =
    try apply(name).trim.toDouble.toInt catch { case _: NumberFormatException => default }

  /**
   * A colour name or "#RRGGBB". Without '|' the default of a `syntax.*`, `gutter.*` or `output.*`
   * colour is the one in `SyntaxPreferences.defaultColors`; an unreadable value gives the default.
   */
  def asColor(name: String): Color = {
    val default = if (name.contains("|")) name.dropWhile(_ != '|').drop(1)
      else SyntaxPreferences.defaultColors.getOrElse(key(name), "black")
    Option(readColor(values.getOrElse(key(name), default))).getOrElse(readColor(default))
  }

  private def readColor(text: String): Color =
    try Colors.getColor(text.trim) catch { case _: Throwable => null }

  def setAsColor(name: String, c: Color): Unit = update(name, Colors.colorToString(c))

  /**
   * The developer's debug mode ("debugmode = true"): the program prints what it does.
   */
  def isDebugMode(): Boolean = isTrue("debugmode|false")

  /**
   * The "language" preference, or the system's language where it is empty.
   */
  def languageAbbrev(): String = {
    val lang = apply("language").trim
    if (lang != "") lang else SysInfo.language
  }

  override def defineSimpleValue(lineNum: Int, name: String, value: String) {
    defineComplexValue(name, value)
  }

  override def defineComplexValue(name: String, value: String) {
    values(name) = value
  }

  override def appendValue(name: String, value: String) {
    values(name) = apply(name) + value
  }

  /**
   * A bare word in the file stands for itself unless it names a value: "language = de".
   */
  override def getValue(name: String): String = values.getOrElse(name, name)
}
