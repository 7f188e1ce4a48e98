package dalririx.gui.canvas

import java.awt.{Color, Cursor, Dimension, Point}
import javax.swing.{JPanel, JViewport}
import scala.collection.mutable.ArrayBuffer
import scala.swing.{Graphics2D, Panel}
import scala.swing.event._

/**
 * The panel that holds the elements: it paints them with an <code>ExtCanvas</code> whose viewport
 * is the visible part of the panel (inside a ScrollPane, the part in view), passes the mouse to
 * the element under the pointer and lets the user drag the vertical separator where no element
 * is. Its preferred size grows with the columns of its <code>ViewElementManager</code>s, so that
 * a ScrollPane scrolls it.
 */
abstract class CanvasPanel extends Panel {

  private val elements = ArrayBuffer[CanvasPanelElement]()

  private[canvas] val managers = ArrayBuffer[ViewElementManager]()

  private var hoverElement: CanvasPanelElement = null
  private var pressedElement: CanvasPanelElement = null
  private var lastPoint = new Point(0, 0)
  private var draggingSeparator = false

  /**
   * In a ScrollPane the panel is repainted whole when it scrolls instead of moved, as the columns
   * follow the view (ViewElementManager.adjustForScrollDelta).
   */
  override lazy val peer = new JPanel with SuperMixin {
    override def addNotify() {
      super.addNotify()
      getParent match {
        case viewport: JViewport => viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE)
        case _ =>
      }
    }
  }

  background = Color.white

  def getVerticalSeparatorPos(): Int

  def setVerticalSeparatorPos(p: Int): Unit

  private[canvas] def addChildElement(e: CanvasPanelElement) {
    elements += e
    e.parent = this
    repaint()
  }

  def removeChildElement(e: CanvasPanelElement) {
    elements -= e
    e.parent = null
    if (hoverElement eq e) hoverElement = null
    if (pressedElement eq e) pressedElement = null
    repaint()
  }

  /**
   * The preferred size reaches to the right of the widest and the bottom of the longest column.
   */
  private[canvas] def columnsChanged() {
    val d = new Dimension((managers.map(m => m.left + m.width) :+ 0).max + CanvasPanel.MARGIN,
      (managers.map(_.columnBottom) :+ 0).max + CanvasPanel.MARGIN)
    if (d != preferredSize) {
      preferredSize = d
      revalidate()
    }
  }

  override protected def paintComponent(g: Graphics2D) {
    super.paintComponent(g)
    val canvas = new ExtCanvas(g, 1.0, peer.getVisibleRect)
    val x = getVerticalSeparatorPos()
    canvas.penColor = Canvas.antiqueWhite.darker
    canvas.line(x, 0, x, size.height)
    paintElements(canvas)
    canvas.paintDeferred()
    canvas.baseContext.dispose()
  }

  def paintElements(canvas: Canvas) {
    for (e <- elements if e.visible) e.paint(canvas)
  }

// =====================   Mouse   ==================================================

  /**
   * The topmost element under p: the one painted last.
   */
  private def elementAt(p: Point) = elements.reverseIterator.find(e => e.visible && e.hitTest(p.x, p.y)).orNull

  private def onSeparator(p: Point) = math.abs(p.x - getVerticalSeparatorPos()) <= CanvasPanel.SEPARATOR_GRIP

  /**
   * p relative to the inner top left corner of e's border.
   */
  private def local(e: CanvasPanelElement, p: Point) = (p.x - e.left - e.borderWidth, p.y - e.top - e.borderWidth)

  listenTo(mouse.clicks, mouse.moves)

  reactions += {
    case MouseMoved(_, p, _) =>
      val e = elementAt(p)
      if (e ne hoverElement) {
        if (hoverElement != null) hoverElement.mouseExit()
        hoverElement = e
        if (e != null) e.mouseEnter()
      }
      if (e != null) {
        val (x, y) = local(e, p)
        e.mouseMoved(x, y)
      }
      cursor = Cursor.getPredefinedCursor(if (e == null && onSeparator(p)) Cursor.E_RESIZE_CURSOR else Cursor.DEFAULT_CURSOR)

    case MouseExited(_, _, _) =>
      if (hoverElement != null) hoverElement.mouseExit()
      hoverElement = null

    case MousePressed(_, p, _, _, _) =>
      lastPoint = p
      pressedElement = elementAt(p)
      if (pressedElement != null) {
        val (x, y) = local(pressedElement, p)
        pressedElement.mouseDown(x, y)
      }
      else draggingSeparator = onSeparator(p)

    case MouseDragged(_, p, _) =>
      if (draggingSeparator) setVerticalSeparatorPos(p.x)
      else if (pressedElement != null) {
        val (x, y) = local(pressedElement, p)
        pressedElement.mouseDragged(x, y, p.x - lastPoint.x, p.y - lastPoint.y)
      }
      lastPoint = p

    case MouseReleased(_, p, _, _, _) =>
      if (pressedElement != null) {
        val (x, y) = local(pressedElement, p)
        pressedElement.mouseUp(x, y)
      }
      pressedElement = null
      draggingSeparator = false

    case MouseClicked(_, p, _, _, _) =>
      val e = elementAt(p)
      if (e != null) {
        val (x, y) = local(e, p)
        e.mouseClicked(x, y)
      }
  }
}

object CanvasPanel {
  private val MARGIN = 10
  private val SEPARATOR_GRIP = 3
}
