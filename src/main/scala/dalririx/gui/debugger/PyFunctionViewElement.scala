/*
 * Builds a debugger view element for a Jython function and draws it as a three-row caption. The
 * function name, source file label and argument signature are all worked out once, when the
 * element is built, from the function's code object. When that code object is missing or is not a
 * PyBaseCode, the file label is empty and the signature shows only empty parentheses. Closure
 * cells and the function's attribute dictionary become fields through addDictToObject.
 */
package dalririx.gui.debugger

import java.awt.Rectangle

import org.python.core.{PyObject, _}
import dalririx.gui.canvas.Canvas

class PyFunctionViewElement(val func: PyFunction) extends PyObjectLikeViewElement("Function") {

  override val fieldSepSpace: Int = 0

  /**
   * Any failure, including a cast failure, yields null, and the derived fields below check for
   * null before reading the code.
   */
  val code: PyBaseCode = try {
    func.getFuncCode.asInstanceOf[PyBaseCode]
  } catch {
    case _: Throwable => null
  }

  // Functions whose code lies in the "lib" folder inside a jar
  val fromLibrary: Boolean = {
    if (code == null) false else {
      val fn = code.co_filename.toLowerCase()
      fn.contains(".jar/lib/") || fn.contains(".jar\\lib\\")
    }
  }

  val (funcName: String, fileName: String) = {
    var result = func.__name__

    if (code == null) (result, "")
    else {
      val fn = code.co_filename
      // Whichever separator appears last wins, so "/a/b\c.py" gives "c.py". With a first line of
      // 12 the label becomes "c.py [12]".
      val idx = math.max(fn.lastIndexOf("\\"), fn.lastIndexOf("/"))
      var filename = if (idx > 0) fn.drop(idx + 1) else fn
      if (code.co_firstlineno > 0) filename = filename + " [%d]".format(code.co_firstlineno)
      // Only a null code object gives the empty label; an empty filename still produces the two
      // quote characters, so paintCaption draws the " in " part.
      if (fromLibrary && filename != "") (result, "\"lib/" + filename + "\"")
      else (result, "\"" + filename + "\"")
    }
  }

  val argNames: String = {
    if (code == null) funcName + "()"
    else {
      val result = scala.collection.mutable.ArrayBuffer.empty[String]
      if (code.co_argcount > 0) {
        // Failing to read the defaults is treated as having none.
        val defaults: Int = try {
          func.__defaults__.length
        } catch {
          case _: Throwable => 0
        }
        result ++= code.co_varnames.take(code.co_argcount)
        // Defaults belong to the trailing parameters, so (a, b, c) with 2 defaults renders "a,
        // [b], [c]". A default count larger than the argument count brackets nothing.
        if (defaults > 0 && defaults <= result.length) {
          for (i <- result.length - defaults to result.length - 1) result(i) = "[" + result(i) + "]"
        }
      }
      // co_varnames lists the positional arguments first, then the *args name, then the **kwargs
      // name, which is why argcount and argcount+1 are used as indices.
      if (code.varargs) result += "[*" + code.co_varnames(code.co_argcount) + "...]"

      if (code.varkwargs) {
        val i = if (code.varargs) code.co_argcount + 1 else code.co_argcount
        result += "[**" + code.co_varnames(i) + "...]"
      }
      // A leading self moves in front of the name, so (self, x) on f renders "self.f(x)".
      if (result.nonEmpty && result.head == "self") {
        "self." + funcName + "(" + result.drop(1).mkString(", ") + ")"
      }
      else funcName + "(" + result.mkString(", ") + ")"
    }
  }

  val docString: String = {
    val doc = func.__doc__
    if (doc == null || doc == Py.None) ""
    else {
      doc match {
        case doc: PyString => PythonValue.formatDocString(doc.asString().trim)
        case _ => ""
      }
    }
  }

  /**
   * Closure cells are added before the dictionary entries. Any exception is swallowed, which can
   * leave the fields only partly updated.
   */
  override def addDictToObject(obj: PyObjectLikeViewElement): Unit = try {
    addFreeVars()
    val dict = func.__dict__.asInstanceOf[PyStringMap]
    dict.keys.getArray.foreach { key => updateField(key.asString(), dict.get(key)) }
  } catch {case _: Throwable =>}

  /**
   * Closure cells pair up by position with co_freevars. Their names are bracketed, as in "[n]", so
   * they are told apart from attribute keys.
   */
  def addFreeVars(): Unit = func.getFuncClosure match {
    case null =>
    case closure: PyTuple =>

      val cellNames = code.co_freevars
      val cellValues = closure.getArray

      for (i <- cellNames.indices) {
        val cellName = cellNames(i)
        val item = cellValues(i).asInstanceOf[PyCell].getCellContents
        updateField("[" + cellName + "]", item)
      }
    case _ =>
  }

  override def captionHeight: Int = super.captionHeight * 3

  override def paintCaption(canvas: Canvas): Unit = {
    if (name == null) return
    // The rectangle is copied, so captionRect itself is not moved.
    val r = new Rectangle(captionRect)
    canvas.fontBold = true
    r.height = 24
    canvas.drawTextCentered(r, name)
    canvas.fontBold = false
    if (highlighted == true) canvas.textBackground = textBackground
    r.x += 1
    r.y += 24
    r.height = 20
    r.width -= 1
    // Each drawTextLeftAligned result advances r.x, so "f", the italic " in " and the dark brown
    // file label sit side by side.
    if (fileName == "") canvas.drawTextLeftAligned(r, funcName) else {
      val x = r.x
      r.x += canvas.drawTextLeftAligned(r, funcName)
      canvas.fontItalic = true
      r.x += canvas.drawTextLeftAligned(r, " in ")
      canvas.fontItalic = false
      canvas.penColor = Canvas.darkBrown
      canvas.drawTextLeftAligned(r, fileName)
      canvas.penColor = Canvas.black
      // x is restored so the centered argument row uses the full width again.
      r.x = x
    }
    r.y += 24
    canvas.drawTextCentered(r, argNames)
    canvas.textBackground = null
  }
}
