/*
 * Draws a reference cell as an arrow. Normally this is a short stub. When the target or the owning
 * element is highlighted, it becomes a gray polyline routed around the owner to the target's head
 * point. getPathToRef builds that route in global coordinates. paintHidden draws it from the
 * owner's right edge, and update refreshes the target along with this value.
 */
package dalririx.gui.debugger

import org.python.core._
import java.awt.Rectangle
import scala.collection.mutable.ArrayBuffer
import dalririx.gui.canvas.{Canvas, ExtCanvas}

class PyReferenceValue(v: PyObject, val parent: PyViewElement, val ref: PyViewElement) extends PythonValue(v) {

  /**
   * A null target counts as not from a library; otherwise the target's appendAtEndToManager result
   * decides.
   */
  override val fromLibrary = if (ref == null) false else ref.appendAtEndToManager()

  /**
   * The route runs from (cX, cY) to the target head. With no owner it takes a horizontal lead-in
   * 15 pixels before the head. With an owner it first steps 10 pixels right of the owner. A target
   * to its left is reached by passing 10 pixels above the owner's top when the head is higher,
   * otherwise 10 pixels below its bottom, then coming in 10 pixels before the head. A head to the
   * right gives just start, (right+10, cY), (hx-15, hy), head.
   */
  def getPathToRef(cX: Int, cY: Int): Array[(Int, Int)] = {
    if (parent == null) {
      val h = ref.getHeadPoint()
      Array((cX, cY), (h.x - 15, h.y), (h.x, h.y))
    } else {
      val result = new ArrayBuffer[(Int, Int)](8)
      result += ((cX, cY))
      result += ((parent.right + 10, cY))
      val h = ref.getHeadPoint()
      if (h.x < cX) {
        if (h.y < parent.top) {
          result += ((parent.right + 10, parent.top - 10))
          result += ((h.x - 10, parent.top - 10))
        } else if (parent.folded) {
          result += ((parent.right + 10, parent.bottom + 10))
          result += ((h.x - 10, parent.bottom + 10))
        } else {
          result += ((parent.right + 10, parent.bottom + 10))
          result += ((h.x - 10, parent.bottom + 10))
        }
        result += ((h.x - 10, h.y))
      } else result += ((h.x - 15, h.y))
      result += ((h.x, h.y))
      result.toArray
    }
  }

  def getPathToRef(p: (Int, Int)): Array[(Int, Int)] = getPathToRef(p._1, p._2)

  override def paint(canvas: ExtCanvas, r0: Rectangle, centered: Boolean = false) = {
    fullWidth = math.max(canvas.getTextWidth(value.getType.getName) * 5/4 + 12, fullWidth)
    lineHeight = canvas.getTextHeight("Xy")
    val cX = r0.x + r0.width / 2
    val cY = r0.y + r0.height / 2

    if (ref != null && (ref.highlighted || (parent != null && parent.highlighted))) {
      val path = getPathToRef(canvas.toGlobal(cX, cY))
      canvas.penColor = Canvas.gray
      canvas.drawGlobalArrowPath(path, 3)
      canvas.penColor = Canvas.black
    } else canvas.drawSmallArrowPath(cX - 10, cY, cX + 10, cY, 3)
  }

  override def paintHighlighted(canvas: ExtCanvas, r0: Rectangle, centered: Boolean = false) = {
    val cX = r0.x + r0.width / 2
    val cY = r0.y + r0.height / 2

    if (ref == null) canvas.drawTextCentered(r0, "?REF?")
    else {
      val path = getPathToRef(canvas.toGlobal(cX, cY))
      canvas.paintOnTop(_.asInstanceOf[ExtCanvas].drawGlobalArrowPath(path, 3))
    }
  }

  override def paintHidden(canvas: ExtCanvas) =
    if (parent != null && ref != null && (ref.highlighted || parent.highlighted)) {
      val cX = parent.right
      val cY = parent.top + parent.height / 2
      val path = getPathToRef(cX, cY)
      canvas.penColor = Canvas.gray
      canvas.drawGlobalArrowPath(path, -3)
      canvas.penColor = Canvas.black
    }

  override def paintTooltip(canvas: Canvas, r: Rectangle) = {
    drawTypeText(canvas, r, value.getType.getName)
  }

  override def update() = {
    super.update()
    if (ref != null) ref.update()
  }

  override def getTooltipSize = (fullWidth, lineHeight)
}
