/*
 * Displays a Python complex number. The cell shows its numeric text, and the tooltip lists the
 * real and imaginary parts, then a gray separator, then the modulus and angle in dark green. The
 * Cartesian and polar strings are computed once at construction and also feed the width estimate
 * in paint, so getTooltipSize reflects them only after a paint.
 */
package dalririx.gui.debugger

import org.python.core._
import java.awt.Rectangle
import dalririx.gui.canvas.{Canvas, ExtCanvas}

class PyComplexValue(v: PyComplex) extends PythonValue(v) {

  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    fullWidth = math.max(fullWidth, canvas.getTextWidth(valueString) + 24)
    fullWidth = math.max(fullWidth, canvas.getTextWidth("complex") + 24)
    fullWidth = math.max(fullWidth, canvas.getTextWidth(s_Re) + 24)
    fullWidth = math.max(fullWidth, canvas.getTextWidth(s_Im) + 24)
    fullWidth = math.max(fullWidth, canvas.getTextWidth(s_R) + 24)
    fullWidth = math.max(fullWidth, canvas.getTextWidth(s_Phi) + 24)
    // Each candidate text gets 24 pixels of padding, and the result is capped at 250 so a long
    // float string cannot stretch the tooltip further.
    fullWidth = math.min(fullWidth, 250)

    lineHeight = canvas.getTextHeight("Xy")
    canvas.drawNumericText(r, valueString)
  }

  override def paintTooltip(canvas: Canvas, r: Rectangle) = {
    val h = drawTypeText(canvas, r, "complex")
    r.y += h + 1
    r.height = h

    canvas.drawNumericTextWithLabel(r, "Re", s_Re)
    r.y += h
    canvas.drawNumericTextWithLabel(r, "Im", s_Im)
    r.y += h + 2
    canvas.penColor = Canvas.gray
    canvas.line(r.x, r.y - 1, r.x + r.width, r.y - 1)

    canvas.penColor = Canvas.darkGreen
    canvas.drawNumericTextWithLabel(r, "r", s_R)
    r.y += h
    canvas.drawNumericTextWithLabel(r, "<", s_Phi)
    canvas.penColor = Canvas.black
  }

  private val zRe = value.getReal().asDouble
  private val zIm = value.getImag().asDouble
  private val zR = math.sqrt(zRe * zRe + zIm * zIm)
  /**
   * atan2 gives the angle across the full circle from both signs. For example, 3-4i yields r = 5
   * and about -53.13 degrees.
   */
  private val zPhi = math.toDegrees(math.atan2(zIm, zRe))

  val s_Re = zRe.toString
  val s_Im = zIm.toString
  val s_R = zR.toString
  val s_Phi = "%.2f\ufffd".format(zPhi)

  override def getTooltipSize = (fullWidth, lineHeight * 5 + 6)

}
