package dalririx.utils

import java.net.{HttpURLConnection, URL}

import dalririx.core.Preferences

import scala.io.{Codec, Source}

object WebUtils {

  /**
   * The text of server + path, e.g. ("https://downloads.example", "/modules/directory.txt").
   * None on any failure, also for any answer but 200.
   */
  def downloadTextFile(server: String, path: String): Option[String] = try {
    val url = new URL(server + path)
    val connection = url.openConnection().asInstanceOf[HttpURLConnection]
    connection.setConnectTimeout(5000)
    connection.setReadTimeout(10000)
    if (connection.getResponseCode != 200) None else {
      val source = Source.fromInputStream(connection.getInputStream)(Codec.UTF8)
      try Some(source.mkString) finally source.close()
    }
  } catch {
    case e: Throwable => { if (Preferences.isDebugMode) println(e); None }
  }
}
