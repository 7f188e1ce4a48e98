/*
 * Draws a single 21-by-21 value slot on an ExtCanvas: a framed box whose colours follow the
 * softFrame and highlighted flags, with the wrapped Value painting its own content inside and,
 * while highlighted, a tooltip drawn on top. A hidden field hands painting to the value's hidden
 * painting instead. The field keeps its own bounds and forwards tooltip sizing, painting and
 * update calls to the value, allowing the value to be null throughout.
 */
package dalririx.gui.canvas

import java.awt.Rectangle

import dalririx.gui.canvas.Canvas._

class ValueField(var value: Value[_]) {
  var highlighted = false
  var visible = true
  var softFrame = false
  val bounds = new Rectangle(0, 0, 21, 21)

  def isFromLibrary = value != null && value.fromLibrary

  def bottom = bounds.y + bounds.height
  def height = bounds.height
  def left = bounds.x
  def left_=(x: Int) = bounds.x = x
  def right = bounds.x + bounds.width
  def top = bounds.y
  def top_=(y: Int) = bounds.y = y
  def width = bounds.width
  def width_=(wd: Int) = if (wd != bounds.width) {
    bounds.width = wd
    adjustSize
  }

  def getTooltipSize() = if (value == null) (0,0) else value.getTooltipSize
  /**
   * Anchor for the tooltip: the horizontal centre, 2 pixels above the bottom; the default 21x21
   * box at the origin gives (10, 19).
   */
  def getValueCenter() = (left + width/2, bottom - 2)
  
  def adjustSize() = {}

  def hitTest(x: Int, y: Int) = visible && bounds.contains(x, y)
  def paint(canvas: Canvas) = if (visible) {
      // Passes a copy of the bounds because paintContents narrows the rectangle in place.
      paintContents(canvas.asInstanceOf[ExtCanvas], new Rectangle(bounds))
      if (highlighted) paintTooltip(canvas.asInstanceOf[ExtCanvas])
    } else paintHidden(canvas.asInstanceOf[ExtCanvas])

  def paintHidden(canvas: ExtCanvas) = if (value != null) value.paintHidden(canvas)
  
  def paintContents(canvas: ExtCanvas, r: Rectangle) = {
    if (softFrame) {
      if (highlighted) canvas.setColor(antiqueWhite, white)
      else canvas.setColor(antiqueWhite, ivory)
    }
    else if (highlighted) canvas.setColor(black, white)
    else canvas.setColor(blackGray, ivory)
    
    canvas rectangle r
    
    r.x += 2
    r.width -= 4
    
    canvas.penColor = black
    if (value != null) {
      if (highlighted) value.paintHighlighted(canvas, r, softFrame)
      else value.paint(canvas, r, softFrame) 
    }
  }

  def paintTooltip(canvas: ExtCanvas) = {
    val (x, y) = canvas.toGlobal(getValueCenter())
    val (wd, ht) = getTooltipSize()
    
    if (wd > 0 && ht > 0)
      canvas.paintTooltipOnTop(x, y, wd, ht, paintTooltipContents)
  }
  
  def paintTooltipContents(canvas: Canvas, r: Rectangle) = {
    if (value != null) value.paintTooltip(canvas, r)
  }

  def paintExtContents(canvas: ExtCanvas, r: Rectangle) = {}

  /**
   * A null or equal new value keeps the current one; either way, the value held afterwards is
   * asked to update.
   */
  def update(newValue: Value[_]) = {
    if (newValue != null && (!newValue.equals(value))) {
      value = newValue
      value.update()
    } else if (value != null) value.update()
  }
}
