/*
 * Checks WebUtils.downloadTextFile against a local HTTP server from the JDK. The body of a served
 * path comes back as Some text, while a missing path, a closed port or a host that does not
 * resolve gives None.
 */
package dalririx.utils

import java.net.{InetSocketAddress, ServerSocket}

import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import org.junit.Assert._
import org.junit.Test

class WebUtilsTest {

  @Test def textOfAnUrlHost(): Unit = {
    // Port 0 lets the system pick a free port, which is read back through getAddress.
    val server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/modules/directory.txt", new HttpHandler {
      def handle(ex: HttpExchange) {
        val body = "a.py\nb.py\n".getBytes("UTF-8")
        // The body's byte count is sent as its length before it is written. A path with no context
        // gets the server's own 404.
        ex.sendResponseHeaders(200, body.length); ex.getResponseBody.write(body); ex.close()
      }
    })
    server.start()
    try {
      val host = "http://127.0.0.1:%d".format(server.getAddress.getPort)
      assertEquals(Some("a.py\nb.py\n"), WebUtils.downloadTextFile(host, "/modules/directory.txt"))
      assertEquals(None, WebUtils.downloadTextFile(host, "/modules/missing.txt"))
    } finally server.stop(0)
  }

  @Test def noneWhenNothingAnswers(): Unit = {
    // Binding port 0 and then closing the socket leaves a port that is very likely free, so
    // connecting to it is refused.
    val socket = new ServerSocket(0)
    val port = socket.getLocalPort
    socket.close()
    assertEquals(None, WebUtils.downloadTextFile("http://127.0.0.1:" + port, "/x.txt"))
    // The .invalid top-level domain is reserved and never resolves.
    assertEquals(None, WebUtils.downloadTextFile("https://no-such-host.invalid", "/x.txt"))
  }
}
