package dalririx.utils

import dalririx.core.DalriRix
import dalririx.jython.JythonInterpreter

import scala.actors.Actor

import org.python.core._

/**
 * An animator that calls a given Python function in regular intervals.
 */
class Animator(val f: PyObject) {

  private var interval = 200

  /**
   * Returns the interval in ms.
   */
  def getInterval = interval

  /**
   * Values outside 50..5000 ms are ignored silently, so the old interval stays.
   */
  def setInterval(i: Int) = if (i >= 50 && i <= 5000) interval = i

  private var cachedFunction: PyObject = null

  @volatile private var running = false

  private var stopFunction: () => Unit = null

  protected def callFunction(): Unit = {
    if (f.isCallable) f.__call__
    else {
      f match {
        case pstr: PyString =>
          val interp = DalriRix.interpreter
          // A string is looked up by name on every tick. Without an interpreter, the last function
          // found is reused. If nothing was cached or the name is not callable, the loop ends. A
          // missing name leaves the loop running.
          if (interp != null) {
            val o = interp.get(pstr.toString)
            if (o != null && o != Py.None) {
              if (o.isCallable) {
                cachedFunction = o
                o.__call__
              } else running = false
            }
          } else if (cachedFunction != null) {
            cachedFunction.__call__
          } else running = false
        case _ =>
          running = false
      }
    }
  }

  def start() = {
    if (!running && JythonInterpreter.running) {
      running = true
      // Cleared so a function cached by an earlier run is not reused.
      cachedFunction = null
      // Stopping the interpreter also ends this loop.
      stopFunction =  JythonInterpreter.addStopFunction(stop)
      //Runs the updating loop on a new Actor (similar to a Thread).
      Actor.actor {
        // A failing call ends the loop through stop, so that a later start runs again.
        try while (running) {
          callFunction()
          Thread.sleep(interval)
        } catch { case e: Throwable => stop(); throw e }
      }
    }
  }

  def stop() = {
    running = false
    JythonInterpreter.removeStopFunction(stopFunction)
    stopFunction = null
  }

}
