/*
 * Shows a Jython builtin function as a debugger value. `paint` draws the italic value text and, as
 * it does so, sets `fullWidth` and `lineHeight`. `getTooltipSize` reads both fields, so its result
 * depends on `paint` having run. `paintTooltip` draws a type label and the name, then a gray rule
 * and the doc text when there is a non-empty doc string.
 */
package dalririx.gui.debugger

import java.awt.{Rectangle}

import org.python.core.{PyBuiltinFunction}
import dalririx.gui.canvas.{Canvas, ExtCanvas}

class PyBuiltinFunctionValue(v: PyBuiltinFunction) extends PythonValue[PyBuiltinFunction](v){

  val name: String = value.fastGetName.asString

  val docString: String = value.getDoc()

  override def valueToString: String = "function"

  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false): Unit = {

    // The label's width times 3/2 sets a minimum width, using integer math. For a label 80 px
    // wide, that is 120.
    fullWidth = math.max(canvas.getTextWidth("function (builtin)") * 3/2, fullWidth)
    if (docString != null) fullWidth = math.max(canvas.getTextWidthOfLongestLine(docString) + 4, fullWidth)
    // The 300 cap comes after both widenings, so even a long doc line cannot push the width past
    // 300.
    fullWidth = math.min(fullWidth,300)
    lineHeight = canvas.getTextHeight("Xy")

    canvas.fontItalic = true
    canvas.drawTextCentered(r, valueString)
    canvas.fontItalic = false
  }

  override def paintTooltip(canvas: Canvas, r: Rectangle): Unit = {
    val h = drawTypeText(canvas, r, "function (builtin)")
    val ht = r.y + r.height
    r.y += h + 1
    r.height = h
    canvas.drawTextLeftAligned(r, name)
    if (docString != null && docString != "") {
      r.y += h + 6
      canvas.penColor = Canvas.gray
      canvas.line(r.x, r.y - 2, r.x + r.width, r.y - 2)
      canvas.penColor = Canvas.darkBrown
      r.height = ht - r.y
      canvas.drawText(r, docString)
    }
  }

  override def getTooltipSize: (Int, Int) = {
    // Doc lines are the newline count plus one, capped at 5. Two newlines give 2*lineHeight + 6 +
    // 3*(lineHeight+3).
    if (docString == null || docString == "") (fullWidth, 2*lineHeight + 5)
    else (fullWidth, 2*lineHeight + 6 + (lineHeight+3)*math.min(docString.count(_ == '\n') + 1, 5))
  }

}
