/*
 * Lays out a name next to or above its value: narrow fields are 36 pixels tall with the name row
 * over the value row, and wider ones are 20 pixels tall with each half-width. The name is
 * right-aligned, bold for "return" and italic otherwise.
 */
package dalririx.gui.canvas

import java.awt.Rectangle

import Canvas.black
import CanvasPanelConstants.MIN_VALUE_WIDTH

class NamedValueField(val name: String, v: Value[_]) extends ValueField(v) {
  
  override def adjustSize = {
    if (width < MIN_VALUE_WIDTH * 2 + 4) bounds.height = 36 else bounds.height = 20
  }
  
  /**
   * Mid-width when stacked, and three quarters across when side by side, which is the middle of
   * the value half.
   */
  override def getValueCenter = {
    if (bounds.height > 20)
      (left + width / 2, bottom - 2)
    else
      (left + 3 * width / 4, bottom - 2)      
  }

  /**
   * Name and value are placed one on top of the other if the field is
   * tall enough, otherwise side by side.
   */
  override def paint(canvas: Canvas) = {
    
    if (bounds.height > 20) { 
      val r = new Rectangle(bounds)
      r.height = 16
      paintName(canvas, r)
      r.y += 16
      r.height = 20
      paintContents(canvas.asInstanceOf[ExtCanvas], r)
    }
    else {      
      val r = new Rectangle(bounds)
      // Each half is two pixels short of half the width; e.g. width 100 gives 48-pixel halves, and
      // the value starts at x+52.
      r.width = r.width / 2 - 2
      paintName(canvas, r)
      r.x = bounds.x + bounds.width - r.width
      paintContents(canvas.asInstanceOf[ExtCanvas], r)
    }

    // The tooltip is painted after the contents so it lies over them.
    if (highlighted) 
      paintTooltip(canvas.asInstanceOf[ExtCanvas])  
  }
  
  def paintName(canvas: Canvas, r: Rectangle) = {
    
    canvas.penColor = black
    
    if (name == "return") {
      canvas.fontBold = true
      canvas.drawTextRightAligned(r, name)
      canvas.fontBold = false            
    }
    else {
      canvas.fontItalic = true
      canvas.drawTextRightAligned(r, name)
      canvas.fontItalic = false
    }         
  }
}
