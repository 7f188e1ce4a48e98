package dalririx.gui.canvas

class ObjectViewElement(val name: String) extends ViewElement {
	
	val textBackground = new java.awt.Color(255, 255, 238, 95)
	
	canFold = true
		
	override def borderWidth = CanvasPanelConstants.FIELD_SEP_SPACE
	
	override def captionHeight = 24
	
	/**
	 * Inserts the field in alphabetical order, user fields before library fields;
	 * a field named "return" always goes first
	 */
	override def insertValueField(field: ValueField) = {
		
		// Returns how many fields precede the new one: the return field, same-origin fields whose
		// lowercase name is not greater than n, plus all user fields when a library field is
		// inserted. Equal names go after existing ones.
		def findIndex(n: String) = {
			val fromLib = field.isFromLibrary
			var result = 0
			var done = false
			val iter = fields.iterator
			while(!done && iter.hasNext) {
				iter.next match {
					case f: NamedValueField if f.name == "return" => result += 1
					case f: NamedValueField =>
						if(fromLib == f.isFromLibrary) {
							if (f.name.toLowerCase > n) done = true
						}
						else if (!fromLib) done = true
						if (!done) result += 1
					// Any unnamed field ends the scan, so named fields stay ahead of it.
					case _ => done = true
				}
			}
			result
		}
		
		if (!fields.isEmpty) {field match {
			case nf: NamedValueField => 
				if(nf.name == "return") fields.insert(0, field)
				else fields.insert(findIndex(nf.name.toLowerCase), field)
			case _ => fields += field
		}
		
		}
		else fields += field
	}
	
	override def adjustSize = {		
		if(!fields.isEmpty) {
			var y = 0
			for(field <- fields) {
				field.left = 0
				field.top = y
				field.width = clientWidth
				y += field.height + CanvasPanelConstants.FIELD_SEP_SPACE		
			}
			// The loop adds a separator after the last field too, so one is taken back. Heights 20
			// and 30 give 50 plus one separator, capped at maxClientHeight.
			clientHeight =math.min(y - CanvasPanelConstants.FIELD_SEP_SPACE, maxClientHeight)
		}
		else {
			clientHeight = 0
		}
	}			

	override def paintCaption(canvas: Canvas) {
		if(name != null) {
			canvas.fontBold = true
			canvas.drawTextCentered(captionRect, name)
			canvas.fontBold = false
		}
	}	
	
	override def paintContents(canvas: Canvas) {
				
		if(!folded) {
			
			if(scrollBar != null) {
				var i = 0
				var y = 0
				val firstIndex = firstFieldIndex
				
				while(i < firstIndex) {
					val field = fields(i)
					field.visible = false
					field.paintHidden(canvas.asInstanceOf[ExtCanvas])
					i += 1
				}
				// Stops once y reaches clientHeight, so a partly visible last field is still
				// painted.
				while(y < clientHeight && i < fields.length) {
					val field = fields(i)						
					field.visible = true
					field.top = y
					field.paint(canvas)
					y += field.height + fieldSepSpace
					i += 1
				}
				while(i < fields.length) {
					val field = fields(i)
					field.visible = false
					field.paintHidden(canvas.asInstanceOf[ExtCanvas])
					i += 1
				}
			}
			else {
				for(field <- fields) {
					field.visible = true
					field.paint(canvas)
				}
			}
		}		
	}
}
