package dalririx.gui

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
}
