package dalririx.jython

import java.awt.Color
import java.io.{ByteArrayInputStream, File, Writer}
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.StandardCharsets.{ISO_8859_1, UTF_8}
import javax.swing.text.{SimpleAttributeSet, StyleConstants}

import scala.collection.mutable.ArrayBuffer
import scala.swing.{Dialog, Swing, TextPane}

import org.python.core._
import org.python.util.PythonInterpreter

import dalririx.core.{DalriRix, Preferences}
import dalririx.gui.{SyntaxScrollPane, UITexts}
import dalririx.gui.debugger.DebugViewPanel
import dalririx.recorder.Recorder
import dalririx.utils.Downloader

object JythonInterpreter {

  @volatile private var _running = false

  /**
   * True while a program runs (an `Animator` starts only then).
   */
  def running: Boolean = _running

  private val stopFunctions = ArrayBuffer[() => Unit]()

  /**
   * `f` is called once at the next Stop. Returns `f`, so that it can be removed again.
   */
  def addStopFunction(f: () => Unit): () => Unit = stopFunctions.synchronized {
    stopFunctions += f
    f
  }

  def removeStopFunction(f: () => Unit): Unit = stopFunctions.synchronized { stopFunctions -= f }

  /**
   * The list is emptied before the calls, so a function that removes itself (`Animator.stop`) is
   * called once and changes nothing here.
   */
  private def callStopFunctions() {
    val functions = stopFunctions.synchronized {
      val result = stopFunctions.toList
      stopFunctions.clear()
      result
    }
    for (f <- functions) try f() catch {
      case t: Throwable => if (Preferences.isDebugMode) println("[JythonInterpreter] " + t)
    }
  }

  private val ownNames = Set("__builtins__", "__package__", "__name__", "__doc__")

  /**
   * False for the names that the interpreter itself puts into the namespace.
   */
  def showNameInDebugger(name: String): Boolean = !ownNames.contains(name)
}

/**
 * The session's Python interpreter: runs the programs on a thread of their own, writes their
 * output and errors into `output` and stops, steps and debugs them.
 */
class JythonInterpreter(output: TextPane) {
  import JythonInterpreter._

  val interpreter = new PythonInterpreter(new PyDictionary())

  // The interpreter shares Jython's default system state, so output of other threads (an
  // Animator's ticks) lands here, too.
  interpreter.setOut(new OutputWriter("output.textcolor|#003399"))
  interpreter.setErr(new OutputWriter("output.errorcolor|red"))
  interpreter.getSystemState.path.append(Py.newString(new File("Lib").getAbsolutePath))
  interpreter.getSystemState.getBuiltins.__setitem__("raw_input", new InputFunction("raw_input", false))
  interpreter.getSystemState.getBuiltins.__setitem__("input", new InputFunction("input", true))

  @volatile private var runThread: Thread = null

  @volatile private var tracer: Tracer = null

  /**
   * The value of a name in the namespace, null when undefined.
   */
  def get(name: String): PyObject = interpreter.get(name)

  /**
   * Runs `program` under `name` on a new thread; a running program is stopped first. In debug
   * mode it stops before the first line and at the breakpoints of `scroll`.
   */
  def run(name: String, program: String, scroll: SyntaxScrollPane = null, debug: Boolean = false): Unit = {
    stop()
    // A new run starts unlocked (a stopped program may have left the lock set), on an empty view.
    DebugViewPanel.lockUpdate = false
    Swing.onEDT {
      output.text = ""
      if (DalriRix.debugView != null) DalriRix.debugView.clear()
    }
    Recorder.sendProgram(name, program)
    val newTracer = new Tracer(name, scroll, debug)
    val thread = new Thread(new Runnable {
      def run() {
        try execute(name, program, newTracer)
        finally {
          UserFunctions.addFunctions(interpreter.getLocals.asInstanceOf[PyDictionary], name, program)
          if (debug) Swing.onEDT {
            if (scroll != null) scroll.setTrackingLine(-1)
            if (DalriRix.debugView != null) DalriRix.debugView.update(null)
          }
          if (runThread eq Thread.currentThread) _running = false
        }
      }
    })
    tracer = newTracer
    runThread = thread
    _running = true
    thread.start()
  }

  /**
   * Ends the running program at its next line (a sleep or wait is interrupted) and calls the stop
   * functions, also when no program runs (an Animator outlives its program).
   */
  def stop(): Unit = {
    val thread = runThread
    if (thread != null && thread.isAlive) {
      tracer.stop()
      thread.interrupt()
      Recorder.sendExecutionStopped()
    }
    callStopFunctions()
  }

  def step(): Unit = if (tracer != null) tracer.proceed(true)

  def resume(): Unit = if (tracer != null) tracer.proceed(false)

  private def execute(name: String, program: String, tracer: Tracer) {
    // From the program's UTF-8 bytes, as Jython reads a file, so that a coding line is accepted.
    val flags = new CompilerFlags
    flags.encoding = "utf-8"
    val code = try Py.compile_flags(new ByteArrayInputStream(program.getBytes(UTF_8)), name, CompileMode.exec, flags) catch {
      case e: PySyntaxError =>
        syntaxError(name, program, e)
        return
      case e: PyException =>
        // Any other failure to compile (a program too large or too deeply nested) has no line.
        showError(0, String.valueOf(e.value))
        Recorder.sendSyntaxError(name, program, 0, String.valueOf(e.value))
        return
    }
    Py.getThreadState.tracefunc = tracer
    Recorder.sendExecutionStarted()
    try {
      try interpreter.exec(code) catch {
        // A module that the module server holds is downloaded into Lib/ and the program runs
        // again, once.
        case e: PyException if !tracer.stopped && missingModule(e).exists(Downloader.downloadModule) =>
          Swing.onEDT { output.text = "" }
          interpreter.exec(code)
      }
    } catch {
      case _: Throwable if tracer.stopped =>
      case e: PyException if Py.matchException(e, Py.SystemExit) =>
      case e: PyException => runtimeError(name, e)
    }
  }

  /**
   * "No module named abc.xy" gives "abc" where the module server lists it.
   */
  private def missingModule(e: PyException): Option[String] =
    if (!Py.matchException(e, Py.ImportError)) None
    else "No module named (\\w+)".r.findFirstMatchIn(e.value.toString).map(_.group(1)).filter(Downloader.hasModule)

  private def syntaxError(name: String, program: String, e: PySyntaxError) {
    e.normalize()
    val line = e.value.__getattr__("lineno").asInt
    val col = e.value.__getattr__("offset").asInt
    val msg = e.value.__getattr__("msg").toString
    showError(line, "SyntaxError: " + msg)
    // The position counts the characters before the error, each line with its '\n'.
    val pos = program.split("\n", -1).take(line - 1).map(_.length + 1).sum + col
    Recorder.sendSyntaxError(name, program, pos, msg)
  }

  private def runtimeError(name: String, e: PyException) {
    val line = errorLine(name, e.traceback)
    val msg = Py.formatException(e.`type`, e.value).trim
    showError(line, msg)
    Recorder.sendError(name, line, 0, msg)
  }

  /**
   * The line of the innermost traceback entry in the program's own code, -1 without one.
   */
  private def errorLine(name: String, tb: PyObject): Int = tb match {
    case t: PyTraceback =>
      val inner = errorLine(name, t.tb_next)
      if (inner < 0 && t.tb_frame.f_code.co_filename == name) t.tb_lineno else inner
    case _ => -1
  }

  private def showError(line: Int, msg: String) {
    val text = if (line > 0) UITexts("output.errorline|Line %d: %s").format(line, msg) else msg
    printText(text + "\n", Preferences.asColor("output.errorcolor|red"))
  }

  /**
   * Appends to the output pane on the Swing thread.
   */
  private def printText(text: String, color: Color, background: Color = null) = Swing.onEDT {
    val attributes = new SimpleAttributeSet
    StyleConstants.setForeground(attributes, color)
    if (background != null) StyleConstants.setBackground(attributes, background)
    val doc = output.peer.getStyledDocument
    doc.insertString(doc.getLength, text, attributes)
    output.peer.setCaretPosition(doc.getLength)
  }

  /**
   * sys.stdout and sys.stderr: the colour is read at each write, so new preferences apply at once.
   */
  private class OutputWriter(colorKey: String) extends Writer {
    def write(buffer: Array[Char], offset: Int, length: Int) =
      printText(decoded(new String(buffer, offset, length)), Preferences.asColor(colorKey))
    def flush() {}
    def close() {}
  }

  /**
   * A str literal of the program holds its text's UTF-8 bytes (as chars below 256): they show as
   * that text, as on a UTF-8 console. Other text stays as it is.
   */
  private def decoded(text: String): String =
    if (text.exists(_ > '\u00ff')) text
    else try UTF_8.newDecoder.decode(ByteBuffer.wrap(text.getBytes(ISO_8859_1))).toString catch {
      case _: CharacterCodingException => text
    }

  /**
   * raw_input() and input() ask in a dialog and echo the answer on the `output.input` background;
   * input() evaluates it. Cancel ends the program.
   */
  private class InputFunction(name: String, evaluate: Boolean) extends PyBuiltinFunctionNarrow(name, 0, 1, null) {
    override def __call__(): PyObject = __call__(Py.EmptyString)
    override def __call__(prompt: PyObject): PyObject = {
      var answer: Option[String] = None
      Swing.onEDTWait { answer = Dialog.showInput(DalriRix.mainWindow, decoded(prompt.toString), initial = "") }
      if (answer.isEmpty) {
        stop()
        throw Py.KeyboardInterrupt("stopped")
      }
      printText(answer.get + "\n", Preferences.asColor("output.textcolor|#003399"), Preferences.asColor("output.input|#FFFFAA"))
      val text = Py.newStringOrUnicode(answer.get)
      if (evaluate) __builtin__.eval(text) else text
    }
  }

  /**
   * Traces one run on its thread. Stop ends it at its next line event. In debug mode it stops
   * before the first line of the program's own code (its file name is the run's name), after
   * each step and at the breakpoints, never inside library code.
   */
  private class Tracer(name: String, scroll: SyntaxScrollPane, debug: Boolean) extends TraceFunction {

    @volatile var stopped = false

    @volatile private var stepping = true

    private var paused = false

    def traceCall(frame: PyFrame): TraceFunction = this

    def traceException(frame: PyFrame, e: PyException): TraceFunction = this

    def traceLine(frame: PyFrame, line: Int): TraceFunction = {
      if (stopped) throw Py.KeyboardInterrupt("stopped")
      if (debug && frame.f_code.co_filename == name &&
          (stepping || scroll != null && scroll.getBreakpoints.contains(line - 1)))
        pause(frame, line, null)
      this
    }

    /**
     * While stepping, a function of the program stops once more as it returns, its value shown in
     * the caller's frame
     * (not the module, nor a class body, which returns its own namespace).
     */
    def traceReturn(frame: PyFrame, retValue: PyObject): TraceFunction = {
      if (debug && stepping && !stopped && frame.f_back != null && (retValue ne frame.f_locals) &&
          frame.f_code.co_filename == name)
        pause(frame, frame.f_lineno, retValue)
      this
    }

    /**
     * Marked paused before the view shows the stop, so that a Step right after it counts.
     */
    private def pause(frame: PyFrame, line: Int, retValue: PyObject) {
      synchronized { paused = true }
      Swing.onEDTWait {
        val view = DalriRix.debugView
        if (view != null) if (retValue == null) view.update(frame) else view.update(frame.f_back, retValue)
        if (scroll != null) scroll.setTrackingLine(line - 1)
      }
      synchronized { while (paused && !stopped) wait() }
      if (stopped) throw Py.KeyboardInterrupt("stopped")
    }

    def proceed(step: Boolean) = synchronized {
      stepping = step
      paused = false
      notifyAll()
    }

    def stop() = synchronized {
      stopped = true
      notifyAll()
    }
  }
}
