package dalririx.gui.canvas

import java.awt.Rectangle
import scala.collection.mutable.ArrayBuffer

/**
 * One column of view elements on a panel: the elements are stacked from <code>top</code>
 * downwards with <code>sepSpace</code> pixels between them, all at <code>left</code> and
 * <code>width</code> wide. A new element goes to the top of the column, or to the end if it
 * asks for it (<code>appendAtEndToManager</code>).
 */
class ViewElementManager(val parent: CanvasPanel) {

  private val elements = ArrayBuffer[ViewElement]()

  parent.managers += this

  private var _left = 0
  private var _top = 0
  private var _width = 100
  private var _sepSpace = 10

  def left = _left
  def left_=(x: Int) = { _left = x; layout() }

  def top = _top
  def top_=(y: Int) = { _top = y; layout() }

  def width = _width
  def width_=(w: Int) = { _width = w; layout() }

  def sepSpace = _sepSpace
  def sepSpace_=(s: Int) = { _sepSpace = s; layout() }

  /**
   * How far the column is moved down to follow the scrolled view (see adjustForScrollDelta).
   */
  private var scrollDelta = 0

  private var layingOut = false

  /**
   * The bottom of the column without scrollDelta.
   */
  private[canvas] def columnBottom =
    elements.filter(_.visible).foldLeft(top)(_ + _.height + sepSpace)

  /**
   * Places the visible elements one below the other and gives them the column's width; then the
   * panel adapts its size. The elements' own size changes during this are not passed back.
   */
  private def layout(): Unit = if (!layingOut) {
    layingOut = true
    var y = top + scrollDelta
    for (e <- elements if e.visible) {
      e.bounds.x = left
      e.bounds.y = y
      if (e.bounds.width != width) {
        e.bounds.width = width
        e.adjustSize()
        e.sizeChanged()
      }
      y += e.height + sepSpace
    }
    layingOut = false
    parent.columnsChanged()
    parent.repaint()
  }

  def addElement(e: ViewElement) = if (e != null && !elements.contains(e)) {
    if (e.appendAtEndToManager) elements += e else elements.insert(0, e)
    e.manager = this
    parent.addChildElement(e)
    layout()
  }

  def removeElement(e: ViewElement) = if (elements.contains(e)) {
    elements -= e
    e.manager = null
    parent.removeChildElement(e)
    layout()
  }

  def clear() = {
    for (e <- elements) {
      e.manager = null
      parent.removeChildElement(e)
    }
    elements.clear()
    layout()
  }

  def findElement(p: ViewElement => Boolean): Option[ViewElement] = elements.find(p)

  def getElement(index: Int): Option[ViewElement] =
    if (index >= 0 && index < elements.length) Some(elements(index)) else None

  def elementCount() = elements.length

  /**
   * Called by an element whose size changed.
   */
  def sizeChanged(): Unit = layout()

  /**
   * Lets the column follow the view when the panel is scrolled down, as far as the panel leaves
   * room below it: a column shorter than the view stays in sight while a longer one is read
   * further down. With the view at the top nothing moves.
   */
  def adjustForScrollDelta(viewport: Rectangle) {
    val delta = math.max(0, math.min(viewport.y, parent.size.height - columnBottom))
    if (delta != scrollDelta) {
      scrollDelta = delta
      layout()
    }
  }
}
