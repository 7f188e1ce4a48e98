/*
 * Builds a vertical settings panel with one color button per syntax, gutter and output color key,
 * inside a scroll pane, plus a reset button. Each row loads its stored color through update(),
 * falling back to the default from the companion map. Clicking a row opens a color dialog and
 * marks that row modified. saveValues writes only modified rows, so updateValues should run before
 * the panel is shown, because rows start out black.
 */
package dalririx.gui

import scala.swing._
import javax.swing.JColorChooser
import java.awt.{ Color, Dimension }
import scala.swing.event.ButtonClicked
import dalririx.core.Preferences
import dalririx.utils.Colors

class SyntaxPreferences extends BoxPanel(Orientation.Vertical) {
  import SyntaxPreferences.defaultColors

  /**
   * The button's text is drawn in the chosen color, so the block glyphs act as a color swatch.
   */
  private class ColorChooseButton extends Button("██") {
    private var _value = Color.black
    var modified = false

    def value = _value
    def value_=(c: Color) {
      _value = c
      foreground = c
      repaint()
    }

    listenTo(this)
    reactions += {
      case e: ButtonClicked =>
        // showDialog returns null on cancel, so the value and the modified flag stay as they were.
        val newColor = JColorChooser.showDialog(null, UITexts("dialogs.colortitle|Color"), value)
        if (newColor != null) {
          value = newColor
          modified = true
        }
    }
  }

  private class PrefColorChooser(val idname: String) extends BoxPanel(Orientation.Horizontal) {
    xLayoutAlignment = 0.0
    private val captionLabel = new Label(UITexts("prefs." + idname) + ": ")
    private val colorChooseBtn = new ColorChooseButton
    /**
     * Looking up a key absent from defaultColors throws here, at construction. For
     * "syntax.keyword" this holds "|#0033AA", the name|default form also used for the jemmode
     * lookup.
     */
    private val defaultColor = "|" + defaultColors(idname)

    // Has the color been changed by the user or reset to its default?
    def modified = colorChooseBtn.modified
    def value = colorChooseBtn.value
    def value_=(c: Color) {
      colorChooseBtn.value = c
    }

    /**
     * Re-reads captions and tooltips and reloads the stored color. The modified flag stays as it
     * is.
     */
    def update()
    {
      // The format gives "prefs.syntax.keyword|syntax.keyword", so the raw id serves as the
      // fallback caption.
      captionLabel.text = " " + UITexts("prefs.%s|%s".format(idname, idname))
      captionLabel.tooltip = UITexts.tooltip("prefs." + idname)
      colorChooseBtn.tooltip = UITexts.tooltip("prefs." + idname)

      // update value
      colorChooseBtn.value = Preferences.asColor(idname + defaultColor)
    }

    /**
     * Unmodified rows are skipped, so colors only loaded from Preferences are never rewritten.
     */
    def save()
    { if (modified) Preferences.setAsColor(idname, value) }

    /**
     * Sets modified so that the next save stores the default, even if it matches the stored color.
     */
    def resetToDefault() {
      colorChooseBtn.value = Colors.getColor(defaultColors(idname))
      colorChooseBtn.modified = true
    }

    contents += colorChooseBtn
    contents += Swing.HStrut(4)
    contents += captionLabel
  }

  /**
   * The last entry is null unless jemmode is on, so every traversal below filters out nulls.
   */
  private lazy val colorChoosers =
    List(
      new PrefColorChooser("syntax.background"),
      new PrefColorChooser("syntax.default"),
      new PrefColorChooser("syntax.builtin"),
      new PrefColorChooser("syntax.comment"),
      new PrefColorChooser("syntax.const"),
      new PrefColorChooser("syntax.identifier"),
      new PrefColorChooser("syntax.keyword"),
      new PrefColorChooser("syntax.number"),
      new PrefColorChooser("syntax.operator"),
      new PrefColorChooser("syntax.separator"),
      new PrefColorChooser("syntax.string"),
      new PrefColorChooser("syntax.type"),
      new PrefColorChooser("syntax.curline"),
      new PrefColorChooser("gutter.background"),
      new PrefColorChooser("gutter.textcolor"),
      new PrefColorChooser("output.background"),
      new PrefColorChooser("output.textcolor"),
      new PrefColorChooser("output.errorcolor"),
      new PrefColorChooser("gutter.prompt"),
      new PrefColorChooser("output.input"),
      if (Preferences.isTrue("jemmode|False")) new PrefColorChooser("syntax.runhighlight") else null
    )

  private lazy val resetBtn = new Button("Reset") {
    xLayoutAlignment = 0
    listenTo(this)
    reactions += {
      case e: ButtonClicked =>
        resetValues()
    }
  }

  private val colorPane = new ScrollPane(new BoxPanel(Orientation.Vertical) {
    // Rows appear in list order, and the glue keeps them packed at the top.
    for (cc <- colorChoosers if cc != null)
      contents += cc
    contents += Swing.VGlue
  })

  colorPane.xLayoutAlignment = 0
  colorPane.preferredSize = new Dimension(210, 310)

  contents += colorPane
  contents += Swing.VStrut(8)
  contents += resetBtn
  contents += Swing.VGlue

  def resetValues()
  { for (cc <- colorChoosers if cc != null) cc.resetToDefault() }

  def updateValues()
  {
    resetBtn.text = UITexts("prefs.syntax.reset|Reset")
    for (cc <- colorChoosers if cc != null) cc.update()
  }

  def saveValues(changedProperties: List[String]) = {
    for (cc <- colorChoosers if cc != null) cc.save()

    // If any row was modified, "syntax" is prepended. For example, List("font") becomes
    // List("syntax", "font"); with no changes, the list is returned unchanged.
    if (colorChoosers.filter(_ != null).forall(!_.modified)) changedProperties else "syntax" :: changedProperties
  }

}

object SyntaxPreferences {
  /**
   * "gutter.output" has no row in this panel. Each row's key must appear here.
   */
  val defaultColors = Map(
    "syntax.background" -> "white",
    "syntax.default" -> "black",
    "syntax.builtin" -> "#770088",
    "syntax.comment" -> "green",
    "syntax.const" -> "#770088",
    "syntax.identifier" -> "black",
    "syntax.keyword" -> "#0033AA",
    "syntax.number" -> "#CC3300",
    "syntax.operator" -> "#804040",
    "syntax.separator" -> "#003366",
    "syntax.string" -> "#CC6600",
    "syntax.type" -> "#008080",
    "syntax.curline" -> "#FFFFAA",
    "gutter.background" -> "#FFDDAA",
    "gutter.textcolor" -> "#4A1100",
    "gutter.prompt" -> "#EE1111",
    "gutter.output" -> "#111199",
    "output.textcolor" -> "#003399",
    "output.errorcolor" -> "red",
    "output.background" -> "white",
    "output.input" -> "#FFFFAA",
    "syntax.runhighlight" -> "#77AAFF")
}
