// Stand-in for the two servers that can't be had: the feedback server that Recorder posts its records
// to, and the module server that Downloader reads. One small HTTP server, on 127.0.0.1 only.
package dalririx.stubs

import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files

import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}

/**
 * What it answers:
 *  - POST (any path, e.g. /feedback/feedback.php): the body is kept as one file in RECORDS-DIR.
 *  - GET /modules/NAME: the file NAME of MODULES-DIR; /modules/directory.txt lists the modules,
 *    one file name a line.
 * Start: java -cp target/dalririx.jar dalririx.stubs.StandInServer PORT RECORDS-DIR MODULES-DIR
 */
object StandInServer {

  private var count = 0

  def main(args: Array[String]) {
    if (args.length != 3) {
      println("Usage: StandInServer PORT RECORDS-DIR MODULES-DIR")
      sys.exit(1)
    }
    val recordsDir = new File(args(1))
    val modulesDir = new File(args(2))
    recordsDir.mkdirs()
    val server = HttpServer.create(new InetSocketAddress("127.0.0.1", args(0).toInt), 0)
    server.createContext("/", new HttpHandler {
      def handle(exchange: HttpExchange) {
        try {
          if (exchange.getRequestMethod == "POST") keepRecord(exchange, recordsDir)
          else serveModule(exchange, modulesDir)
        } finally exchange.close()
      }
    })
    server.start()
    println("Stand-in server on http://127.0.0.1:%d".format(server.getAddress.getPort))
  }

  private def keepRecord(exchange: HttpExchange, recordsDir: File) {
    val body = exchange.getRequestBody.readAllBytes()
    val file = synchronized {
      count += 1
      new File(recordsDir, "record-%d-%04d.txt".format(System.currentTimeMillis, count))
    }
    Files.write(file.toPath, body)
    reply(exchange, 200, "OK\n".getBytes("UTF-8"))
  }

  private def serveModule(exchange: HttpExchange, modulesDir: File) {
    val path = exchange.getRequestURI.getPath
    val name = path.stripPrefix("/modules/")
    val file = new File(modulesDir, name)
    // Only plain file names inside MODULES-DIR are served.
    if (path.startsWith("/modules/") && name != "" && !name.contains("/") && !name.contains("..") && file.isFile)
      reply(exchange, 200, Files.readAllBytes(file.toPath))
    else
      reply(exchange, 404, "Not found\n".getBytes("UTF-8"))
  }

  private def reply(exchange: HttpExchange, code: Int, body: Array[Byte]) {
    exchange.sendResponseHeaders(code, body.length)
    exchange.getResponseBody.write(body)
  }
}
