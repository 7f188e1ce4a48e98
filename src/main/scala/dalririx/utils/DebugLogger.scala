/*
 * Logs debug messages to DALRIRIX.LOG and standard output, but only when the beta version string
 * ends in '*' or debug mode is on. The log file is opened lazily on first write, and its header
 * records the jar location. print catches any error and prints it instead of throwing, and
 * printStacktrace logs the top five frames of the current stack.
 */
package dalririx.utils

import java.io.{FileOutputStream, OutputStreamWriter}

import dalririx.core.{Preferences, DalriRix}

object DebugLogger {

  lazy val loggingActive: Boolean =
    DalriRix.betaVersion.endsWith("*") || Preferences.isDebugMode

  lazy val outputFile: OutputStreamWriter = {
    if (loggingActive) {
      val result = new OutputStreamWriter(new FileOutputStream("DALRIRIX.LOG"), "UTF-8")
      val codeLocation = getClass.getProtectionDomain.getCodeSource.getLocation
      result.write("JarPath %s\r\n".format(codeLocation.toString))
      result.write("JarPath(Host) %s\r\n".format(codeLocation.toURI.getHost))
      result.write("JarPath(Full) %s\r\n".format(codeLocation.toURI.toString))
      result.write("JarPath(Path) %s\r\n".format(SysInfo.originalJarPath))
      result
    } else null
  }

  def print(args: AnyRef*) = try {
    if (loggingActive) {
      val s = args.map(a => if (a == null) "null" else a.toString).mkString(" ")
      // The timestamp is epoch milliseconds modulo 1000000, written in uppercase hex, so it wraps
      // every 1000 seconds.
      val t = java.lang.Integer.toHexString((System.currentTimeMillis % 1000000).toInt)
      val w = "[%s] %s (%d)\r\n  %s\r\n".format(t.toUpperCase, Thread.currentThread.getName, Thread.activeCount, s)
      outputFile.write(w)
      outputFile.flush()
      Predef.println(w)
    }
  } catch {
    case th: Throwable =>
      Predef.println(th)
  }

  def printStacktrace(): Unit = try {
    print(Thread.currentThread.getStackTrace.take(5).mkString("\n"))
  } catch {
    case th: Throwable =>
  }

}
