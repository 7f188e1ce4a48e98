package dalririx.gui.canvas

import java.awt.{Color, Point, Rectangle}

/**
 * An element drawn on a <code>CanvasPanel</code>: a frame around a caption and a client area,
 * with a border of <code>borderWidth</code> all around.
 *
 * <code>bounds</code> is in the panel's coordinates. The mouse methods get coordinates relative
 * to the inner top left corner of the border, where the caption begins; the client area starts
 * <code>captionHeight</code> below it.
 */
abstract class CanvasPanelElement {

  var parent: CanvasPanel = null

  val bounds: Rectangle

  var background: Color = Canvas.white

  var frameColor: Color = Canvas.darkBrown

  private var _visible = true

  def visible = _visible

  def visible_=(v: Boolean) = if (v != _visible) {
    _visible = v
    repaintAll()
  }

// =====================   Size   ===================================================

  def left = bounds.x
  def top = bounds.y
  def width = bounds.width
  def height = bounds.height
  def right = left + width
  def bottom = top + height

  def borderWidth = 1

  def captionHeight = 0

  def nonClientWidth = 2 * borderWidth

  def nonClientHeight = 2 * borderWidth + captionHeight

  def clientWidth = bounds.width - nonClientWidth

  def clientHeight = bounds.height - nonClientHeight

  def clientHeight_=(h: Int) = bounds.height = h + nonClientHeight

  /**
   * The caption's rectangle in the caption's own window; a new one on each call.
   */
  def captionRect = new Rectangle(0, 0, width - 2 * borderWidth, captionHeight)

  /**
   * Fits the client area to the contents after the width changed.
   */
  def adjustSize() {}

  def sizeChanged() = repaintAll()

  def getHeadPoint(): Point

  def hitTest(x: Int, y: Int): Boolean

// =====================   Painting   ===============================================

  def repaint() = if (parent != null) parent.repaint(new Rectangle(bounds.x, bounds.y, bounds.width + 1, bounds.height + 1))

  def repaintAll() = if (parent != null) parent.repaint()

  /**
   * The frame in the panel's coordinates, then the caption, the client area and the scroll bar,
   * each in its own window.
   */
  def paint(canvas: Canvas) {
    paintFrame(canvas)
    val (x, y) = (bounds.x + borderWidth, bounds.y + borderWidth)
    canvas.saveAndSetWindow(x, y, width - 2 * borderWidth, captionHeight)
    paintCaption(canvas)
    canvas.restore()
    canvas.saveAndSetWindow(x, y + captionHeight, clientWidth, clientHeight)
    paintContents(canvas)
    canvas.restore()
    canvas.saveAndSetWindow(x, y, width - 2 * borderWidth, height - 2 * borderWidth)
    paintScrollbar(canvas)
    canvas.restore()
  }

  def paintFrame(canvas: Canvas): Unit

  def paintCaption(canvas: Canvas) {}

  def paintContents(canvas: Canvas): Unit

  def paintScrollbar(canvas: Canvas): Unit

// =====================   Mouse   ==================================================

  def mouseEnter(): Unit

  def mouseExit(): Unit

  def mouseMoved(x: Int, y: Int): Unit

  def mouseClicked(x: Int, y: Int): Unit

  def mouseDown(x: Int, y: Int): Unit

  def mouseDragged(x: Int, y: Int, deltaX: Int, deltaY: Int): Unit

  def mouseUp(x: Int, y: Int): Unit
}
