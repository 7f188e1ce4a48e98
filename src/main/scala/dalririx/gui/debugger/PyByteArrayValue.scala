/*
 * Shows a Python byte array as a dark green row of two-digit uppercase hex codes, or a centered
 * placeholder when the array is empty.
 */
package dalririx.gui.debugger

import org.python.core._
import scala.collection.mutable.ArrayBuffer
import java.awt.Rectangle
import dalririx.gui.canvas.{Canvas, ExtCanvas}

class PyByteArrayValue(v: PyByteArray) extends PythonValue(v) {

  /**
   * Each byte becomes a zero-padded hex pair and the pairs are joined by spaces, so bytes 10 and
   * 255 give "0x0A FF". An empty array yields "", which paint replaces with the placeholder.
   */
  override def valueToString() = {
    if (value.__len__ > 0) {
      val result = new ArrayBuffer[String]()
      for (c <- value.asString) {
        val s = Integer.toHexString(c).toUpperCase
        if (s.length == 1) result += ("0" + s) else result += s
      }
      "0x" + result.mkString(" ")
   } else ""
  }

  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    fullWidth = math.max(canvas.getTextWidth(valueString) + 4, fullWidth)
    lineHeight = canvas.getTextHeight("Xy")
    canvas.penColor = Canvas.darkGreen
    if (valueString == "") canvas.drawTextCentered(r, "--empty--")
    else canvas.drawTextLeftAligned(r, valueString)
    canvas.penColor = Canvas.black
  }

}
