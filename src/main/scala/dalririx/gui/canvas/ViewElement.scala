/*
 * Base canvas element that holds a list of ValueFields and counts references to itself; when the
 * count drops from one to zero it releases its forward references and removes itself from its
 * manager or, without one, from its parent. Adding, replacing or removing fields resizes the
 * element and notifies the manager. Past twelve fields a scroll bar takes over, so only that many
 * are shown. Mouse movement hit-tests fields below the caption to select one, and selection moves
 * the highlighted flag between fields.
 */
package dalririx.gui.canvas

import java.awt.Point
import java.awt.Rectangle
import scala.collection.mutable.ArrayBuffer
import java.awt.Color

class ViewElement extends ScrollableCanvasPanelElement {

  import CanvasPanelConstants._

  var manager: ViewElementManager = null

// =====================   Reference counting   =====================================

  private var _refCounter = 0

  def refCounter = _refCounter

  def incRefCounter() = _refCounter += 1

  /**
   * Non-positive counts are left alone, so after makeRefCountConstant sets -1, decrements never
   * dispose the element.
   */
  def decRefCounter(): Unit = if (_refCounter > 0) {
    _refCounter -= 1
    if (_refCounter == 0) dispose()
  }

  def makeRefCountConstant() = _refCounter = -1

// =====================  Disposing   ==============================================

  def dispose() = {
    // Releasing forward references first may cascade disposal through elements that only this one
    // kept alive.
    getForwardReferences.foreach(_.decRefCounter())
    if (manager == null) {
      if (parent != null) parent.removeChildElement(this)
    }
    else manager.removeElement(this)
  }

  def getForwardReferences: Seq[ViewElement] = Seq.empty

// =====================   Manager   ================================================

  def appendAtEndToManager() = false

// =====================   Value fields   ===========================================
  
  type ValueFieldSeq = ArrayBuffer[ValueField]
  val fields: ValueFieldSeq = new ValueFieldSeq()

  protected val fieldSepSpace = FIELD_SEP_SPACE

  protected def insertValueField(field: ValueField): Unit = fields += field

  /**
   * Named fields match on name and indexed fields on key; other field kinds never match, and the
   * first match in list order wins.
   */
  protected def findField(name: String) = {
    fields find { f =>
      f match {
        case nf: NamedValueField => nf.name == name
        case ni: IndexedValueField => ni.key == name
        case _ => false
      }
    }
  }

  protected def addValueField(field: ValueField) = if (field != null && !fields.contains(field)) {
    insertValueField(field)
    fieldsCountChanged()
    adjustSize()
    sizeChanged()
  }
  
  protected def removeValueField(field: ValueField) = if (field != null) {
    val idx = fields.indexOf(field)
    if (idx >= 0) {
      fields.remove(idx)
      fieldsCountChanged()
      adjustSize()
      sizeChanged()
    }
  }
  
  /**
   * Null fields and fields already present are ignored. An index equal to the length appends, and
   * a smaller index replaces in place. A larger index pads with nulls first: length 3 and index 5
   * fill slots 3 and 4, then append at 5.
   */
  protected def setValueField(index: Integer, field: ValueField) =
    if (field != null && !fields.contains(field)) {
      if (index == fields.length) addValueField(field) 
      else if (index > fields.length) {
        while (index > fields.length) fields += null
        addValueField(field)
        fieldsCountChanged()
      }
      else fields(index) = field
      
      adjustSize()
      sizeChanged()
    }
    
    
  protected val maxVisibleFieldCount = 12
  protected def fieldsCountChanged() = {
    if (fields.length > maxVisibleFieldCount) {
      // Scrolling starts beyond 12 fields; one scroll step is the first field's height plus the
      // separator (past the null entries setValueField pads with), and the maximum position is the
      // last field index.
      if (scrollBar == null) initScrollBar(false, fields.find(_ != null).get.height + fieldSepSpace, fields.length - 1)
      else scrollBar.maxValue = fields.length - 1
      
    }
    else if (scrollBar != null) disableScrollBar
  }

// ====================== Scrollbar positioning  ===================================

  private var saved_scroll_pos = if (scrollBar==null) -1 else scrollBar.pos 

  protected def firstFieldIndex = if (scrollBar==null) 0 else math.min(scrollBar.pos, fields.length-1)

  protected def maxClientHeight = {
    // Twelve scroll cells less the separator after the last one; a cell size of 25 with a
    // separator of 4 gives 296.
    if (scrollBar==null) Int.MaxValue else scrollBar.cellSize * maxVisibleFieldCount - fieldSepSpace
  }

  protected def saveScrollBarPos() = {
  }
  
  protected def restoreScrollBarPos() = 
    if (scrollBar != null && saved_scroll_pos > 0) 
        scrollBar.pos = math.min(saved_scroll_pos, scrollBar.maxValue)

// ====================== Highlighted, selected   =====  ===================================

  private var _selectedField: ValueField = null

  def selectedField = _selectedField

  /**
   * Moves the highlight flag from the old field to the new one and repaints only when the
   * selection actually changes.
   */
  def selectedField_=(f: ValueField) = if (f != _selectedField) {
    if (_selectedField != null) _selectedField.highlighted = false
    _selectedField = f
    if (_selectedField != null) _selectedField.highlighted = true
    repaint()
   }

  def selectField(x: Int, y: Int) = {
    // Null padding entries are skipped; the first field in list order containing the point is
    // chosen, and if none does the selection is cleared.
    val result = fields.find(f => f != null && f.hitTest(x, y))
    selectedField = result match {
      case Some(f) => f
      case None => null
    }
    selectedField
  }

  private var _highlighted = false

  def highlighted = _highlighted || mouseHover

  def highlighted_=(hl: Boolean) = if (hl != _highlighted) {
    _highlighted = hl
    repaint()
  }

// ====================== Visibility   =====  ===================================

  override def visible_=(v: Boolean) = { super.visible_=(v); sizeChanged() }

// ===========================================================================

  background = new Color(0xFFBB33)
  val dark_background = new Color(0x995511)

  override val bounds = new java.awt.Rectangle(0, 0, 60, 40)

  /**
   * Left edge, 8 pixels below the top, or half the height when that is smaller: a 10-pixel-tall
   * element gives y + 5.
   */
  override def getHeadPoint = new Point(bounds.x, bounds.y + math.min(8, bounds.height / 2))

  override def paintContents(canvas: Canvas) = {}

  override def paintFrame(canvas: Canvas) = if (highlighted) {
    canvas.setColor(frameColor, background)
    canvas.gradientRoundedRect(frameBounds, 5, dark_background, background)
  }
  else {
    canvas.setColor(frameColor, background)
    canvas.fillColorTransparency = 0.625
    canvas.roundedRectangle(frameBounds, 5)
  }
  
  override def mouseExit() = { super.mouseExit(); selectedField = null; repaintAll() }

  override def mouseMoved(x: Int, y: Int) = {
    super.mouseMoved(x, y);

    if (folded) selectedField = null
    else

    // Fields are laid out below the caption, so the point is shifted up by its height before
    // hit-testing; repaintAll runs whether or not the element is folded.
    selectField(x, y - captionHeight)
    repaintAll()
  }

  override def repaint() = {
    repaintAll()
  }

  override def sizeChanged() = {
    super.sizeChanged()
    if (manager != null) manager sizeChanged()
  }

}
