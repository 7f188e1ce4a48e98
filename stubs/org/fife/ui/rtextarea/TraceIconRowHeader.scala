// Stand-in: SyntaxScrollPane was written for a patched RSyntaxTextArea whose gutter has getIconRowHeader,
// whose row header draws a trace icon (the debugger's arrow). That build is not served. This file gives
// those members on top of the served RTextScrollPane, Gutter and IconRowHeader: the arrow is an offset
// tracking icon of the served gutter, moved by removing and adding it, and drawn over the line's other icons.
package org.fife.ui

import java.awt.event.MouseListener
import javax.swing.{Icon, SwingUtilities}

package object rtextarea {

  /**
    * Gives the served Gutter the getIconRowHeader of the patched one.
    */
  implicit class TraceGutter(gutter: Gutter) {
    def getIconRowHeader: TraceIconRowHeader = {
      var header = gutter.getClientProperty(classOf[TraceIconRowHeader]).asInstanceOf[TraceIconRowHeader]
      if (header == null) {
        // The gutter is the row header of its scroll pane, which holds the text area.
        val scrollPane = SwingUtilities.getAncestorOfClass(classOf[RTextScrollPane], gutter)
        header = new TraceIconRowHeader(gutter, scrollPane.asInstanceOf[RTextScrollPane].getTextArea)
        gutter.putClientProperty(classOf[TraceIconRowHeader], header)
      }
      header
    }
  }
}

package rtextarea {

  /**
    * The icon row header of a gutter, with the trace icon.
    */
  class TraceIconRowHeader(gutter: Gutter, textArea: RTextArea) {
    private var icon: Icon = null
    private var visible = false
    private var offset = 0
    private var trace: GutterIconInfo = null

    def setTraceIcon(icon: Icon): Unit = { this.icon = icon; update() }

    def setTraceIconVisible(visible: Boolean): Unit = { this.visible = visible; update() }

    def setTraceIconPosition(offset: Int): Unit = { this.offset = offset; update() }

    /**
      * Listens to the mouse on the served row header; the gutter holds it while it is enabled.
      */
    def addMouseListener(listener: MouseListener): Unit =
      gutter.getComponents.collectFirst { case header: IconRowHeader => header.addMouseListener(listener) }

    /**
      * The served row header draws one icon a line, the one with the greatest offset: the arrow is
      * put on its line's last character, after a breakpoint at the line's start.
      */
    private def update(): Unit = {
      if (trace != null) gutter.removeTrackingIcon(trace)
      trace = if (visible && icon != null) {
        val lineEnd = textArea.getLineEndOffset(textArea.getLineOfOffset(offset)) - 1
        gutter.addOffsetTrackingIcon(math.max(offset, lineEnd), icon)
      } else null
    }
  }
}
