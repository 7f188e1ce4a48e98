package dalririx.gui

import scala.swing.event.ComponentEvent
import scala.swing.Component

/**
  * General event indicating that some property value has changed.
  *
  * @param source  the event source
  * @param name   the name of the property that changed
  */
class PropertyChanged(val source: Component, val name: String) extends ComponentEvent

/**
  * Companion object of the [[PropertyChanged]]
  */
object PropertyChanged {
  /**
   * Always returns Some, so the pattern PropertyChanged(src, name) matches every instance.
   */
  def unapply(f: PropertyChanged): Option[(Component, String)] = Some((f.source, f.name))
}
