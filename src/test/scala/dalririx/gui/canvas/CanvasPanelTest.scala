/*
 * Drives a DebugViewPanel with mouse events dispatched to its peer, and tests ViewElement and its
 * scroll bar directly. The separator checks rest on the panel's starting layout, with the
 * separator at 161, and read positions and widths back afterwards.
 */
package dalririx.gui.canvas

import java.awt.event.MouseEvent
import org.junit.Assert._
import org.junit.Test
import dalririx.gui.debugger.DebugViewPanel

class CanvasPanelTest {

  private val panel = new DebugViewPanel

  private def mouse(id: Int, x: Int, y: Int) =
    // A single left-button click event at (x, y) without modifiers, sent straight to the
    // component.
    panel.peer.dispatchEvent(new MouseEvent(panel.peer, id, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1))

  @Test def draggingTheSeparatorIsClampedAndMovesBothColumns(): Unit = {
    assertEquals(161, panel.getVerticalSeparatorPos())
    mouse(MouseEvent.MOUSE_PRESSED, 162, 300)
    mouse(MouseEvent.MOUSE_DRAGGED, 600, 300)
    // The drag to 600 is held at 401; the frame column then is 390 wide and the object column
    // starts at 440 with the same width.
    assertEquals(401, panel.getVerticalSeparatorPos())
    assertEquals((390, 440, 390), (panel.frameManager.width, panel.objectManager.left, panel.objectManager.width))
    mouse(MouseEvent.MOUSE_DRAGGED, 20, 300)
    mouse(MouseEvent.MOUSE_RELEASED, 20, 300)
    // The drag left to 20 is held at the lower limit, 161.
    assertEquals(161, panel.getVerticalSeparatorPos())
    // Away from the separator a press drags nothing.
    mouse(MouseEvent.MOUSE_PRESSED, 100, 300)
    mouse(MouseEvent.MOUSE_DRAGGED, 300, 300)
    assertEquals(161, panel.getVerticalSeparatorPos())
  }

  @Test def aClickOnTheCaptionOfTheElementUnderThePointerFoldsIt(): Unit = {
    val element = new ObjectViewElement("x")
    panel.objectManager.addElement(element)
    mouse(MouseEvent.MOUSE_CLICKED, 250, 36)  // below the caption
    assertFalse(element.folded)
    mouse(MouseEvent.MOUSE_CLICKED, 250, 15)
    assertTrue(element.folded)
    // Folded, the element keeps its 24-pixel caption plus twice the field spacing.
    assertEquals(24 + 2 * CanvasPanelConstants.FIELD_SEP_SPACE, element.height)
  }

  @Test def aFieldSetPastTheEndIsFoundUnderThePointerAndScrolls(): Unit = {
    class Padded extends ViewElement { def set(index: Int, f: ValueField) = setValueField(index, f) }
    val element = new Padded
    val (a, b) = (new ValueField(null), new ValueField(null))
    // Setting index 2 of an element without fields fills the places before it with null.
    element.set(2, a)
    assertEquals(Seq(null, null, a), element.fields)
    element.mouseMoved(5, 5)  // the field lies at (0, 0, 21, 21)
    assertSame(a, element.selectedField)
    element.set(13, b)  // 14 fields, the first still null
    assertSame(b, element.fields(13))
    // With 14 fields the scroll bar's cell is one 21-pixel field plus the spacing.
    assertEquals(21 + CanvasPanelConstants.FIELD_SEP_SPACE, element.scrollBar.cellSize)
  }

  @Test def theScrollBarFollowsTheDragWithinItsRange(): Unit = {
    val element = new ViewElement  // 40 high: a bar of 39 with a thumb of 12 over 10 steps
    element.initScrollBar(false, 20, 10)
    element.sizeChanged()
    val x = element.scrollBar.left + 2
    element.mouseDown(x, 30)  // beside the thumb, which is then centred on the pointer
    // The thumb is centred on y 30, which is step 9 of 10; the drag down is held at 10, the drag
    // up to -100 reaches 0, and after mouseUp a drag no longer moves it.
    assertEquals(9, element.scrollBar.pos)
    element.mouseDragged(x, 500, 0, 470)
    assertEquals(10, element.scrollBar.pos)
    element.mouseDragged(x, -100, 0, -600)
    element.mouseUp(x, -100)
    element.mouseDragged(x, 200, 0, 300)
    assertEquals(0, element.scrollBar.pos)
  }
}
