/*
 * Draws on a white 200 by 40 RGB image through Canvas and ExtCanvas and checks the result pixel by
 * pixel. JUnit makes a new instance for each test, so each starts with a fresh image, graphics and
 * canvas; inked gives the bounding box of every non-white pixel.
 */
package dalririx.gui.canvas

import java.awt.{Color, Rectangle}
import java.awt.image.BufferedImage
import org.junit.Assert._
import org.junit.Test

class CanvasTest {

  private val image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB)
  private val g = image.createGraphics()
  g.setColor(Color.white)
  g.fillRect(0, 0, 200, 40)
  private val canvas = new Canvas(g, 1.0)

  /** The columns and rows that are not white: (minX, maxX, minY, maxY). */
  private def inked = {
    // Scans every pixel; min and max throw on an empty sequence, so inked needs at least one inked
    // pixel.
    val points = for (x <- 0 until 200; y <- 0 until 40 if image.getRGB(x, y) != Color.white.getRGB) yield (x, y)
    (points.map(_._1).min, points.map(_._1).max, points.map(_._2).min, points.map(_._2).max)
  }

  private val r = new Rectangle(20, 4, 160, 32)

  @Test def centredTextIsCentredAndClippedToTheRectangle(): Unit = {
    canvas.drawTextCentered(r, "HH")
    val (minX, maxX, _, _) = inked
    // The middle of the inked columns must lie within 2 pixels of 100, the centre of the rectangle
    // from 20 to 180.
    assertTrue(s"$minX..$maxX", math.abs((minX + maxX) / 2 - 100) <= 2)
    g.fillRect(0, 0, 200, 40)
    canvas.drawTextCentered(new Rectangle(90, 4, 20, 32), "H" * 40)
    val (clipMin, clipMax, _, _) = inked
    assertTrue(s"$clipMin..$clipMax", clipMin >= 90 && clipMax < 110)
  }

  @Test def windowsNestAndToGlobalAddsTheirOrigins(): Unit = {
    canvas.saveAndSetWindow(10, 20, 100, 20)
    canvas.saveAndSetWindow(5, 3, 50, 10)
    // Nested windows add their origins: (10, 20) + (5, 3) + (1, 1) = (16, 24).
    assertEquals((16, 24), canvas.toGlobal(1, 1))
    canvas.line(0, 0, 0, 0)
    // A line from (0, 0) to (0, 0) in the inner window inks the single pixel (15, 23).
    assertEquals((15, 15, 23, 23), inked)
    canvas.restore()
    assertEquals((11, 21), canvas.toGlobal((1, 1)))
    canvas.restore()
    // One restore more than the windows set leaves the whole canvas, where toGlobal adds nothing.
    canvas.restore()  // the whole canvas stays
    assertEquals((1, 1), canvas.toGlobal(1, 1))
  }

  @Test def transparencyHoldsOnlyForTheFillColourItWasSetFor(): Unit = {
    canvas.setColor(null, Color.black)
    canvas.fillColorTransparency = 0.5
    canvas.rectangle(0, 0, 10, 10)
    val gray = new Color(image.getRGB(5, 5))
    // Black filled at half transparency over white gives a red channel of about 128.
    assertTrue(gray.toString, math.abs(gray.getRed - 128) <= 2)
    canvas.fillColor = Color.black
    canvas.rectangle(0, 0, 10, 10)
    // Setting fillColor again drops the transparency, so the fill is opaque black.
    assertEquals(Color.black.getRGB, image.getRGB(5, 5))
  }

  @Test def aSolidArrowOfDefaultSizeFitsItsRectangleAndNoneFitsUnderTwoPixels(): Unit = {
    val ext = new ExtCanvas(g, 1.0, new Rectangle(0, 0, 200, 40))
    ext.setColor(Color.black, Color.black)
    ext.drawSolidArrow(new Rectangle(20, 4, 1, 32), ExtCanvas.DIRECTION_RIGHT)  // half of 1 is 0
    assertTrue((0 until 200).forall(x => (0 until 40).forall(y => image.getRGB(x, y) == Color.white.getRGB)))
    // 20 x 10 at (20, 4) gives size 5: the triangle (28, 4), (33, 9), (28, 14), filled inside.
    ext.drawSolidArrow(new Rectangle(20, 4, 20, 10), ExtCanvas.DIRECTION_RIGHT)
    assertEquals((28, 32, 5, 13), inked)
  }

  @Test def paintOnTopWaitsForPaintDeferredAndKeepsItsColours(): Unit = {
    canvas.setColor(Color.red, Color.red)
    canvas.paintOnTop(_.rectangle(0, 0, 10, 10))
    canvas.setColor(Color.blue, Color.blue)
    canvas.rectangle(0, 0, 10, 10)
    assertEquals(Color.blue.getRGB, image.getRGB(5, 5))
    canvas.paintDeferred()
    assertEquals(Color.red.getRGB, image.getRGB(5, 5))
  }
}
