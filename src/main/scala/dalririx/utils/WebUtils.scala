package dalririx.utils

import java.net.{HttpURLConnection, URL}

import dalririx.core.Preferences

import scala.io.{Codec, Source}

object WebUtils {

  /**
   * The text of host + path, e.g. ("downloads.example", "/modules/directory.txt"). A host with
   * "://" is used as it is, a bare host gets "https://". None on any failure, also for any
   * answer but 200.
   */
  def downloadTextFile(host: String, path: String): Option[String] = try {
    val url = new URL((if (host.contains("://")) host else "https://" + host) + path)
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
