/*
 * Shows PNM images given as text (P1 bitmap, P2 grey, P3 colour) through ShowWindow.showNetBitmap.
 * The helper finds the window titled DalriRix: Image, digs its JImagePanel out of the component
 * tree, and reads the raster back row by row. The tests check sample scaling, comment skipping and
 * window sizing.
 */
package dalririx.utils

import java.awt.{Container, Frame}

import org.junit.Assert._
import org.junit.Test

class ShowWindowTest {

  /** The raster of the image window's panel after showing `text`, one sample array per pixel. */
  private def show(text: String): (Frame, Array[Array[Int]]) = {
    ShowWindow.showNetBitmap(text)
    val frame = Frame.getFrames.find(_.getTitle == "DalriRix: Image").get
    // Depth-first search that returns the first JImagePanel found under the component; anything
    // that is not a container ends its branch.
    def panel(c: java.awt.Component): Option[ShowWindow.JImagePanel] = c match {
      case p: ShowWindow.JImagePanel => Some(p)
      case c: Container => c.getComponents.view.flatMap(panel).headOption
      case _ => None
    }
    // getPixel with a null array makes a new array for each pixel, holding one sample for grey and
    // three for colour.
    val raster = panel(frame).get.image.getRaster
    (frame, for (y <- Array.range(0, raster.getHeight); x <- Array.range(0, raster.getWidth))
      yield raster.getPixel(x, y, null: Array[Int]))
  }

  @Test def p1HasNoMaxvalAndOneIsBlack(): Unit = {
    // The numbers in the comment are not read as the size. In P1 a 1 is black, so 1 0 1 gives 0,
    // 255, 0.
    val (frame, pixels) = show("P1\n# comment 1 2 3\n3 1\n1 0 1")
    assertEquals(List(0, 255, 0), pixels.map(_(0)).toList)
    assertTrue("the window fits the image", frame.getWidth >= 3 && frame.isVisible)
  }

  @Test def p2ScalesToMaxvalAndSkipsCommentsBetweenValues(): Unit = {
    val (_, pixels) = show("P2 4 1 # width and height\n15\n0 5\n# more\n15 7")
    // Samples scale from maxval 15 to 255: 5 gives 5 * 255 / 15 = 85, and 7 gives 119.
    assertEquals(List(0, 85, 255, 119), pixels.map(_(0)).toList)
  }

  @Test def p3ReadsThreeSamplesPerPixel(): Unit = {
    // The lower-case p3 header is accepted, and with maxval 255 the samples pass through
    // unchanged.
    val (frame, pixels) = show("p3 2 1 255  255 0 0  0 128 255")
    assertEquals(List(255, 0, 0, 0, 128, 255), pixels.flatten.toList)
    val width = frame.getWidth
    // The same frame is reused, and showing a 40-pixel row widens it.
    show("P2 40 1 1 " + "1 " * 40)
    assertTrue("a wider image widens the window", frame.getWidth > width)
  }
}
