package dalririx.gui.canvas

/**
 * Spacing shared by the elements of a <code>CanvasPanel</code>.
 */
object CanvasPanelConstants {
  /**
   * The space between two fields of an element, and the border of an object element.
   */
  val FIELD_SEP_SPACE = 4

  /**
   * The narrowest half of a named field: a field narrower than two of them and the gap puts the
   * name above the value.
   */
  val MIN_VALUE_WIDTH = 60
}
