/*
 * Draws an AWT color as a filled swatch followed by its text, plus a tooltip with the hex RGB code
 * and a labelled bar for each of red, green, blue and alpha. Building the text also fills the
 * private hex and channel strings, so the tooltip relies on paint reading valueString before those
 * strings are drawn.
 */
package dalririx.gui.canvas

import java.awt.Color
import java.awt.Rectangle

import Canvas.black
import Canvas.gray
import dalririx.utils.Colors

class ColorValue(c: Color) extends Value[Color](c) {

  private var r = 0
  private var g = 0
  private var b = 0
  
  private var rgb = "" 
  private var red, green, blue, alpha = ""

  /**
   * Formats one channel as decimal, two-digit hex and whole percent, e.g. 10 gives "10/0x0A (3%)"
   * and 200 gives "200/0xC8 (78%)"; 127 is written out because 127*100/255 truncates to 49.
   */
  private def toColorValueString(i: Int) =  
    if (i == 127) "127/0x7F (50%)" else {
      val h = Integer.toHexString(i).toUpperCase()
      val h1 = if (h.length() == 1) "0" + h else h
      "%d/0x%s (%d%%)".format(i, h1, i * 100 / 255)
    }
  
  override def valueToString = {
    val hex = Integer.toHexString(value.getRGB() & 0xFFFFFF).toUpperCase()  
    // Left-pads to six hex digits, so pure blue, whose hex is "FF", becomes "#0000FF".
    rgb = if (hex.length() < 6) "#" + "0" * (6 - hex.length()) + hex else "#" + hex
    this.r = value.getRed()
    this.g = value.getGreen()
    this.b = value.getBlue()
    red = toColorValueString(this.r)
    green = toColorValueString(this.g)
    blue = toColorValueString(this.b)
    alpha = toColorValueString(this.value.getAlpha())

    Colors.colorToString(value)
  }
  
  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    // The size only grows; e.g. a 13-pixel text height gives 14*7+30 = 128, so the starting 172 is
    // kept.
    fullHeight = math.max(fullHeight, (canvas.getTextHeight("Xy") + 1) * 7 + 30)
    fullWidth = math.max(fullWidth, canvas.getTextWidth("Alpha 255 / 0xFF (100%)") + 32)
    canvas.fillColor = value
    canvas.penColor = black
    canvas.rectangle(r.x + 2, r.y + 4, r.height - 8, r.height - 8)
    r.x += r.height
    canvas.drawTextLeftAligned(r, valueString)
  }
  
  /**
   * Overrides the method in the value class to paint the 
   * full RGB color value and each of the color and alpha components
   */
  override def paintTooltip(canvas: Canvas, r: Rectangle) = {
    val h = drawTypeText(canvas, r, "color")
    val x = r.x
    r.y += h + 1
    r.height = h
    // Calling paint first computes valueString, which fills rgb and the channel strings drawn
    // below.
    paint(canvas.asInstanceOf[ExtCanvas], r)
    r.y += h + 1
    canvas.drawTextLeftAligned(r, rgb)
    
    r.y += h + 2
    canvas.penColor = gray
    canvas.line(x, r.y, r.x + r.width, r.y)
    r.y += 4
    r.width -= r.x * 2
    
    def paintComponent(name: String, index: Int, valueInt: Int, valueStr: String) = {
      r.height = h
      // Shifts 0x66 into the channel's byte: index 2 gives dark red 0x660000 and index 0 gives
      // 0x000066, while alpha, at index -1, uses black.
      canvas.penColor = if (index >= 0) new Color(0x66 << index * 8) else black
      canvas.drawTextLeftAligned(r, name)
      canvas.drawTextRightAligned(r, valueStr)
      r.y += h + 2
      r.height = 3
      
      canvas.fillColor = if (index >= 0) 
        new Color(valueInt << index * 8)
      else if (valueInt == 255) black else gray
        
      canvas.progressBar(r, valueInt, 255)
      r.y += 7
    }
    
    paintComponent("Red",   2, this.r, red)
    paintComponent("Green", 1, g, green)
    paintComponent("Blue",  0, b, blue)
    paintComponent("Alpha", -1, value.getAlpha(), alpha)
  } 
  
  // initial tooltip size; enlarged in paint to fit the text
  private var fullWidth  = 160
  private var fullHeight = 172
  override def getTooltipSize = (fullWidth, fullHeight)
}
