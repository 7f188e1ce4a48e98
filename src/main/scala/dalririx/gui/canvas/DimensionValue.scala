/*
 * Shows an AWT Dimension as width and height side by side with a vertical line between them, and
 * in a tooltip as two labelled rows under a type heading.
 */
package dalririx.gui.canvas

import java.awt.Dimension
import java.awt.Rectangle

class DimensionValue(d: Dimension) extends Value[Dimension](d) {
  
  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    // Halves the area less one pixel: a 60-pixel rectangle gives two 29-pixel cells, and the
    // second starts 31 pixels in.
    r.width /= 2
    r.width -= 1
    canvas.drawNumericText(r, s_wd)
    r.x += r.width + 2 
    canvas.line(r.x, r.y, r.x, r.y + r.height)
    canvas.drawNumericText(r, s_ht)     
  }
  
  /**
   * Computed on first use and kept; update() does not reset them.
   */
  lazy val s_wd = value.width.toString
  lazy val s_ht = value.height.toString
  
  override def paintTooltip(canvas: Canvas, r: Rectangle) = {
    val h = drawTypeText(canvas, r, "dimension (awt)")      
    r.y += h + 2
    r.height = h
    canvas.drawNumericTextWithLabel(r, "width:", s_wd)      
    r.y += h + 1
    canvas.drawNumericTextWithLabel(r, "height:", s_ht)
  }
   
  override def getTooltipSize = (120, 56)
}
