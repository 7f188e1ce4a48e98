/*
 * Converts a Python-style docstring written in a small reStructuredText subset into an HTML page.
 * The text is split into lines and dedented, and an underlined first line becomes the page title.
 * Each remaining line is fed in order to HtmlDocBuilder, which keeps a cursor into a tree of
 * HtmlElement nodes. Underlined lines become headings, bulleted lines nested lists, and other text
 * paragraphs, and the tree renders itself recursively into a body.
 */
package dalririx.utils

// To be done: Implement DefList, Citations, URL links, and BlockQuotes

object ReStructTextFormater {

  /**
   * Text lines and children are both stored newest first and reversed when rendered. addChild and
   * addLine move loose text into a p child, so a node holds text or children but not both.
   */
  class HtmlElement(val parent: HtmlElement, val tag: String, val indentation: Int) {
    var children: List[HtmlElement] = List()
    private var contents: List[String] = List()

    /**
     * Pending text is wrapped in a p first, so it renders before the new child.
     */
    def addChild(child: HtmlElement): Unit = {
      if (child != null) {
        if (!contents.isEmpty) {
          // Add current contents first to a new paragraph child and then the new child
          val curPar = new HtmlElement(this, "p", indentation)
          curPar.contents = this.contents
          children = curPar :: children
          contents = List()
        }
        children = child :: children
      }
    }

    /**
     * Returns the node that took the line; the caller must keep it as its cursor so that following
     * lines join the same paragraph.
     */
    def addLine(line: String): HtmlElement = {
      if (children.isEmpty) {
        contents = line :: contents
        this
      } else {
        val curPar = new HtmlElement(this, "p", indentation)
        children = curPar :: children
        curPar.addLine(line)
      }
    }

    protected def maskHtmlChars(s: String): String = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    def getHtml: String = {
      if (children.isEmpty)
        "<%s>\n%s\n</%s>\n".format(tag, maskHtmlChars(contents.reverse.mkString("\n")), tag)
      else
        "<" + tag + ">\n" + children.reverse.map(child => child.getHtml).mkString("") + "</" + tag + ">\n"
    }
  }

  class HtmlDocBuilder {
    private val root = new HtmlElement(null, "body", 0)
    /**
     * Cursor into the tree; each add method moves it, so lines must arrive in document order.
     */
    private var current = root

    private def addContentsLine(line: String): Unit = {
      current = current.addLine(line.trim)
    }

    private def endParagraph: Unit = {
      if (current.tag == "p")
        current = current.parent
    }

    private def newChild(tag: String, indentation: Int = 0): HtmlElement = {
      val result = new HtmlElement(current, tag, indentation)
      current.addChild(result)
      current = result
      result
    }

    /**
     * Headings hang off the body and the cursor returns there, so text after a heading starts a
     * fresh paragraph. An unknown underline character puts the line straight into the body.
     */
    def addHeading(line: String, ulChar: Char): Unit = {
      current = root
      ulChar match {
        case '=' => newChild("h2")
        case '-' => newChild("h3")
        case '*' => newChild("h1")
        case _ =>
      }
      addContentsLine(line)
      current = root
    }

    /**
     * Example: "* a" at 0 opens ul(0) and li(0); "  * b" at 2 opens ul(2) inside li(0); a later "*
     * c" at 0 climbs li(2), ul(2), li(0), then steps up to ul(0) and adds a sibling li.
     */
    private def addListItem(line: String, indentation: Int): Unit = {
      endParagraph
      if (current.tag == "li") {
        // Climb to the li at this indentation. An equal li is left for its ul, so the new li
        // becomes a sibling; a deeper one, or the body above all lists, opens a new ul.
        while (current.indentation > indentation)
          current = current.parent
        if (current.tag == "li" && current.indentation == indentation)
          current = current.parent
        else
          newChild("ul", indentation)
      } else
        newChild("ul", indentation)

      newChild("li", indentation)

      if (line != "")
        addContentsLine(line)
    }

    def addLine(origLine: String): Unit = {
      // TO BE DONE: a class derived from HtmlDocBuilder, which appends the paragraphs as span's
      //             immediately to the existing p (not as a new p)
      val indent: Int = origLine.segmentLength(_ == ' ', 0)
      val line = origLine.drop(indent)
      if (line.startsWith("* ") || line.startsWith("- "))
        addListItem(line.drop(2), indent)
      else if (line == "")
        endParagraph
      else {
        // Text at or left of an item's bullet is not part of that item; it leaves the list.
        while (current.tag == "li" && current.indentation >= indent)
          // Skips the li's ul, returning to the element that holds the list.
          current = current.parent.parent
        addContentsLine(line)
      }
    }

    def getHtml: String = root.getHtml
  }

  /**
   * The first line is kept as written, and the others lose the smallest indentation of any
   * non-blank later line. Example: "T\n    a\n      b" gives T, a, "  b". Whitespace-only lines
   * become empty, and leading empty lines are dropped.
   */
  protected def splitLines(docString: String): List[String] = {
    val result = docString.split("\n").toList
    if (result.length > 1) {
      val indentLines = result.tail.filter(_ != "").
        map(line => (line, line.segmentLength(_.isWhitespace, 0))).
        filter(x => x._2 < x._1.length).map(_._2)
      if (indentLines.isEmpty)
        result.dropWhile(_ == "")
      else {
        val minIndent = indentLines.min
        def stripLine(line: String) = {
          val lineIndent = line.segmentLength(_.isWhitespace, 0)
          if (lineIndent < line.length) line.drop(minIndent)
          else ""
        }
        val leftJustified = result.head :: result.tail.map(stripLine)
        leftJustified.dropWhile(_ == "")
      }
    } else result
  }

  /**
   * True for a non-blank line made only of one repeated '=' or '-', such as "====", but not "=-=".
   */
  protected def isUnderline(line: String): Boolean = line match {
    case null => false
    case str if str.trim.length > 0 => {
      val trimmedLine = str.trim
      val firstChar = trimmedLine.head
      if (firstChar != '=' && firstChar != '-') false
      else trimmedLine.segmentLength(_ == firstChar, 0) == trimmedLine.length
    }
    case _ => false
  }

  protected def maskHtmlChars(s: String): String = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

  protected def simpleTextToHtmlBody(pyDocString: String): String = "<body>\n<p>\n" + maskHtmlChars(pyDocString) + "</p>\n</body>\n"

  protected def pyDocStrToHtmlBody(title: String, pyDocString: String): String = {
    if (pyDocString == "")
      return ""
    val allLines = splitLines(pyDocString)
    if (allLines.length <= 1)
      return simpleTextToHtmlBody(pyDocString)

    // If the second line is an underline, the first line replaces the given title and both lines
    // are consumed.
    val (mainTitle, lines) = if (isUnderline(allLines(1))) (allLines.head, allLines.drop(2).toArray) else (title, allLines.toArray)
    if (lines.isEmpty)
      return ""

    val htmlDocBuilder = new HtmlDocBuilder()
    htmlDocBuilder.addHeading(mainTitle, '*')

    var i = 0
    while (i < lines.length) {
      // A line directly followed by an underline becomes a heading, and both lines are consumed.
      if (i < lines.length - 1 && isUnderline(lines(i + 1))) {
        htmlDocBuilder.addHeading(lines(i), lines(i + 1).dropWhile(_.isWhitespace).head)
        i += 2
      } else {
        htmlDocBuilder.addLine(lines(i))
        i += 1
      }
    }
    htmlDocBuilder.getHtml
  }

  def convertPyDocStringToHtml(title: String, pyDocString: String): String = {
    "<html>\n" + pyDocStrToHtmlBody(title, pyDocString) + "</html>\n"
  }
}
