package dalririx.gui.canvas

import java.awt.Rectangle

/**
 * The scroll bar of a <code>ScrollableCanvasPanelElement</code>, in the coordinates of the
 * owner's inner area (as its mouse methods get them). It is vertical unless it is wider than
 * high. Its position runs from 0 to <code>maxValue</code>; one step scrolls
 * <code>cellSize</code> pixels.
 */
class CanvasPanelScrollBar(owner: ScrollableCanvasPanelElement) {

  var left = 0
  var top = 0
  var width = CanvasPanelScrollBar.SIZE
  var height = CanvasPanelScrollBar.SIZE

  var cellSize = 1

  private var _maxValue = 0
  private var _pos = 0

  def maxValue = _maxValue

  def maxValue_=(m: Int) = {
    _maxValue = math.max(m, 0)
    pos = _pos
  }

  def pos = _pos

  /**
   * Kept within 0..maxValue.
   */
  def pos_=(p: Int) = {
    val newPos = math.min(math.max(p, 0), maxValue)
    if (newPos != _pos) {
      _pos = newPos
      owner.repaint()
    }
  }

  def isHorizontal = width > height

  def isVertical = !isHorizontal

  private var _mouseHover = false

  def mouseHover = _mouseHover

  def mouseEnter() = { _mouseHover = true; owner.repaint() }

  def mouseExit() = { _mouseHover = false; owner.repaint() }

  def hitTest(x: Int, y: Int) = new Rectangle(left, top, width, height).contains(x, y)

// =====================   Thumb   ==================================================

  private def length = if (isVertical) height else width

  /**
   * The thumb shows the visible part of all: a bar of length L over maxValue * cellSize hidden
   * pixels is L * L / (L + maxValue * cellSize) long, and at least MIN_THUMB.
   */
  private def thumbLength =
    math.min(length, math.max(CanvasPanelScrollBar.MIN_THUMB, length * length / (length + maxValue * cellSize)))

  private def thumbStart = if (maxValue == 0) 0 else (length - thumbLength) * pos / maxValue

  private def along(x: Int, y: Int) = if (isVertical) y - top else x - left

  /**
   * Where the thumb was taken: a press on the thumb keeps its point under the pointer, a press
   * beside it centres the thumb on the pointer.
   */
  private var grip = 0

  def mouseBeginDrag(x: Int, y: Int) {
    val a = along(x, y)
    grip = if (a >= thumbStart && a < thumbStart + thumbLength) a - thumbStart else thumbLength / 2
  }

  def mouseDragged(x: Int, y: Int) {
    val free = length - thumbLength
    if (free > 0) pos = math.round((along(x, y) - grip).toFloat * maxValue / free)
  }

  def paint(canvas: Canvas) {
    canvas.setColor(Canvas.gray, Canvas.ivory)
    canvas.rectangle(left, top, width, height)
    canvas.setColor(Canvas.blackGray, if (mouseHover) Canvas.darkBrown else Canvas.gray)
    if (isVertical) canvas.rectangle(left, top + thumbStart, width, thumbLength)
    else canvas.rectangle(left + thumbStart, top, thumbLength, height)
  }
}

object CanvasPanelScrollBar {
  private val SIZE = 10
  private val MIN_THUMB = 12
}
