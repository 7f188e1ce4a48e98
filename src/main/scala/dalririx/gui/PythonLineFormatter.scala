/*
 * Splits Python source text into logical lines and answers editor queries about an offset: the
 * line and the block it opens, the surrounding paragraph, the enclosing def or class, and
 * enclosing definition names. getLines builds the lines array once at construction, using
 * findNextLine so that strings, open brackets and backslash continuations stay inside one logical
 * line. Each query maps the offset to a line index with findLineForOffset, scans neighbouring
 * lines by indentation, and turns the chosen range back into source offsets.
 */
package dalririx.gui

import scala.collection.mutable.ArrayBuffer

class PythonLineFormatter(val source: CharSequence) {

  /**
   * nextChar is the first character after the leading spaces and tabs; a carriage return is stored
   * as '\n' and the end of the source as character zero, which isEmpty does not treat as empty.
   */
  case class LineInfo(startOffset: Int, indentation: Int, nextChar: Char) {
    def isEmpty: Boolean = nextChar == '\n' || nextChar == '#'
    /**
     * Reads only lowercase ASCII letters after the indentation, so "def foo" gives "def" and "Def"
     * gives "".
     */
    def firstWord: String = {
      var i = startOffset + indentation
      while (i < source.length && 'a' <= source.charAt(i) && source.charAt(i) <= 'z') i += 1
      if (i > startOffset) source.subSequence(startOffset + indentation, i).toString else ""
    }
    
    /**
     * For "class Foo(Base):" this skips the whitespace after the keyword and returns "Foo"; any
     * other first word, or a keyword with no name after it, gives null.
     */
    def getDefName: String = {
    	val s = firstWord
    	val isDef = s == "def" || s == "class"
    	if (isDef) {
    	  var start = startOffset + indentation + s.length
    	  while (start < source.length && source.charAt(start) <= ' ') start += 1
    	  var i = start
    	  while (i < source.length && (source.charAt(i).isLetterOrDigit || source.charAt(i)=='_')) i += 1
    	  if (i > start) source.subSequence(start, i).toString else null
    	}
    	else null
    }
  }
  
  case class ExtLineInfo(startOffset: Int, indentation: Int, text: String) {
     def endOffset: Int = startOffset + text.length
     def length: Int = text.length
     /**
      * Counts parentheses from startOffset up to offset while jumping over quoted strings; "f(a,
      * b" gives depth 1 and true, and an offset inside an unclosed string gives false.
      */
     def isInParentheses(offset: Int): Boolean = {
       var depth = 0
       var i = startOffset
       while (i < offset) {
         source.charAt(i) match {
           case c@('\''|'\"') =>  
             i += 1
             while (i < offset && source.charAt(i) != c) {
               if (source.charAt(i) == '\\') i += 2 else i += 1
             }
             if (i < offset && source.charAt(i) == c) i += 1 else return false
           case '(' => depth += 1; i += 1
           case ')' => depth -= 1; i += 1
           case _ => i += 1
         }
       }
       depth > 0
     }
     
     def isAtLineStart(offset: Int): Boolean = {
       if (0 < offset && offset <= source.length) {
         var i = offset - 1
         // True only when spaces alone separate offset from a preceding line break or from the
         // start of the source. Offset 0 is always true.
         while (i > 0 && source.charAt(i) == ' ') i -= 1
         val ch = source.charAt(i)
         ch == '\n' || ch == '\r' || (i == 0 && ch == ' ')
       }
       else offset == 0
     }
     
     /**
      * Returns absolute start and end offsets of the parameter after the next comma, skipping
      * quoted strings. A ')' or '#' before any comma gives an empty range there, and no comma
      * gives (endOffset, endOffset). For "f(a, b)" from a, one space is skipped and the range
      * covers b.
      */
     def getNextParam(offset: Int): (Int, Int) = {
       val end = this.endOffset
       var i = offset
       while (i < end && source.charAt(i) != ',') {
         source.charAt(i) match {
           case '#' => return (i, i)
           case c@('\''|'\"') =>
             i += 1
             while (i < end && source.charAt(i) != c) {
             	 if (source.charAt(i) == '\\') i += 2 else i += 1
             }
             if (i < end && source.charAt(i) == c) i += 1
           case ')' => return (i, i)
           case _ => i += 1
         }
       }
       if (i < end && source.charAt(i) == ',') {
         i += 1
         while (i < end && source.charAt(i) == ' ') i += 1
         var j = i
         while (j < end && source.charAt(j) != ',' && source.charAt(j) != ')') {
           source.charAt(j) match {
             case c@('\''|'\"') =>
               j += 1
               while (j < end && source.charAt(j) != c) {
                 if (source.charAt(j) == '\\') j += 2 else j += 1
               }
               if (j < end && source.charAt(j) == c) j += 1
             case '#' => return (i, j)
             case _ => j += 1
           }
         }
         (i, j)
       }
       else (end, end)
     }
  }
  
  /**
   * Filled by getContextForOffset, which sets isArgument to false.
   */
  case class ContextInfo(
    context: List[String],
    isImport: Boolean,
    isArgument: Boolean)
  
  val lines = getLines

  // Returns the start of the next logical line, skipping strings, comments,
  // open brackets and explicit line continuations.
  private def findNextLine(pos: Int): Int = {
    // A newline ends the logical line only while all three depths are zero.
    var parens_depth = 0
    var bracket_depth = 0
    var brace_depth = 0
    var i = pos
    while (i < source.length)
      source.charAt(i) match {
        case '\n' =>
          i += 1
          if (parens_depth == 0 && bracket_depth == 0 && brace_depth ==0) return i
        case c @ ('"' | '\'') =>
          val s = source.subSequence(i, math.min(i + 6, source.length)).toString
          // Six equal quotes form an empty triple-quoted string and are skipped whole.
          if (s != "\"" * 6 && s != "'" * 6) {
            if ((s.length >= 6 && s.startsWith("\"" * 3)) || s.startsWith("'" * 3)) {
              val delim = s.take(3)
              i += 3
              var closed = false
              while (!closed && i + 2 < source.length) {
                if (source.subSequence(i, i + 3).toString == delim) {
                  closed = true
                } else if (source.charAt(i) == '\\') {
                  i += 2
                } else {
                  i += 1
                }
              }
              if (i + 2 < source.length && source.subSequence(i, i + 3).toString == delim) i += 3
            } 
            else {
              // A one-quote string also stops at a newline, leaving it to the '\n' case so an
              // unclosed quote cannot join later lines.
              i += 1
              while (i < source.length && source.charAt(i) != '\n' && source.charAt(i) != c) {
                if (source.charAt(i) == '\\') {
                  i += 2
                } else {
                  i += 1
                }
              }
              if (i < source.length && source.charAt(i) == c) i += 1
            }
          } else {
            i += 6
          }
        case '#' =>
          while (i < source.length && source.charAt(i) != '\n') i += 1
        case '(' => parens_depth += 1; i += 1
        case ')' => parens_depth -= 1; i += 1
        case '[' => bracket_depth += 1; i += 1
        case ']' => bracket_depth -= 1; i += 1
        case '{' => brace_depth += 1; i += 1
        case '}' => brace_depth -= 1; i += 1
        // Backslash before "\n" or "\r\n" joins the next physical line; elsewhere it is stepped
        // over.
        case '\\' =>
          if (i+1 < source.length) {
            if (source.charAt(i+1) == '\n') i += 2
            else if (i+2 < source.length && source.charAt(i+1) == '\r' && source.charAt(i+2) == '\n') i += 3
            else i += 1
          }
          else i += 1
        case _ => i += 1
      }
    i
  }

  /**
   * "if x:\n    y\nz\n" gives lines at offsets 0, 6 and 12 with indentations 0, 4 and 0, plus one
   * at 14 for the trailing newline. An empty source gives an empty array, hence the length checks
   * in every public query.
   */
  private def getLines: Array[LineInfo] = if (source.length > 0) {
    val result = new ArrayBuffer[LineInfo]()

    var pos = 0
    while (pos < source.length) {
      var i = pos
      while (i < source.length && (source.charAt(i) == ' ' || source.charAt(i) == '\t')) i += 1
      if (i >= source.length) 
        result += LineInfo(pos, i - pos, 0.toChar)
      else
      	if (source.charAt(i) == '\r') 
      	result += LineInfo(pos, i - pos, '\n')
      else
      	result += LineInfo(pos, i - pos, source.charAt(i))
      pos = findNextLine(i)
    }

    // This extra line at source.length lets an offset at the very end map to a line of its own.
    if (source.charAt(source.length - 1) == '\n')
      result += LineInfo(source.length, 0, 0.toChar)

    // Blank and comment lines take the indentation of the next non-empty line
    {
      var i = 0
      // Indentations 4, blank, comment, 0 become 4, 0, 0, 0; empty lines with nothing non-empty
      // after them get 0.
      while (i < result.length) {
        if (result(i).isEmpty) {
          var j = i
          while (j + 1 < result.length && result(j + 1).isEmpty) j += 1
          val indent = if (j + 1 < result.length) result(j + 1).indentation else 0 
          while (i <= j) {
            val line = result(i)
            result(i) = LineInfo(line.startOffset, indent, line.nextChar)
            i += 1
          }
        }
        else i += 1
      }
    }

    result.toArray
  }
  else Array()
  
  /**
   * Returns the last line starting at or before offset; lines(0) starts at 0, so any in-range
   * offset gets a valid index.
   */
  private def findLineForOffset(offset: Int): Int = {
        var i = 1
        while (i < lines.length)
          if (lines(i).startOffset > offset)
            return i - 1
          else
            i += 1
        lines.length - 1
  }

  /**
   * Blank lines give "" and comment lines "#". A line followed by deeper lines also takes that
   * block up to the next line at its indentation or less, or to the source end. Trailing line
   * breaks are trimmed unless it is the last line. For "if x:\n    y\nz\n" at offset 0 the block
   * ends at offset 12, giving "if x:\n    y".
   */
  def getLineForOffset(offset: Int): ExtLineInfo = {
    if (0 <= offset && offset <= source.length && source.length > 0) {
    	val i = findLineForOffset(offset)

    	val line = lines(math.max(i, 0))
    	val s = 
    		if (line.nextChar == '\n') 
    		  "" 
    		else if (line.nextChar == '#') 
    		  "#" 
    		else if (i + 1 < lines.length) {
    			val startOffset = 
    			if (lines(i + 1).indentation > lines(i).indentation) {
    				var j = i + 1
            while (j < lines.length && lines(j).indentation > lines(i).indentation) j += 1
    				if (j < lines.length && lines(j).indentation <= lines(i).indentation) {
    				  while (j > i && lines(j - 1).isEmpty) j -= 1
    				  lines(j).startOffset
    				}
    				else 
    			    source.length
    			}
    			else 
    			  lines(i + 1).startOffset
    			var endOffset = startOffset
    			while (endOffset > line.startOffset && (source.charAt(endOffset - 1) == '\n' || source.charAt(endOffset - 1) == '\r')) endOffset -= 1
    			source.subSequence(line.startOffset, endOffset).toString
    		}
    		else source.subSequence(line.startOffset, source.length).toString
    		
    	ExtLineInfo(line.startOffset, line.indentation, s)
    }
    else
      ExtLineInfo(0, 0, "")
  }
  
  /**
   * The text runs to the next line's start, so it keeps its last line break. For "a\nb\n\nc" at b,
   * the blank line takes c's indentation 0 and ends the scan, giving "a\nb\n".
   */
  def getParagraphForOffset(offset: Int): ExtLineInfo = {
    if (0 <= offset && offset <= source.length && source.length > 0) {
      val i = findLineForOffset(offset)
      
      val start = findParagraphStart(i)
      val end = findParagraphEnd(i)
      val endOffset = if (end == lines.length-1) source.length else lines(end+1).startOffset
      val txt = source.subSequence(lines(start).startOffset, endOffset).toString
      
      ExtLineInfo(lines(start).startOffset, lines(start).indentation, txt)
    }
    else ExtLineInfo(0,0,"")
  }
  
  def getFunctionForOffset(offset: Int): ExtLineInfo = {
    if (0 <= offset && offset <= source.length && source.length > 0) {
      val i = findLineForOffset(offset)
      
      val start = findFunctionStart(i)
      val end = findFunctionEnd(math.min(start + 1, i))
      val endOffset = if (end == lines.length-1) source.length else lines(end+1).startOffset
      val txt = source.subSequence(lines(start).startOffset, endOffset).toString
      
      ExtLineInfo(lines(start).startOffset, lines(start).indentation, txt)
    }
    else ExtLineInfo(0,0,"")
  }
  
  def getContextForOffset(offset: Int): ContextInfo = {
    if (0 <= offset && offset <= source.length && source.length > 0) {
      val index = findLineForOffset(offset)
   
      val cur = lines(index)
      
      var result = List[String]()
      
      // Collect the names of the enclosing defs and classes, outermost first
      if (cur.indentation > 0) {   
        var i = index
        var indent = cur.indentation
        // Each line shallower than the running indent is an enclosing header; def and class names
        // are prepended, other headers only lower the indent. For class A at 0, def f at 4 and the
        // current line at 8, the result is List("A", "f").
        while (i >= 0 && indent > 0) {
          if (lines(i).indentation < indent) {
            val defName = lines(i).getDefName 
            if (defName != null) result = defName :: result
            indent = lines(i).indentation
          }
          i -= 1
        }
      }
      
      val firstWord = cur.firstWord
      val isImport = firstWord == "import" || firstWord == "from"
       
      ContextInfo(result, isImport, false)
    }
    else null
   
  }
  
  /**
   * Stops below a shallower line or an equally indented blank line; reaching the top gives 0.
   */
  private def findParagraphStart(index: Int): Int = {
     val cur = lines(index)
     var i = index - 1
     
     while (i >= 0) {
       val info = lines(i) 
       if (info.indentation < cur.indentation || (info.indentation == cur.indentation && info.nextChar == '\n'))
    	   return i + 1
       else 
    	   i -= 1
     }
     math.max(i, 0)
  }
  
  private def findParagraphEnd(index: Int): Int = {
    val cur = lines(index)
    var i = index + 1
    
    while (i < lines.length) {
      val info = lines(i) 
      if (info.indentation < cur.indentation || (info.indentation == cur.indentation && info.nextChar == '\n'))
   	   return i - 1
      else 
   	   i += 1
    }
    math.min(i, lines.length - 1)
  }
  
  /**
   * The start line is tested first, so a def line is its own start; shallower lines in between do
   * not stop the scan.
   */
  private def findFunctionStart(index: Int): Int = {
    if (index < 0) return -1
    else {
    	val cur = lines(index)
    	var i = index
    	while (i >= 0) {
    		val info = lines(i) 
    		if (info.indentation <= cur.indentation && (info.firstWord == "def" || info.firstWord == "class"))
    			return i 
    		else
    			i -= 1
    	}
    	math.max(i, 0)
    }
  }
  
  /**
   * Same test as findParagraphEnd.
   */
  private def findFunctionEnd(index: Int): Int = {
    val cur = lines(index)
    var i = index + 1
    
    while (i < lines.length) {
      val info = lines(i) 
      if (info.indentation < cur.indentation || (info.indentation == cur.indentation && info.nextChar == '\n'))
   	   return i - 1
      else 
   	   i += 1
    }
    math.min(i, lines.length - 1)
  }
}
