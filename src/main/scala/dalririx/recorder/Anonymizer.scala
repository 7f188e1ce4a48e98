package dalririx.recorder

import java.util.regex.{Matcher, Pattern}

import dalririx.utils.SysInfo

/**
 * Takes the user's name and home path out of what the Recorder keeps or sends: the home path
 * becomes "~", the name (as a whole word, any case) "<user>".
 */
object Anonymizer {

  private lazy val home = SysInfo.userPathN.dropRight(1)

  private def removeNameAndHome(text: String): String =
    if (text == null) null else {
      // Error messages may give the home path with '/' where the system uses '\'.
      var result =
        if (home.length < 2) text else text.replace(home, "~").replace(home.replace('\\', '/'), "~")
      val name = SysInfo.userName
      if (name != null && name != "")
        result = Pattern.compile("(?i)(?<!\\w)" + Pattern.quote(name) + "(?!\\w)").matcher(result)
          .replaceAll(Matcher.quoteReplacement("<user>"))
      result
    }

  def anonymize(program: String): String = removeNameAndHome(program)

  /**
   * Errors carry the paths of the files they occurred in, e.g. File "/home/ann/a.py", line 3.
   */
  def anonymizeError(error: String): String = removeNameAndHome(error)
}
