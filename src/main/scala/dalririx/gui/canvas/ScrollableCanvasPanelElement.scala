/*
 * Keeps hover, scroll-bar-drag, folded and fold-allowed flags in one integer, adds an optional
 * scroll bar, and lets the element fold down to its caption. Folding changes height, frameBounds,
 * painting and hit testing. Each real fold change runs adjustSize and then sizeChanged, so the
 * subclass lays itself out before the scroll bar is repositioned from the new client size. Mouse
 * input goes either to the caption, which toggles folding, or to the scroll bar, and drags are
 * forwarded only while a press that hit the bar is held.
 */
package dalririx.gui.canvas

abstract class ScrollableCanvasPanelElement extends CanvasPanelElement {
	
	/**
	 * Bit flags: 1 mouse hover, 2 scroll bar dragging, 4 folded, 8 folding allowed.
	 */
	private var status  = 0
		
	var scrollBar: CanvasPanelScrollBar = null
	
	def mouseHover = (status & 1) > 0
	
	private def mouseHover_= (mh: Boolean) = {
		if(mh) status |= 1
		else status &= ~1
		repaint
	}
	
	def scrollbarDragging = (status & 2) > 0
	
	private def scrollbarDragging_= (sd: Boolean) = {
		if(sd) status |= 2 else status &= ~2
	}
	
	def folded = (status & 4) > 0
	
	/**
	 * Does nothing when the state is unchanged or folding is not allowed.
	 */
	def folded_=(fold: Boolean) = if(fold != folded && canFold) {
		if(fold) status |= 4 else status &= ~4
		adjustSize
		sizeChanged
	}
	
	def canFold = (status & 8) > 0
	
	def canFold_= (cf: Boolean): Unit  = {
		// Unfolds first, because folded_= ignores every change once bit 8 is cleared.
		if(!cf && folded) folded = false
		if(cf) status |= 8 else status &= ~8
	}
	
	def toggleFolded = folded = !folded
	
	/**
	 * Any previous bar is discarded; the new bar spans the client width or height plus one pixel.
	 */
	def initScrollBar(isHorizontal: Boolean, cellSize: Int, maxValue: Int) {
		scrollBar = null
		if(isHorizontal) {
			val clWidth = clientWidth
			scrollBar = new CanvasPanelScrollBar(this)
			scrollBar.width = clWidth + 1
		}
		else {
			val clHeight = clientHeight
			scrollBar = new CanvasPanelScrollBar(this)
			scrollBar.height = clHeight + 1
		}
		scrollBar.cellSize = cellSize
		scrollBar.maxValue = maxValue
		repaint
	}
	
	def disableScrollBar = {
		scrollBar = null
		repaint
	}
	
	/**
	 * Reserves the bar's thickness plus a two-pixel gap.
	 */
	override def nonClientHeight = if (scrollBar != null && scrollBar.isHorizontal) 
		super.nonClientHeight + scrollBar.height + 2 else super.nonClientHeight
	
	override def nonClientWidth = if (scrollBar != null && scrollBar.isVertical) 
		super.nonClientWidth + scrollBar.width + 2 else super.nonClientWidth		
	
	/**
	 * Folded height is the caption plus top and bottom borders; for example, caption 24 and border
	 * 3 give 30.
	 */
	override def height = if(folded) captionHeight + 2 * borderWidth else bounds.height
	
	/**
	 * Copies bounds so that the stored rectangle keeps the unfolded height.
	 */
	def frameBounds = if (folded) {
		val result = new java.awt.Rectangle(bounds)
		result.height = captionHeight + 2 * borderWidth
		result
	}
	else bounds
		
	override def sizeChanged = {	
		if(scrollBar != null) {
			if(scrollBar.isHorizontal) {
				scrollBar.top = clientHeight + 2  + captionHeight
				scrollBar.width = clientWidth + 1
			}
			else {
				scrollBar.top = captionHeight
				scrollBar.left = clientWidth + 2
				scrollBar.height = clientHeight + 1
			}
		}
		super.sizeChanged
	}
	
	override def paint(canvas: Canvas) = {
		if (folded) {
			paintFrame(canvas)
			// Clips painting to the caption strip inside the border.
			canvas.saveAndSetWindow(bounds.x + borderWidth, bounds.y + borderWidth, width - 2 * borderWidth, captionHeight)
			paintCaption(canvas)
			canvas.restore
		}
		else super.paint(canvas)
	}
		
	override def paintScrollbar(canvas: Canvas) 	{ if (scrollBar != null) scrollBar.paint(canvas)	}	
	
	override def hitTest(x: Int, y: Int) =
		if (bounds.contains(x, y)) {
			// y2 is measured from the inner top edge; when folded, only the caption strip counts
			// as a hit.
			val y2 = y - top - borderWidth
			!folded || (0 <= y2 && y2 <=  captionHeight)
		}
		else false	
	
	override def mouseEnter = {mouseHover = true; repaint}
	
	override def mouseExit = { 
		// Clears the bar's hover, since mouseMoved stops reaching the bar once the pointer leaves
		// the element.
		if (scrollBar != null && scrollBar.mouseHover) scrollBar.mouseExit
		mouseHover = false
		repaint 
	}
	
	override def mouseClicked(x: Int, y: Int) =
		// A click on the bar moves it as if it had been dragged to that point.
		if(y > 0 && y <= captionHeight) toggleFolded
		else if(scrollBar != null && scrollBar.hitTest(x, y)) scrollBar.mouseDragged(x, y)	
	
	override def mouseDown(x: Int, y: Int) =	
		if (scrollBar != null && scrollBar.hitTest(x, y)) {
			scrollbarDragging = true
			scrollBar.mouseBeginDrag(x, y)
			scrollBar.mouseDragged(x, y)
		}
		else scrollbarDragging = false
		
	override def mouseDragged(x:Int, y: Int, deltaX: Int, deltaY: Int) = {
		if(scrollbarDragging) scrollBar.mouseDragged(x, y)
	}
	
	override def mouseUp(x: Int, y: Int) = scrollbarDragging = false
	
	override def mouseMoved(x: Int, y: Int) = 
		if (scrollBar != null)
			if (scrollBar.hitTest(x, y)) {
				if (!scrollBar.mouseHover)  scrollBar.mouseEnter
			}
			else if (scrollBar.mouseHover) scrollBar.mouseExit
}
