/*
 * Adds arrow and value-box drawing on top of Canvas, using its context, baseContext, penColor and
 * the usePenColor and useFillColor flags. Arrow paths draw a line or polyline, a dot at the start
 * and an open arrowhead from drawArrowHead, which is shaped by the direction of the last segment.
 * drawSolidArrow fills triangles centred in a rectangle, picked by the companion's direction
 * constants. The value-field methods fill and outline a box, split it into equal cells, and draw
 * each string in a child Graphics2D that is disposed afterwards, so its colour, font and clip
 * changes do not reach context.
 */
package dalririx.gui.canvas

import java.awt._
import scala.math.{abs, max, min, signum}

/**
 *  The class <code>ExtCanvas</code> contains some drawing methods dedicated for the
 *  needs of the drawing modules.
*/
class ExtCanvas(baseCtx: Graphics2D, scaleFct: Double = 1.0, val viewport: Rectangle) extends Canvas(baseCtx, scaleFct) {
  
  /**
   * Draws an open two-stroke head with its tip at (x2, y2), pointing away from (x1, y1). Only
   * horizontal, vertical and exact 45-degree segments get a head; any other slope draws nothing.
   */
  private def drawArrowHead(g: Graphics2D, x1: Int, y1: Int, x2:Int, y2:Int, arrowSize: Int) {
    val (dx, dy) = (x1 - x2, y1 - y2)
    (dx, dy) match {
      case (0,0) => // do nothing
      // For (0,0) to (10,0) with size 4, dx is -10, so deltaX is 4 and deltaY is 0. The points are
      // (6,-4), (10,0), (6,4), which form a chevron pointing right.
      case (_,0) | (0,_) =>
        val (deltaX, deltaY) = (-arrowSize * signum(dx), -arrowSize * signum(dy))
        val (aX, aY) = (Array(x2 - deltaX - deltaY, x2, x2 - deltaX + deltaY), Array(y2 - deltaX - deltaY, y2, y2 + deltaX - deltaY))
        g.drawPolyline(aX, aY, 3)

      // For (0,0) to (10,10) with size 4, the points are (6,10), (10,10), (10,6). These are two
      // legs running back along the axes from the tip.
      case (_,_) if dx == dy| dx == -dy => 
        val (deltaX, deltaY) = (-arrowSize * signum(dx), -arrowSize * signum(dy))
        val (aX, aY) = (Array(x2 - deltaX, x2, x2), Array(y2, y2, y2 - deltaY))
        g.drawPolyline(aX, aY, 3)
        
      case _ =>
    }  
  }
  
  /**
   * Size 1 draws nothing. A size of 0 or less is replaced by half the smaller side of r, so 20x10
   * gives 5, but by at least 1, so a side below 2 pixels draws nothing.
   */
  def drawSolidArrow(r: Rectangle, direction: Int, size: Int = 0) {
    if (size > 1 && useFillColor) {
      val (x, y) = (r.x + r.width / 2, r.y + r.height / 2)
      // d1 is size/2 rounded down and d2 the rest, so the triangle is exactly size long along the
      // direction. For size 5 the tip is 3 pixels past the centre and the base 2 pixels behind it.
      // The base spans 2*size across. Unknown directions draw nothing.
      val (d1, d2) = (size / 2, size - size/2)
      import ExtCanvas._
      direction match {
        case DIRECTION_LEFT =>
          val (xValues, yValues) = (Array(x + d1, x - d2, x + d1), Array(y - size, y, y + size))
          context.fillPolygon(xValues, yValues, 3)
     
        case DIRECTION_UP =>
          val (xValues, yValues) = (Array(x - size, x, x + size), Array(y + d1, y - d2, y + d1))
          context.fillPolygon(xValues, yValues, 3)
        
        case DIRECTION_RIGHT =>
          val (xValues, yValues) = (Array(x - d1, x + d2, x - d1), Array(y - size, y, y + size))
          context.fillPolygon(xValues, yValues, 3)
          
        case DIRECTION_DOWN =>
          val (xValues, yValues) = (Array(x - size, x, x + size), Array(y - d1, y + d2, y - d1))
          context.fillPolygon(xValues, yValues, 3)
          
        case DIRECTION_LEFT_RIGHT =>
          // The two triangles have their bases one pixel either side of the centre, so a gap is
          // left between them.
          val (xValues1, xValues2, yValues) = (Array(x -1 , x -1 - size, x -1), Array(x+1, x+1+size, x+1), Array(y - size, y, y + size))
          context.fillPolygon(xValues1, yValues, 3)
          context.fillPolygon(xValues2, yValues, 3)

        case DIRECTION_UP_DOWN =>
          val (xValues, yValues1, yValues2) = (Array(x - size, x, x + size), Array(y - 1, y - 1 - size, y - 1), Array(y + 1, y + 1 + size, y + 1))
          context.fillPolygon(xValues, yValues1, 3)
          context.fillPolygon(xValues, yValues2, 3)
          
        case _ =>
      }
    }
    else if (size <= 0) drawSolidArrow(r, direction, max(min(r.width / 2, r.height / 2), 1))
  }
  
  def drawGlobalArrowPath(path: Array[(Int, Int)], arrowSize: Int) {
    if (!path.isEmpty) {
      val (xValues, yValues, len) = splitArray(path)
      // Sets penColor on baseContext itself, so that colour stays set there after the call.
      baseContext.setColor(penColor)
      baseContext.drawPolyline(xValues, yValues, len)
      // A positive arrowSize also marks the start with a filled dot 2*((size+1)/2)+1 pixels wide,
      // centred on the first point. Size 4 gives a 5-pixel dot. A negative size skips the dot but
      // still draws a head of abs(size).
      if (arrowSize > 0) {
        val dotSize = (arrowSize+1) / 2
        val (cX, cY) = (xValues(0) - dotSize, yValues(0) - dotSize)
        baseContext.fillOval(cX, cY, dotSize * 2 + 1, dotSize * 2 + 1)
      }
      if (path.size >= 2) drawArrowHead(baseContext, xValues(len - 2), yValues(len - 2), xValues(len - 1), yValues(len - 1), abs(arrowSize))
    }
  }
  
  def drawGlobalArrowPath(path: Array[Point], arrowSize: Int) {
    val newPath: Array[Tuple2[Int, Int]] = path map (p => (p.x, p.y))
    drawGlobalArrowPath(newPath, arrowSize)
  }
  
  def drawSmallArrowPath(x1: Int, y1: Int, x2:Int, y2:Int, arrowSize: Int) {
    // Nothing is drawn unless the pen colour is in use. Here the dot is drawn whatever arrowSize
    // is.
    if (usePenColor) {
      val dotSize = (arrowSize + 1) / 2
      context.drawLine(x1, y1, x2, y2)
      context.fillOval(x1 - dotSize, y1 - dotSize, dotSize * 2 + 1, dotSize * 2 + 1)
      drawArrowHead(context, x1, y1, x2, y2, arrowSize)
    }
  }
  
  def drawSmallArrowPath(p1: Point, p2: Point, arrowSize: Int): Unit = drawSmallArrowPath(p1.x, p1.y, p2.x, p2.y, arrowSize)
  
  
  def drawValueField(r: Rectangle, value: String, leftJustified: Boolean, textColor: Color = null) {
    if (useFillColor) context.fillRect(r.x, r.y, r.width, r.height)
    if (usePenColor) context.drawRect(r.x, r.y, r.width, r.height)
    // The text is drawn in a child clipped 1 pixel inside the border. A null or empty value leaves
    // just the box. A null textColor keeps the colour the child inherits from context.
    if (value != null && value != "") {
      val g = context.create(r.x + 1, r.y + 1, r.width - 2, r.height - 2)
      val fm = g.getFontMetrics
      // Right-justified text keeps a 2-pixel margin but never starts left of x=2. The baseline
      // centres the font height: with height 20, font height 14 and ascent 11, y is 3+11=14.
      val x = if (leftJustified) 2 else Math.max(r.width - 2 - fm.stringWidth(value), 2)
      val y = (r.height - fm.getHeight) / 2 + fm.getMaxAscent
      if (textColor != null) g.setColor(textColor)
      g.drawString(value, x, y)
      g.dispose()
    }
  }
  
  def drawValueFields(r: Rectangle, valuesWithJustification: Array[(String, Boolean, Color)]) {
    if (valuesWithJustification.length > 1) {
      // Integer division can leave the box narrower than r. For width 100 and 3 values, each cell
      // is 33 and the box 99.
      val cellWidth = r.width / valuesWithJustification.length
      val fullWidth = cellWidth * valuesWithJustification.length 
      if (useFillColor) context.fillRect(r.x, r.y, fullWidth, r.height)
      if (usePenColor) {
        context.drawRect(r.x, r.y, fullWidth, r.height)
        for ((i, x) <- (1 to valuesWithJustification.length - 1) map (i => (i, r.x + i * cellWidth)))
          context.drawLine(x, r.y, x, r.y + r.height)
      }
      val g = context.create(r.x, r.y, fullWidth, r.height)
      val fm = g.getFontMetrics
      var left = 1
      val y = (r.height - fm.getHeight) / 2 + fm.getMaxAscent
      for ((value, leftJustified, textColor) <- valuesWithJustification) {
        if (value != null && value != "") {
          val x = if (leftJustified) left + 1 else left + Math.max(cellWidth - 2 - fm.stringWidth(value), 1)
          // The clip is in the child's coordinates and keeps each string inside its own cell,
          // clear of the dividers and border.
          g.setClip(left + 1, 2, cellWidth - 3, r.height - 3)
          if (textColor == null) g.setColor(penColor) else g.setColor(textColor)
          g.drawString(value, x, y)
        }
        left += cellWidth
      }
      g.dispose()
    }
    else if (!valuesWithJustification.isEmpty) drawValueField(r, valuesWithJustification(0)._1, valuesWithJustification(0)._2, valuesWithJustification(0)._3)
    else drawValueField(r, null, false, Canvas.black)
  }
  
  def drawValueFieldsWithIndex(r: Rectangle, valuesWithJustification: Array[(String, Boolean, Color)], startIndex: Int, indexColor: Color) {
    if (!valuesWithJustification.isEmpty) {
      val cellWidth = r.width / valuesWithJustification.length
      val fullWidth = cellWidth * valuesWithJustification.length 
      if (useFillColor) context.fillRect(r.x, r.y, fullWidth, r.height)
      if (usePenColor) context.drawRect(r.x, r.y, fullWidth, r.height)
      if (valuesWithJustification.length > 1) {
        for ((i, x) <- (1 to valuesWithJustification.length - 1) map (i => (i, r.x + i * cellWidth)))
          context.drawLine(x, r.y, x, r.y + r.height)
      }  
      // Each cell shows its number at half the font size in its top-left corner. The main baseline
      // moves down to ascent*5/4 to make room for it.
      val (mainFont, indexFont) = (context.getFont, context.getFont.deriveFont(context.getFont.getSize2D/2))
      val g = context.create(r.x, r.y, fullWidth, r.height)
      val fm = g.getFontMetrics
      var left = 1
      val y = (r.height - fm.getHeight) / 2 + fm.getMaxAscent * 5 / 4
      val indexY = 2 + fm.getMaxAscent / 2
      var index = startIndex
      for ((value, leftJustified, textColor) <- valuesWithJustification) {
        if (value != null && value != "") {
          val x = if (leftJustified) left + 1 else left + Math.max(cellWidth - 2 - fm.stringWidth(value), 1)
          g.setClip(left + 1, 2, cellWidth - 3, r.height - 3)
          g.setFont(indexFont)
          if (indexColor == null) g.setColor(penColor) else g.setColor(indexColor) 
          g.drawString(index.toString, left + 1, indexY)
          g.setFont(mainFont)
          if (textColor == null) g.setColor(penColor) else g.setColor(textColor)
          g.drawString(value, x, y)
        }
        left += cellWidth
        // The index advances for empty cells too, so every cell is numbered startIndex plus its
        // position, even though empty cells show no number.
        index += 1
      }
      g.dispose()
    }
    else drawValueField(r, null, false, Canvas.black)
  }
  
  
}

/**
 * The companion object of <code>ExtCanvas</code> contains only the definition of the constants
 * indicating an arrow direction.
 */
object ExtCanvas {
  /**
   * These are the direction codes matched by drawSolidArrow; any other value draws nothing.
   */
  val DIRECTION_LEFT = 0
  val DIRECTION_UP = 1
  val DIRECTION_RIGHT = 2
  val DIRECTION_DOWN = 3
  val DIRECTION_LEFT_RIGHT = 4
  val DIRECTION_UP_DOWN = 5
}
