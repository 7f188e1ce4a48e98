package dalririx.gui

import scala.swing.Frame

/**
  * The frame of this program's windows.
  */
class TJFrame extends Frame {

  /**
    * Shows the window in front of the others.
    * @param focus whether the window takes the keyboard focus; the help window leaves it to the editor
    */
  def show(focus: Boolean): Unit = {
    peer.setAutoRequestFocus(focus)
    visible = true
    peer.toFront()
  }
}
