package dalririx.gui.canvas

import java.awt.Point
import java.awt.Rectangle

class PointValue(p: Point) extends Value[Point](p) {
  
  /**
   * Same split as DimensionValue: x on the left, y on the right. The caller's rectangle is
   * modified.
   */
  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    r.width /= 2
    r.width -= 1
    canvas.drawNumericText(r, s_x)
    r.x += r.width + 2 
    canvas.line(r.x, r.y, r.x, r.y + r.height)
    canvas.drawNumericText(r, s_y)     
  }
 
  lazy val s_x = value.x.toString
  lazy val s_y = value.y.toString
  
  override def paintTooltip(canvas: Canvas, r: Rectangle) = {
    val h = drawTypeText(canvas, r, "point (awt)")
    r.y += h + 2
    r.height = h
    canvas.drawNumericTextWithLabel(r, "x:", s_x)      
    r.y += h + 1
    canvas.drawNumericTextWithLabel(r, "y:", s_y)
  }
    
  /**
   * Fixed size for the type title plus the x and y rows.
   */
  override def getTooltipSize = (120, 56)
}
