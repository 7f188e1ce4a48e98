package dalririx.gui.debugger

import org.python.core._
import java.awt.Rectangle
import dalririx.gui.canvas.{Canvas, ExtCanvas}

class PyStringValue(v: PyString) extends PythonValue(v) {

  var ordNum: String = null
  var explString: String = null

  override def valueToString() = {
    if (value.__len__ == 1) {
      val ordVal = value.getString().charAt(0).toInt
      ordNum = ordVal.toString + " / 0x" + intToHex(ordVal)
      explString = ordVal match {
          case 8  => "Backspace"
          case 9  => "Tabulator"
          case 10 => "Newline"
          case 13 => "Return"
          case _ => null
      }
    } else if (value.__len__ > 1 && value.__len__ <= 4) {
      val s = value.getString()
      ordNum = (for (i <- 0 to (s.length - 1)) yield intToHex(s.charAt(i))).mkString(",")
    } else ordNum = null
    val result = new StringBuilder
    for (c <- value.asString) c match {
      case '\007' => result ++= "\\a"
      case '\b' => result ++= "\\b"
      case '\t' => result ++= "\\t"
      case '\n' => result ++= "\\n"
      case '\u000B' => result ++= "\\v"
      case '\f' => result ++= "\\f"
      case '\r' => result ++= "\\r"
      case '\\' => result ++= "\\\\"
      case _ => if (c < 32) result += '?' else result += c

    }
    result.toString()
  }

  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    fullWidth = math.max(canvas.getTextWidth(valueString) + 4, fullWidth)
    fullWidth = math.max(canvas.getTextWidth("str (char)") * 3/2 + 4, fullWidth)
    if (ordNum != null) fullWidth = math.max(canvas.getTextWidth(ordNum) + 4, fullWidth)
    if (explString != null) fullWidth = math.max(canvas.getTextWidth(valueString) + canvas.getTextWidth(explString) + 24, fullWidth)
    lineHeight = canvas.getTextHeight("Xy")

    canvas.penColor = Canvas.darkGreen
    if (valueString == "") canvas.drawTextCentered(r, "--empty--")
    else canvas.drawTextLeftAligned(r, valueString)
    canvas.penColor = Canvas.black
  }

  override def paintTooltip(canvas: Canvas, r: Rectangle) = {
    val h =
      if (valueString.length == 1) drawTypeText(canvas, r, "str (char)")
      else drawTypeText(canvas, r, "str")
    r.y += h + 1
    r.height = canvas.getTextHeight("Xy")
    if (ordNum == null) {
      if (valueString == "") canvas.drawTextCentered(r, "--empty--")
      else {
        canvas.penColor = Canvas.darkGreen
        canvas.drawTextLeftAligned(r, valueString)
        canvas.penColor = Canvas.black
      }
    } else {
      canvas.penColor = Canvas.darkGreen
      if (explString != null) {
        canvas.drawTextLeftAligned(r, valueString)
        canvas.fontItalic = true
        canvas.drawTextRightAligned(r, explString)
        canvas.fontItalic = false
      } else {
        canvas.drawTextCentered(r, valueString)
      }
      canvas.penColor = Canvas.black
      r.y += r.height + 1
      canvas.drawTextCentered(r, ordNum)
    }
  }

  override def getTooltipSize = if (ordNum == null) (fullWidth, 2 * lineHeight + 3) else (fullWidth, 3 * lineHeight + 4)

  private def intToHex(n: Int) = {
    val result = Integer.toHexString(n).toUpperCase
    if (result.length == 1) "0" + result else result
  }
}
