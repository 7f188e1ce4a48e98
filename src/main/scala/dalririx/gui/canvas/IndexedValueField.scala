/*
 * Paints a small framed field, 25 by 25 pixels by default, with its key in a smaller font at the
 * top left and its value below and to the right.
 */
package dalririx.gui.canvas

import java.awt.Rectangle

import Canvas.black
import Canvas.blackGray
import Canvas.darkBrown
import Canvas.white

/**
 * A value field that shows its key in small type above the value. 
 */
class IndexedValueField(val key: String, v: Value[_]) extends ValueField(v) {
  
  override val bounds = new Rectangle(0, 0, 25, 25)
  
  override def paintContents(canvas: ExtCanvas, r: Rectangle) = {    
    if (highlighted)
      canvas.setColor(black, white)
    else
      canvas.setColor(blackGray, Canvas.ivory)
      
    canvas.rectangle(r)
    r.x += 2
    r.width -= 4
    canvas.penColor = darkBrown
    canvas.decFontSize
    canvas.drawText(r, key)
    // The value area starts one pixel less than the key's text height further down, and 24 pixels
    // right of where the key starts.
    val h = canvas.getTextHeight(key) - 1
    r.y += h
    r.height -= h
    r.x += 24
    r.width -= 24
    canvas.incFontSize
    canvas.penColor = black
    // With a null value only the frame and the key are painted.
    if (value != null)
        if (highlighted)    
          value.paintHighlighted(canvas, r)
        else
          value.paint(canvas, r)     
  }
}
