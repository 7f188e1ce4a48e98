/*
 * Tests breakpoints and the tracking arrow of SyntaxScrollPane: bookmarks toggle only while
 * bookmarking is enabled, setTrackingLine reports whether the line exists, and the arrow painted
 * on a breakpoint row must show in the gutter's icon row header.
 */
package dalririx.gui

import java.awt.Color
import java.awt.image.BufferedImage
import javax.swing.JFrame

import org.fife.ui.rtextarea.IconRowHeader
import org.junit.Assert._
import org.junit.Test

class SyntaxScrollPaneTest {

  @Test def breakpointsAreSetOnlyWhileEnabledAndTheArrowIsNone(): Unit = {
    val area = new SyntaxTextArea
    area.text = "a = 1\nb = 2\nc = 3\n"
    val scroll = new SyntaxScrollPane(area)
    scroll.toggleBookmark(1)
    assertEquals(0, scroll.getBreakpoints.length)
    scroll.bookmarkingEnabled = true
    scroll.toggleBookmark(2)
    scroll.toggleBookmark(0)
    assertTrue(scroll.setTrackingLine(1))
    assertTrue(scroll.setTrackingLine(2))
    assertEquals(Seq(0, 2), scroll.getBreakpoints.toSeq.sorted)
    scroll.toggleBookmark(2)
    assertEquals(Seq(0), scroll.getBreakpoints.toSeq)
    assertFalse(scroll.setTrackingLine(4))
    scroll.clearBreakpoints()
    assertEquals(0, scroll.getBreakpoints.length)
  }

  @Test def theArrowIsDrawnOverABreakpoint(): Unit = {
    val area = new SyntaxTextArea
    area.text = "a = 1\nb = 2\n"
    val scroll = new SyntaxScrollPane(area)
    scroll.bookmarkingEnabled = true
    scroll.toggleBookmark(1)
    scroll.setTrackingLine(1)
    val frame = new JFrame
    frame.add(scroll.peer)
    frame.pack()
    val header = scroll.peer.getGutter.getComponents.collectFirst { case h: IconRowHeader => h }.get
    val image = new BufferedImage(header.getWidth, header.getHeight, BufferedImage.TYPE_INT_RGB)
    header.paint(image.getGraphics)
    val y = area.peer.modelToView(area.peer.getLineStartOffset(1)).getCenterY.toInt
    frame.dispose()
    assertEquals(new Color(0, 150, 0), new Color(image.getRGB(header.getWidth / 2, y)))
  }
}
