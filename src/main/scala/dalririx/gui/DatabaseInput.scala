/*
 * Modal dialog that asks the user for one text value per caption and hands the values back. show
 * rebuilds fieldPanel with one labelled row for each caption and then blocks while the dialog is
 * visible. The OK and Cancel actions record the outcome in confirmed and hide the dialog, after
 * which show returns the entered texts in caption order, or None.
 */
package dalririx.gui

import javax.swing.SwingUtilities

import scala.collection.mutable.ArrayBuffer
import scala.swing.Action
import scala.swing.BoxPanel
import scala.swing.Button
import scala.swing.Dialog
import scala.swing.Label
import scala.swing.Orientation
import scala.swing.Swing
import scala.swing.TextField
import dalririx.core.DalriRix

/**
  * Dialog to request input to field queries.
  */
class DatabaseInput extends Dialog (DalriRix.mainWindow) {

  /**
   * One row shows the caption with a colon, an 8-pixel gap, then glue that pushes the text field
   * to the right.
   */
  protected class InputElement(caption: String) {

    val label: Label = new Label(caption+":")

    val edit: TextField = new TextField

    def text: String = edit.text

    val box: BoxPanel = new BoxPanel(Orientation.Horizontal) {
      border = Swing.EmptyBorder(2)
      contents += label
      contents += Swing.HStrut(8)
      contents += Swing.HGlue
      contents += edit
    }
  }

  private var confirmed: Boolean = true

  private val inputElements = new ArrayBuffer[InputElement]

  private def addInputElement(caption: String): InputElement = {
    val element = new InputElement(caption)
    inputElements += element
    fieldPanel.contents += element.box
    element
  }

  val okAction: Action = Action(UITexts("prefs.ok|OK")) {
    confirmed = true
    this.visible = false
  }

  val cancelAction: Action = Action(UITexts("prefs.cancel|Cancel")) {
    confirmed = false
    this.visible = false
  }

  val okButton: Button = new Button(okAction)
  okButton.defaultCapable = true

  private def getResult: Array[String] =  {
    val texts = new ArrayBuffer[String]
    inputElements foreach { element => texts += element.text}
    texts.toArray
  }

  /**
   * Both collections are cleared first, so each call starts with no leftover rows. For example,
   * Array("Name", "Age") followed by OK yields the two typed texts in that order.
   */
  def show(fields: Array[String]): Option[Array[String]] = {
    inputElements.clear()
    fieldPanel.contents.clear()
    for (caption <- fields) addInputElement(caption)
    this.pack()
    centerOnScreen()
    // The dialog is modal, so this call blocks until OK or Cancel hides it; only then is the
    // result read. Only OK confirms; closing the window counts as Cancel.
    confirmed = false
    this.visible = true
    if (confirmed) Some(getResult) else None
  }

  // Panel holding the input fields
  val fieldPanel = new BoxPanel(Orientation.Vertical)

  // Dialog setup
  this.title = "Input..."
  this.modal = true

  this.contents = new BoxPanel(Orientation.Vertical) {

   border = Swing.EmptyBorder(4)
   contents += Swing.VStrut(4)

   contents += fieldPanel

   contents += Swing.VStrut(4)

   contents += new BoxPanel(Orientation.Horizontal) {
      border = Swing.EmptyBorder(4)
      contents += Swing.HGlue
      contents += okButton
      contents += Swing.HGlue
      contents += new Button(cancelAction)
      contents += Swing.HGlue
    }
  }

  /**
   * getRootPane gives null while the button sits in no root pane; otherwise OK becomes the default
   * button, so Enter presses it.
   */
  val rootPane = SwingUtilities.getRootPane(okButton.peer)
  if (rootPane != null) {
    rootPane.setDefaultButton(okButton.peer)
  }

}
