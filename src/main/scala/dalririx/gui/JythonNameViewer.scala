/*
 * Empty vertical box panel with no contents or behaviour of its own.
 */
package dalririx.gui

import scala.swing._

class JythonNameViewer extends BoxPanel(Orientation.Vertical) {

}
