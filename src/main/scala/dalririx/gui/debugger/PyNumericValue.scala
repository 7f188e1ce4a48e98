/*
 * Displays Python int, long and float values, adding a second tooltip line for ints and longs.
 * hexString is set as a side effect of valueToString, so paint, paintTooltip and getTooltipSize
 * see null until the value string has been built. A null hexString means a two-line tooltip,
 * otherwise it has three lines.
 */
package dalririx.gui.debugger

import org.python.core._
import java.awt.Rectangle
import dalririx.gui.canvas.{Canvas, ExtCanvas}

class PyNumericValue[T <: PyObject](v: T) extends PythonValue(v) {

  var hexString: String = null

  override def valueToString() = value match {
      case i: PyInteger => {
          // For ints the extra line is the uppercase hex form, so 255 gives "0xFF". A negative
          // number shows its 32-bit two's-complement digits.
          hexString = "0x" + Integer.toHexString(i.asInt()).toUpperCase
          value.toString()
      }
      case l: PyLong => {
          // For longs the extra line is an approximation to four significant digits, and the
          // trailing "L" of the string form is dropped.
          hexString = "%.4g".format(l.asDouble())
          val result = value.toString()
          if (result.endsWith("L")) result.dropRight(1) else result
        }
      case _ => hexString = null
	value.toString()
    }

  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    fullWidth = math.min(math.max(canvas.getTextWidth(valueString) + 24, fullWidth), 200)
    if (hexString != null) fullWidth = math.max(canvas.getTextWidth(hexString) + 4, fullWidth)
    lineHeight = canvas.getTextHeight("Xy")
    canvas.drawNumericText(r, valueString)
  }

  override def paintTooltip(canvas: Canvas, r: Rectangle) = {
    val h = drawTypeText(canvas, r, typeString)
    r.y += h + 1
    r.height = lineHeight
    if (hexString == null) canvas.drawNumericText(r, valueString)
    else {
      canvas.drawNumericText(r, valueString)
      r.y += r.height + 1
      canvas.drawNumericText(r, hexString)
    }
  }

  val typeString = value match {
    case _: PyInteger => "int"
    case _: PyLong => "long (int)"
    case _: PyFloat => "float"
    case _ => ""
  }
  override def getTooltipSize = if (hexString == null) (fullWidth, lineHeight * 2 + 3) else (fullWidth, lineHeight * 3 + 4)

}
