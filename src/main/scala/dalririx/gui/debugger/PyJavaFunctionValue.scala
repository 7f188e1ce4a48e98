/*
 * Shows a Java method that Jython reflects as a callable. It is always marked as library code. The
 * quoted "file" is the simple name of the first overload's declaring class. The signature is built
 * from the smallest and largest overload parameter counts, because parameter names are not used.
 * Painting, tooltip layout and sizing follow the same pattern as for Python functions: `paint`
 * fills `fullWidth` and `lineHeight`, and `getTooltipSize` relies on them.
 */
package dalririx.gui.debugger

import java.awt.{Rectangle}

import org.python.core.{Py, PyReflectedFunction, PyString}
import dalririx.gui.canvas.{Canvas, ExtCanvas}

import scala.collection.mutable.ArrayBuffer

class PyJavaFunctionValue(v: PyReflectedFunction) extends PythonValue[PyReflectedFunction](v){

  override val fromLibrary: Boolean = true

  val name: String = value.__name__

  val fileName: String = {
    val argsList = value.argslist
    if (argsList.nonEmpty) {
      // Only the first overload counts. "java.lang.Math" becomes "\"Math\"".
      val fn = argsList(0).declaringClass.getName
      val idx = fn.lastIndexOf(".")
      if (idx > 0) "\"" + fn.drop(idx+1) + "\"" else "\"" + fn + "\""
    }
    else ""
  }

  val argNames: String = {
    val argsList = value.argslist
    if (argsList == null || argsList.isEmpty) name + "()" else {
      // The minimum starts at `Integer.MAX_VALUE`, so the first non-null overload sets it.
      var maxArgCount = 0
      var minArgCount = Integer.MAX_VALUE

      for (arg <- argsList; if arg!=null; if arg.args != null) {
        val a = arg.args.length
        if (a < minArgCount) minArgCount = a
        if (a > maxArgCount) maxArgCount = a
      }

      val result = ArrayBuffer[String]()
      // Overloads with 1 and 3 parameters give "f(x1, [x2], [x3])". Parameters every overload
      // takes are plain, and the rest are bracketed.
      if (minArgCount > 0) for (i <- 1 to minArgCount) result += "x%d".format(i)
      if (maxArgCount > minArgCount) for (i <- minArgCount + 1 to maxArgCount) result += "[x%d]".format(i)

      name + "(" + result.mkString(", ") + ")"
    }
  }

  val docString: String = value.__doc__ match {
     // Unlike the Python-function case, the doc text is not trimmed before formatting.
     case s: PyString if s != Py.None => PythonValue.formatDocString(s.asString)
    case _ => ""
  }

  override def valueToString: String = "function"

  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false): Unit = {

    fullWidth = math.max(canvas.getTextWidth("function (java)") * 3/2, fullWidth)
    fullWidth = math.max(canvas.getTextWidth(name + " in " + fileName) + 24, fullWidth)
    if (argNames != null) fullWidth = math.max(canvas.getTextWidth(argNames) + 24, fullWidth)
    if (docString != null) fullWidth = math.max(canvas.getTextWidthOfLongestLine(docString) + 4, fullWidth)
    // The cap comes after every widening, so the width never exceeds 300.
    fullWidth = math.min(fullWidth,300)
    lineHeight = canvas.getTextHeight("Xy")

    canvas.fontItalic = true
    canvas.drawTextCentered(r, valueString)
    canvas.fontItalic = false
  }

  override def paintTooltip(canvas: Canvas, r: Rectangle): Unit = {
    val h = drawTypeText(canvas, r, "function (java)")
    val ht = r.y + r.height
    r.y += h
    r.height = h
    if (fileName == "") canvas.drawTextLeftAligned(r, name)
    else {
      val x = r.x
      r.x += canvas.drawTextLeftAligned(r, name)
      canvas.fontItalic = true
      r.x += canvas.drawTextLeftAligned(r, " in ")
      canvas.fontItalic = false
      canvas.penColor = Canvas.darkBrown
      canvas.drawTextLeftAligned(r, fileName)
      canvas.penColor = Canvas.black
      r.x = x
    }

    r.y += h + 4
    canvas.drawTextCentered(r, argNames)

    if (docString != "") {
      r.y += h + 6
      canvas.penColor = Canvas.gray
      canvas.line(r.x, r.y - 2, r.x + r.width, r.y - 2)
      canvas.penColor = Canvas.darkBrown
      r.height = ht - r.y
      canvas.drawText(r, docString)
    }
  }

  override def getTooltipSize: (Int, Int) = {
    // Three rows of lineHeight plus 5, with up to 5 doc lines of lineHeight+3 when a doc string
    // exists.
    if (docString == "") (fullWidth, lineHeight*3 + 5)
    else (fullWidth, lineHeight*3 + 6 + (lineHeight+3)*math.min(docString.count(_ == '\n') + 1, 5))
  }

}
