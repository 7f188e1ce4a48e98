package dalririx.gui

import scala.swing.EditorPane

/**
  * Read-only pane rendering its `text` as HTML.
  */
class HtmlPane extends EditorPane("text/html", "") {
  editable = false
}
