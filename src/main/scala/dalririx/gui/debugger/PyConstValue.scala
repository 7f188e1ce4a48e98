package dalririx.gui.debugger

import org.python.core._
import java.awt.Rectangle
import dalririx.gui.canvas.ExtCanvas

/**
 * The value of the constants None and Ellipsis: their name, centred and italic like a boolean.
 * The tooltip of PythonValue shows the type ("NoneType", "ellipsis") above it.
 */
class PyConstValue(v: PyObject) extends PythonValue(v) {

  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    fullWidth = math.max(canvas.getTextWidth(value.getType.getName) + 4, fullWidth)
    lineHeight = canvas.getTextHeight("Xy")
    canvas.fontItalic = true
    canvas.drawTextCentered(r, valueString)
    canvas.fontItalic = false
  }
}
