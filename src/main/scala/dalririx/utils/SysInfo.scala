package dalririx.utils

import java.awt.Toolkit
import java.io.{File, InputStream}
import java.util.Locale

/**
 * Facts about the system and the program's own jar. Paths whose names end in "N" carry a trailing
 * separator, so a file name can be appended directly, e.g. tempPathN + "x.txt".
 */
object SysInfo {

  val os: String = System.getProperty("os.name")

  /**
   * "windows", "mac" or "unix".
   */
  val osType: String =
    if (os.toLowerCase.startsWith("windows")) "windows"
    else if (os.toLowerCase.startsWith("mac")) "mac"
    else "unix"

  /**
   * The two-letter code of the system's language, e.g. "en" or "de".
   */
  def language: String = Locale.getDefault.getLanguage

  val userName: String = System.getProperty("user.name")

  val lineSeparator: String = System.lineSeparator

  private def withSeparator(path: String) =
    if (path.endsWith(File.separator)) path else path + File.separator

  lazy val tempPathN: String = withSeparator(System.getProperty("java.io.tmpdir"))

  lazy val workPathN: String = withSeparator(System.getProperty("user.dir"))

  lazy val userPathN: String = withSeparator(System.getProperty("user.home"))

  private lazy val codeLocation = getClass.getProtectionDomain.getCodeSource.getLocation

  /**
   * The path of the jar (or of the classes folder) as its URL gives it, escapes not decoded.
   */
  lazy val originalJarPath: String = codeLocation.getPath

  private lazy val jarFile = new File(codeLocation.toURI)

  /**
   * The folder that holds the jar; when run from a classes folder, that folder.
   */
  lazy val jarPath: String =
    if (jarFile.isDirectory) jarFile.getAbsolutePath else jarFile.getAbsoluteFile.getParent

  lazy val jarPathN: String = withSeparator(jarPath)

  /**
   * The jar's file name without ".jar", e.g. "dalririx".
   */
  lazy val jarNameBody: String = {
    val name = jarFile.getName
    if (name.toLowerCase.endsWith(".jar")) name.dropRight(4) else name
  }

  def screenWidth: Int = Toolkit.getDefaultToolkit.getScreenSize.width

  def screenHeight: Int = Toolkit.getDefaultToolkit.getScreenSize.height

  /**
   * The folder of that name in the user's home, made if it is missing; returns its absolute path.
   */
  def getWritableDirectory(name: String): String = {
    val dir = new File(System.getProperty("user.home"), name)
    if (!dir.exists) dir.mkdirs()
    dir.getAbsolutePath
  }

  /**
   * The resource path within the jar for a name such as "/examples\\a.py" ("examples/a.py"), or
   * None when the jar holds no such resource.
   */
  def getJarResourceName(name: String): Option[String] =
    if (name == null || name == "") None
    else {
      val resname = name.replace('\\', '/').dropWhile(_ == '/')
      if (getClass.getClassLoader.getResource(resname) != null) Some(resname) else None
    }

  /**
   * Null when the jar holds no such resource.
   */
  def getJarResourceAsStream(name: String): InputStream =
    getJarResourceName(name).map(getClass.getClassLoader.getResourceAsStream(_)).orNull
}
