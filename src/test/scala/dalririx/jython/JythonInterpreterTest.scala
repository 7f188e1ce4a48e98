/*
 * Runs Python programs through JythonInterpreter into a Swing TextPane and checks the printed text
 * and its colours, stopping, module downloads from a local HTTP server, and debugging. run starts
 * a program and waitWhileRunning polls the running flag, then flushes the event thread, so the
 * pane's text is complete before it is read.
 */
package dalririx.jython

import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import javax.swing.text.StyleConstants

import scala.collection.mutable
import scala.swing.{Swing, TextPane}

import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import org.junit.Assert._
import org.junit.Test
import org.python.core.{PyFrame, PyObject}

import dalririx.core.{DalriRix, Preferences}
import dalririx.gui.{SyntaxScrollPane, SyntaxTextArea}
import dalririx.gui.debugger.DebugViewPanel
import dalririx.utils.Downloader

class JythonInterpreterTest {

  val output = new TextPane
  val jython = new JythonInterpreter(output)

  /** Runs `program` to its end and gives the output pane's text. */
  def run(program: String): String = {
    jython.run("prog.py", program)
    waitWhileRunning()
    output.text
  }

  def waitWhileRunning() {
    val end = System.currentTimeMillis + 10000
    // Stops waiting after 10 seconds without failing; the asserts that follow see whatever output
    // is there.
    while (JythonInterpreter.running && System.currentTimeMillis < end) Thread.sleep(20)
    // An empty task awaited on the event thread: every update posted before it has run when it
    // returns.
    Swing.onEDTWait {}
  }

  /**
   * Foreground colour of the character at pos in the pane's styled document.
   */
  def colorAt(pos: Int) = StyleConstants.getForeground(output.peer.getStyledDocument.getCharacterElement(pos).getAttributes)

  @Test def printsAndShowsTheErrorLine(): Unit = {
    val text = run("print 'one'\nprint 'two'\nx = 1 / 0\n")
    // The error names its line from 1 and follows the output in the error colour rather than the
    // text colour.
    assertEquals("one\ntwo\nLine 3: ZeroDivisionError: integer division or modulo by zero\n", text)
    assertEquals(Preferences.asColor("output.textcolor|#003399"), colorAt(0))
    assertEquals(Preferences.asColor("output.errorcolor|red"), colorAt(text.indexOf("Line")))
    assertEquals("Line 2: SyntaxError: ", run("print 1\nx = = 3\n").take(21))
  }

  @Test def aCodingLineIsAccepted(): Unit =
    assertEquals("Gr\u00fc\u00dfe\nGr\u00fc\u00dfe\n",
      run("# -*- coding: utf-8 -*-\nprint u'Gr\u00fc\u00dfe'\ns = 'Gr\u00fc\u00dfe'\nprint s\n"))

  @Test def aNewRunStartsUnlockedOnAnEmptyDebugView(): Unit = {
    val view = new DebugViewPanel
    DalriRix.debugView = view
    try {
      // Puts an element on the view and locks it, so the run must both unlock and empty the view.
      view.getObjectElement(jython.interpreter.eval("[1]"))
      DebugViewPanel.lockUpdate = true
      run("x = 1\n")
      assertFalse(DebugViewPanel.lockUpdate)
      assertTrue(view.objectList.isEmpty)
    } finally DalriRix.debugView = null
  }

  @Test def stopEndsALoopAndCallsTheStopFunctionsOnce(): Unit = {
    var calls = 0
    JythonInterpreter.addStopFunction(() => calls += 1)
    jython.run("loop.py", "while True:\n  try:\n    x = 1\n  except:\n    pass\n")
    Thread.sleep(300)
    assertTrue(JythonInterpreter.running)
    jython.stop()
    waitWhileRunning()
    // A second stop after the end must not call the stop functions again.
    jython.stop()
    assertFalse(JythonInterpreter.running)
    assertEquals(1, calls)
    assertEquals("", output.text)
  }

  @Test def downloadsOnlyAListedModule(): Unit = {
    val requests = mutable.ArrayBuffer[String]()
    val server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/modules/", new HttpHandler {
      def handle(exchange: HttpExchange) {
        requests += exchange.getRequestURI.getPath
        // The module server's directory lists a single module.
        val body = (if (exchange.getRequestURI.getPath.endsWith("directory.txt")) "dlmodule.py\n" else "VALUE = 42\n").getBytes
        exchange.sendResponseHeaders(200, body.length)
        exchange.getResponseBody.write(body)
        exchange.close()
      }
    })
    server.start()
    // The path is relative to the working directory; the finally removes the module, its compiled
    // class and the directory when that is left empty.
    val file = new File("Lib/dlmodule.py")
    try {
      Preferences("downloader.server1") = "http://127.0.0.1:%d".format(server.getAddress.getPort)
      // Downloader reads the directory from the server set in downloader.server1; the loop waits
      // until dlmodule is listed.
      Downloader.initialize()
      val end = System.currentTimeMillis + 10000
      while (!Downloader.hasModule("dlmodule") && System.currentTimeMillis < end) Thread.sleep(20)
      assertEquals("ImportError: No module named unlisted", run("import unlisted\n").drop(8).trim)
      assertEquals(Seq("/modules/directory.txt"), requests)
      assertEquals("42\n", run("import dlmodule\nprint dlmodule.VALUE\n"))
      assertEquals(Seq("/modules/directory.txt", "/modules/dlmodule.py"), requests)
      assertTrue(file.exists)
    } finally {
      server.stop(0)
      // the module and its compiled class; Lib/ too where it is empty
      for (f <- file.getParentFile.listFiles if f.getName.startsWith("dlmodule")) f.delete()
      file.getParentFile.delete()
    }
  }

  @Test def debugStopsAtTheStartABreakpointAStepAndAReturn(): Unit = {
    val arrows = new LinkedBlockingQueue[Integer]()
    def arrow(): Any = arrows.poll(10, SECONDS)
    val frames = mutable.ArrayBuffer[String]()
    val scroll = new SyntaxScrollPane(new SyntaxTextArea) {
      override def getBreakpoints = Array(2)
      override def setTrackingLine(lineNum: Int) = { arrows.put(lineNum); true }
    }
    DalriRix.debugView = new DebugViewPanel {
      override def update(frame: PyFrame) =
        frames += (if (frame == null) "end" else frame.f_code.co_name + ":" + frame.f_lineno)
      override def update(frame: PyFrame, retValue: PyObject) = frames += "return " + retValue
    }
    try {
      jython.run("debug.py", "def f(a):\n    b = a + 1\n    return b\nx = 1\ny = f(x)\nprint y\n", scroll, debug = true)
      assertEquals(0, arrow())
      jython.resume()
      assertEquals(2, arrow())
      jython.step()
      assertEquals(2, arrow())
      jython.step()
      assertEquals(5, arrow())
      assertEquals("", output.text)
      jython.resume()
      // -1 clears the arrow once the program ends.
      assertEquals(-1, arrow())
      waitWhileRunning()
      assertEquals("2\n", output.text)
      assertEquals(Seq("<module>:1", "f:3", "return 2", "<module>:6", "end"), frames)
    } finally DalriRix.debugView = null
  }
}
