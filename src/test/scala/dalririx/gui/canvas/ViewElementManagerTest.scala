/*
 * Tests how ViewElementManager stacks elements in one column with left 10, top 5, width 150 and 20
 * pixels between elements, on a CanvasPanel whose separator methods do nothing.
 */
package dalririx.gui.canvas

import java.awt.{Dimension, Rectangle}
import org.junit.Assert._
import org.junit.Test

class ViewElementManagerTest {

  private val panel = new CanvasPanel {
    def getVerticalSeparatorPos() = 0
    def setVerticalSeparatorPos(p: Int) = ()
  }
  private val manager = new ViewElementManager(panel) {
    left = 10
    top = 5
    width = 150
    sepSpace = 20
  }
  // ViewElements are 40 high until they get fields.
  private val (a, b) = (new ViewElement, new ViewElement)

  @Test def newElementsGoOnTopAndTheColumnIsStacked(): Unit = {
    manager.addElement(a)
    manager.addElement(b)
    val atEnd = new ViewElement { override def appendAtEndToManager() = true }
    manager.addElement(atEnd)
    assertEquals(Some(b), manager.getElement(0))
    // b, added last, sits on top at 5, then a at 5 + 40 + 20 = 65, and the element that asks for
    // the end at 125.
    assertEquals(Seq(5, 65, 125), Seq(b.top, a.top, atEnd.top))
    assertTrue(Seq(a, b, atEnd).forall(e => e.left == 10 && e.width == 150 && e.parent == panel))
    // The last element ends at 125 + 40 + 20 = 185; the panel asks for 10 more.
    assertEquals(185 + 10, panel.preferredSize.height)
    assertEquals(None, manager.getElement(3))
  }

  @Test def removingAnElementClosesTheGap(): Unit = {
    manager.addElement(a)
    manager.addElement(b)
    manager.removeElement(b)
    assertEquals(1, manager.elementCount())
    assertEquals(5, a.top)
    assertNull(b.manager)
    assertNull(b.parent)
    // A folded element takes only its caption and border.
    manager.addElement(b)
    b.canFold = true
    b.folded = true
    assertEquals(5 + b.height + 20, a.top)
  }

  @Test def aShortColumnFollowsTheViewAsFarAsThePanelReaches(): Unit = {
    manager.addElement(a)
    panel.peer.setSize(new Dimension(400, 500))
    manager.adjustForScrollDelta(new Rectangle(0, 100, 400, 200))
    // The view's top moved to 100, so the column follows it down to 100 + 5.
    assertEquals(105, a.top)
    // The column (5 + 40 + 20 = 65 high) ends at the panel's bottom.
    manager.adjustForScrollDelta(new Rectangle(0, 480, 400, 200))
    assertEquals(440, a.top)
    manager.adjustForScrollDelta(new Rectangle(0, 0, 400, 200))
    assertEquals(5, a.top)
  }
}
