/*
 * Converts docstrings to HTML with ReStructTextFormater and compares the results with all
 * whitespace removed, so only the tag structure and the words count. The tests cover titles,
 * underlined headings, nested lists and the escaping of < and &.
 */
package dalririx.utils

import org.junit.Assert._
import org.junit.Test

class ReStructTextFormaterTest {

  private def html(title: String, doc: String) =
    ReStructTextFormater.convertPyDocStringToHtml(title, doc).replaceAll("\\s+", "")

  @Test def headingsFollowTheirUnderline(): Unit = {
    // A dash underline gives h3 and an equals underline gives h2. Lines after the first carry four
    // spaces of indentation, as Python docstrings do.
    val doc = "Adds a < b.\n\n    Usage\n    -----\n    Call it.\n\n    Notes\n    =====\n    None."
    assertEquals("<html><body><h1>sum</h1><p>Addsa&lt;b.</p><h3>Usage</h3><p>Callit.</p>" +
      "<h2>Notes</h2><p>None.</p></body></html>", html("sum", doc))
  }

  @Test def anUnderlinedFirstLineReplacesTheTitle(): Unit =
    // The underlined first line becomes the h1 in place of the title argument sum.
    assertEquals("<html><body><h1>Title</h1><p>Bodytextmore</p></body></html>",
      html("sum", "Title\n    =====\n    Body text\n    more"))

  @Test def listsNestByIndentation(): Unit = {
    // A dash item counts like a star item. Its more indented items form a ul nested in its li, and
    // its own text is then wrapped in p.
    val doc = "Items:\n\n    * one\n    - two\n      * two a\n      * two b\n    * three"
    assertEquals("<html><body><h1>f</h1><p>Items:</p><ul><li>one</li><li><p>two</p>" +
      "<ul><li>twoa</li><li>twob</li></ul></li><li>three</li></ul></body></html>", html("f", doc))
  }

  @Test def textOrAnItemLeftOfAListLeavesIt(): Unit = {
    assertEquals("<html><body><h1>f</h1><p>Items:</p><ul><li>one</li><li>two</li></ul><p>Afterthelist.</p>" +
      "</body></html>", html("f", "Items:\n\n    * one\n    * two\n\n    After the list."))
    // Text indented like the paragraph joins it. A list indented deeper than the next item closes
    // before that item, so a and b end up in separate lists.
    assertEquals("<html><body><h1>f</h1><p>Items:Sometext.</p><ul><li>a</li></ul><ul><li>b</li></ul>" +
      "</body></html>", html("f", "Items:\n    Some text.\n      * a\n    * b"))
  }

  @Test def aSingleLineIsOneParagraph(): Unit =
    // A single-line docstring gets no h1, and & is escaped.
    assertEquals("<html><body><p>x&amp;y</p></body></html>", html("f", "x & y"))
}
