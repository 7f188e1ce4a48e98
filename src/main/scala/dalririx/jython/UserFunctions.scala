package dalririx.jython

import scala.collection.mutable

import org.python.core.{Py, PyBaseCode, PyDictionary, PyFunction, PyObject}

import dalririx.core.DalriRix

/**
 * The functions that the user's programs defined in the interpreter's namespace, each with its
 * source as it was run.
 */
object UserFunctions {

  /**
   * The source of each function, by its code object: a program that runs again makes new ones.
   */
  private val bodies = mutable.Map[PyObject, String]()

  private def namespace = DalriRix.interpreter.interpreter.getLocals.asInstanceOf[PyDictionary]

  /**
   * Name and source of every function in the namespace whose source is known.
   */
  private def functions: Map[String, String] =
    namespace.keys.getArray.map(key => (key.toString, namespace.get(key))).collect {
      case (name, f: PyFunction) if bodies.contains(f.__code__) => name -> bodies(f.__code__)
    }.toMap

  def nonEmpty: Boolean = functions.nonEmpty

  def getFunctionNames: Iterable[String] = functions.keys

  def getFunctionBodyForName(name: String): String = functions.getOrElse(name, "")

  def delete(name: String): Unit = {
    val key = Py.newString(name)
    if (namespace.has_key(key)) namespace.__delitem__(key)
  }

  /**
   * After a run: keeps the source of every function in `namespace` whose code was compiled from
   * this run's `program` (its file name is the run's `name`).
   */
  private[jython] def addFunctions(namespace: PyDictionary, name: String, program: String) {
    val lines = program.split("\r?\n", -1)
    for (key <- namespace.keys.getArray) namespace.get(key) match {
      case f: PyFunction => f.__code__ match {
        case code: PyBaseCode if code.co_filename == name && !bodies.contains(code) =>
          bodies(code) = block(lines, code.co_firstlineno)
        case _ =>
      }
      case _ =>
    }
  }

  /**
   * The decorators and the `def` line at `firstLine` (1-based) with the lines indented deeper
   * than it, without that indentation and without trailing blank lines.
   */
  private def block(lines: Array[String], firstLine: Int): String = {
    val rest = lines.drop(firstLine - 1)
    val indent = rest.head.prefixLength(_.isWhitespace)
    val header = rest.indexWhere(!_.trim.startsWith("@")) + 1
    val body = rest.drop(header).takeWhile(line => line.trim.isEmpty || line.prefixLength(_.isWhitespace) > indent)
    (rest.take(header) ++ body).reverse.dropWhile(_.trim.isEmpty).reverse.map(_.drop(indent)).mkString("\n")
  }
}
