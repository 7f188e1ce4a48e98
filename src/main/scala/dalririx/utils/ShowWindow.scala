/*
 * Parses plain-text Netpbm images (P1 bitmap, P2 gray, P3 color) or an HTML string and shows each
 * in its own Swing frame, built lazily on first use and reused after that. showNetBitmap reads
 * tokens, scales samples to 0..255 and passes them through ImagePanel to JImagePanel, which builds
 * a BufferedImage, before the frame is resized and packed. showHtml sets the editor text on the
 * event thread and packs its frame.
 */
package dalririx.utils

import java.awt.{Dimension, Graphics}
import java.awt.image.BufferedImage
import javax.swing.JPanel

import scala.swing.{BoxPanel, EditorPane, Frame, ScrollPane, Panel, Orientation, Swing}

object ShowWindow {

  def showNetBitmap(s: String): Unit = {
    // Read offset into s, shared by nextToken across calls; each token moves it forward.
    var pos: Int = 0
    // Returns the next whitespace-separated token, skipping '#' comments up to the end of the line
    def nextToken(): String = {
      var i = pos
      // Once input runs out the result is empty, and nextInt then fails in toInt with
      // NumberFormatException.
      if (pos < s.length) {
        while (i < s.length && s(i) <= ' ') i +=1
        if (i < s.length && s(i) == '#') {
          while (i < s.length && s(i) >= ' ') i += 1
          pos = i
          return nextToken()
        }
        else {
          var j = i
          while (j < s.length && s(j) > ' ') j += 1
          pos = j
          return s.substring(i, j)
        }
      }
      ""
    }
    def nextInt: Int = nextToken().toInt

    val format = nextToken().toUpperCase
    val width = nextInt
    val height = nextInt
    // P1 has no maxval field, so reading one would consume the first pixel.
    val maxval = if (format == "P1") 1 else nextInt
    val samples: Array[Int] = format match  {
      case "P1" =>
        val samples = new Array[Int](width * height)
        for (i <- samples.indices)
          // Sample 1 gives 0 and sample 0 gives 0x00ffffff, so 1 is the dark value.
          samples(i) = 0x00ffffff * (1 - nextInt)
        samples
      case "P2" =>
        val samples = new Array[Int](width * height)
        for( i <- samples.indices)
          // Multiplying before dividing keeps precision: with maxval 15, sample 7 gives 1785 / 15
          // = 119.
          samples(i) = 0x000000ff & (255 * nextInt / maxval)
        samples
      case "P3" =>
        // Three ints per pixel, in the red, green, blue band order of a TYPE_INT_RGB raster.
        val samples = new Array[Int](width * height * 3)
        for (i <- samples.indices)
          samples(i) = 0x000000ff & (255 * nextInt / maxval)
        samples
      // Any other format leaves the window untouched.
      case _ => return
    }

    imgPanel.updateImage(width, height, samples, format == "P3")
    imgPanel.preferredSize = new Dimension(width, height)
    // The scroll pane keeps the old size until it is invalidated; pack then fits the new image.
    imgPanel.peer.invalidate()
    imgPanel.repaint()
    imgWindow.pack()
    imgWindow.centerOnScreen()
    imgWindow.visible = true
  }

  def showHtml(s: String): Unit = Swing.onEDT {
    htmlText.contentType = "text/html"
    htmlText.text = s
    // At its old size the pane would wrap the new page to the old width; from zero, pack fits it.
    htmlText.peer.setSize(0, 0)
    htmlWindow.pack()
    htmlWindow.centerOnScreen()
    htmlWindow.visible = true
  }

  private lazy val htmlText = new EditorPane

  private lazy val htmlWindow: Frame = new Frame {
    title = "DalriRix: HTML"
    contents = new BoxPanel(Orientation.Horizontal) {
      contents += htmlText
    }
  }

  /**
   * Lazy, so no Swing component exists until the first image is shown.
   */
  private lazy val imgPanel = new ImagePanel()

  private lazy val imgWindow: Frame = new Frame {
    title = "DalriRix: Image"
    contents = new ScrollPane(imgPanel)
  }

  class JImagePanel extends JPanel {
    var image: BufferedImage = _

    /**
     * Replaces the image on each call; hasColors expects three samples per pixel, otherwise one
     * gray sample.
     */
    def updateImage(width: Int, height: Int, samples: Array[Int], hasColors: Boolean): Unit = {
      if (hasColors) image =
          new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
      else
          image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY)

      image.getRaster.setPixels(0, 0, width, height, samples)
    }

    override protected def paintComponent(g: Graphics): Unit = {
      super.paintComponent(g)
      g.drawImage(image, 0, 0, null)
    }
  }

  class ImagePanel extends Panel {

    /**
     * Overriding peer makes updateImage reach the JImagePanel that holds and paints the image.
     */
    override lazy val peer: JImagePanel with SuperMixin = new JImagePanel with SuperMixin

    def updateImage(width: Int, height: Int, samples: Array[Int], hasColors: Boolean): Unit = {
      peer.updateImage(width, height, samples, hasColors)
    }
  }

}
