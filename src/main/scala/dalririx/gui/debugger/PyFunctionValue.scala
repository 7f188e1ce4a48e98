/*
 * Shows a Python-defined function as a debugger value. At construction it reads the function's
 * code object to build four strings: a name, a quoted source file with its first line number, a
 * signature with optional parameters in brackets, and a formatted doc string. `paint` widens
 * `fullWidth` to fit those strings and records `lineHeight`, which `getTooltipSize` then uses.
 * `paintTooltip` draws "name in file", the centered signature, and the doc text below a rule.
 */
package dalririx.gui.debugger

import java.awt.{Rectangle}

import org.python.core.{Py, PyBaseCode, PyFunction, PyString}
import dalririx.gui.canvas.{Canvas, ExtCanvas}

import scala.collection.mutable.ArrayBuffer

class PyFunctionValue(v: PyFunction) extends PythonValue[PyFunction](v) {

  /**
   * `code` is null when the getter throws or the result is not a `PyBaseCode`. Every later value
   * checks for null and falls back to plain output.
   */
  val code: PyBaseCode = try { value.getFuncCode.asInstanceOf[PyBaseCode]} catch { case _: Throwable => null}
  /**
   * The check ignores case and accepts either path separator, so a path inside a jar's lib folder
   * matches on any platform.
   */
  override val fromLibrary: Boolean = if (code == null) false else {
    val fn = code.co_filename.toLowerCase
    fn.contains(".jar/lib/") || fn.contains(".jar\\lib\\")
  }

  val (name: String, fileName: String) = {
    val result: String = value.__name__
    if (code == null) (result, "") else {
      val fn = code.co_filename
      val idx = math.max(fn.lastIndexOf("\\"), fn.lastIndexOf("/"))
      var filename = if (idx > 0) fn.drop(idx+1) else fn
      if (code.co_firstlineno > 0) filename += " [%d]".format(code.co_firstlineno)
      if (fromLibrary && filename != "") (result, "\"lib/" + filename + "\"")
      else (result,"\"" + filename + "\"")
    }
  }

  /**
   * Only the last `defaults` positional names get brackets, and only if the count fits. For (self,
   * a, b) with one default, the result is "self.f(a, [b])".
   */
  val argNames: String = if (code == null) name + "()" else {
    val result = ArrayBuffer[String]()

    if (code.co_argcount > 0) {
      val defaults = try {value.__defaults__.length} catch {case _: Throwable => 0}
      result ++= code.co_varnames.take(code.co_argcount)
      if (defaults > 0 && defaults <= result.length)
        for (i <- result.length-defaults to result.length-1 ) result(i) = "[" + result(i) + "]"
    }

    // `co_varnames` lists the positional names first, then the *args name, then the **kwargs name.
    // That order is why the kwargs index moves by one when varargs is present.
    if (code.varargs) result += "[*" + code.co_varnames(code.co_argcount) + "...]"
    if (code.varkwargs) {
      val i = if (code.varargs) code.co_argcount+1 else code.co_argcount
      result += "[**" + code.co_varnames(i) + "...]"
    }
    if (result.nonEmpty && result.head == "self")
      "self." + name + "(" + result.drop(1).mkString(", ") + ")"
    else name + "(" + result.mkString(", ") + ")"
  }

  /**
   * A `None` or non-string `__doc__` gives "", and later code tests for "".
   */
  val docString: String = value.__doc__ match {
    case s: PyString if s != Py.None => PythonValue.formatDocString(s.asString.trim)
    case _ => ""
  }

  override def valueToString: String = "function"

  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false): Unit = {

    // The 300 cap applies only at this step. The signature and doc widths that follow can still
    // exceed it.
    fullWidth = math.min(math.max(canvas.getTextWidth(name + " in " + fileName) + 24, fullWidth), 300)
    if (argNames != null) fullWidth = math.max(canvas.getTextWidth(argNames) + 24, fullWidth)
    if (docString != null) fullWidth = math.max(canvas.getTextWidthOfLongestLine(docString) + 4, fullWidth)
    lineHeight = canvas.getTextHeight("Xy")

    canvas.fontItalic = true
    canvas.drawTextCentered(r, valueString)
    canvas.fontItalic = false
  }

  override def paintTooltip(canvas: Canvas, r: Rectangle): Unit = {
    val h = drawTypeText(canvas, r, "function")
    val ht = r.y + r.height
    r.y += h
    r.height = h
    if (fileName == "") canvas.drawTextLeftAligned(r, name)
    else {
      val x = r.x
      // The returned text width moves x forward, so the name, " in " and the file name sit side by
      // side on one row.
      r.x += canvas.drawTextLeftAligned(r, name)
      canvas.fontItalic = true
      r.x += canvas.drawTextLeftAligned(r, " in ")
      canvas.fontItalic = false
      canvas.penColor = Canvas.darkBrown
      canvas.drawTextLeftAligned(r, fileName)
      canvas.penColor = Canvas.black
      // Restoring x lets the signature below center across the full rectangle.
      r.x = x
    }

    r.y += h + 4
    canvas.drawTextCentered(r, argNames)

    if (docString != "") {
      r.y += h + 6
      canvas.penColor = Canvas.gray
      canvas.line(r.x, r.y - 2, r.x + r.width, r.y - 2)
      canvas.penColor = Canvas.darkBrown
      // The doc text gets the remaining height, down to the rectangle's original bottom `ht`.
      r.height = ht - r.y
      canvas.drawText(r, docString)
    }
  }

  override def getTooltipSize: (Int, Int) = {
    // There are three rows (type, name, signature) of lineHeight+1 each, plus up to 6 doc lines of
    // lineHeight+3.
    if (docString == "") (fullWidth, (lineHeight+1) * 3 + 5)
    else (fullWidth, (lineHeight+1) * 3 + 6 + (lineHeight+3) * math.min(docString.count(_ == '\n') + 1, 6))
  }

}
