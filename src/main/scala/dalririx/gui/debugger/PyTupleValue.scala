/*
 * Shows a Python tuple as a cell split into per-item slots, and lists every item in the tooltip
 * under a header naming each item's type. valueToString fills items and subTypeString, and paint
 * and paintTooltip read them afterward. paint also widens fullWidth, which getTooltipSize returns.
 */
package dalririx.gui.debugger

import java.math.BigInteger
import org.python.core._
import java.awt.{Color, Rectangle}
import dalririx.gui.canvas.{Canvas, ExtCanvas}
import dalririx.utils.Colors

class PyTupleValue(v: PyTuple) extends PythonValue(v) {

  val itemsCount = value.__len__()
  val items = new Array[String](itemsCount)

  var subTypeString = ""

  override def valueToString() = {

    if (itemsCount > 0) {
      val itemTypes = new Array[String](itemsCount)
      for (i <- 0 until itemsCount) {
        val (tp, str) = getItemString(value.get(i))
        itemTypes(i) = tp
        items(i) = str
      }
      // Items typed int and str give " (int, str)", so the tooltip header reads "tuple (int,
      // str)".
      subTypeString = " (" + itemTypes.mkString(", ") + ")"
      value.toString()
    } else "()"
  }

  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    val s = valueString
    // Each item needs its text width plus 36 pixels; the result is then capped at 300.
    if (itemsCount > 0) items foreach {itm => fullWidth = math.max(canvas.getTextWidth(itm) + 36, fullWidth)}

    fullWidth = math.max(fullWidth, canvas.getTextWidth("tuple" + subTypeString) * 5/4)
    fullWidth = math.min(fullWidth, 300)
    lineHeight = canvas.getTextHeight("Xy")

    if (itemsCount == 0) canvas.drawTextCentered(r, "()")
    else if (itemsCount == 1) {
      r.width -= 2
      canvas.line(r.x + r.width, r.y, r.x + r.width, r.y + r.height)
      paintItem(canvas, r, 0, value.get(0))
    } else if (itemsCount <= 4) {
      val wd = r.x + r.width
      val itemWidth = r.width/itemsCount
      for (i <- 1 to itemsCount - 1) canvas.line(r.x + itemWidth * i - 1, r.y, r.x + itemWidth * i - 1, r.y + r.height)

      r.x += 1
      r.width = itemWidth - 2
      for (i <- 0 to itemsCount - 2) {
        paintItem(canvas, r, i, value.get(i))
        r.x = r.x + itemWidth
      }
      r.width = wd - r.x
      paintItem(canvas, r, itemsCount - 1, value.get(itemsCount - 1))
    } else {
      r.width -= 3 * (itemsCount - 2) + 1
      val x = r.x + r.width
      for (i <- 0 to itemsCount - 2) canvas.line(x + i * 3, r.y, x + i * 3, r.y + r.height)
      r.width -= 1
      paintItem(canvas, r, 0, value.get(0))
    }
  }

  /**
   * Returns a (type name, display text) pair. A Jython function shows its name and positional
   * parameter names, as in "function f(a, b)", with an empty list if reading its code object
   * fails.
   */
  def getItemString(item: Any) = {
    item match {
      case b: Boolean => if (b) ("bool", "True") else ("bool", "False")
      case c: Color => ("color", Colors.colorToString(c))
      case f: PyFunction => (
	  "function", "function " + f.__name__  + "(" + {try {
	      val code = f.__code__.asInstanceOf[PyBaseCode]
	      code.co_varnames.take(code.co_argcount).mkString(", ")
	    } catch {
	      case _: Throwable => ""
            }} + ")")
      case _:Int | _:Long => ("int", item.toString)
      case _:Float | _:Double => ("float", item.toString)
      case s: String => ("str", s)
      case o: PyObject => (o.getType.getName(), item.toString)
      case _ => ("", item.toString)
    }
  }

  /**
   * Picks the drawing style from the item's runtime type. The function, boolean, string and
   * fallback cases reuse text cached in items, so valueToString must have run first.
   */
  def paintItem(canvas: Canvas, r: Rectangle, index: Int, item: Any): Unit = {
    item match {
      case _:Int | _:Double | _:Long  => canvas.drawNumericText(r, item.toString)
      case _:BigInteger =>
        canvas.drawNumericText(r, item.toString)
      case c: Color => canvas.drawColorString(r, c, Colors.colorToString(c))
      case f: PyFunction =>
        canvas.drawTextCentered(r, items(index))
      case b: Boolean => canvas.drawTextCentered(r, items(index))
      case _:String | _:PyString => {
        canvas.penColor = Canvas.darkGreen
        canvas.drawTextLeftAligned(r, items(index))
        canvas.penColor = Canvas.black
      }
      case _ => canvas.drawTextLeftAligned(r, items(index))
  }
  }

  override def paintTooltip(canvas: Canvas, r: Rectangle) = {
    if (itemsCount > 0) {
      r.height = lineHeight + 2
      drawTypeText(canvas, r, "tuple" + subTypeString)
      r.y += r.height + 2
      for (i <- 0 to itemsCount - 1) {
        if (i > 0) {
          canvas.penColor = Canvas.ivory.darker()
          canvas.line(r.x, r.y - 1, r.x + r.width, r.y - 1)
          canvas.penColor = Canvas.black
        }
        paintItem(canvas, r, i, value.get(i))
        r.y = r.y + (r.height + 2)
      }
    } else {
      drawTypeText(canvas, r, "tuple")
      r.y += lineHeight + 2
      r.height = lineHeight + 1
      canvas.fontItalic = true
      canvas.drawTextCentered(r, "--empty--")
      canvas.fontItalic = false
    }
  }

  /**
   * Allows a header plus one line per item at lineHeight + 4 each, but never less than two lines.
   * For example, 3 items at 16 pixels give 80.
   */
  override def getTooltipSize = (fullWidth, math.max((lineHeight + 4) * (itemsCount + 1), lineHeight * 2 + 3))

}
