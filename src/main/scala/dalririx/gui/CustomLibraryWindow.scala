/*
 * A dialog that lists the user-defined functions by sorted name, shows the selected one's body
 * read-only, and deletes one after a yes/no/cancel confirmation. Building it stores this instance
 * in UserControls.userFunctionWindow. show reloads the list from UserFunctions each time it opens,
 * or shows a message instead when no functions exist.
 */
package dalririx.gui

import scala.swing._
import scala.swing.event._
import java.awt.{Dimension}
import dalririx.core.DalriRix
import dalririx.jython.UserFunctions

class CustomLibraryWindow extends Dialog(DalriRix.mainWindow) {

  UserControls.userFunctionWindow = this

  lazy val namePanel = new ListView[String](List()) {
    minimumSize = new Dimension(120, 120)
  }

  lazy val deleteButton = new Button(UITexts("userdef.delete|Delete"))

  lazy val listPanel = new BoxPanel(Orientation.Vertical) {
    contents += new ScrollPane(namePanel)
    contents += deleteButton
  }

  lazy val bodyTextField = new PythonTextArea {
    minimumSize = new Dimension(120, 120)
    editable = false
  }

  lazy val contentPanel = new BoxPanel(Orientation.Horizontal) {
    contents += new SplitPane(Orientation.Vertical, listPanel, new ScrollPane(bodyTextField))
  }

  contents = contentPanel
  minimumSize = new Dimension(320, 280)
  title = UITexts("userdef.title|Your commands and functions")
  listenTo(namePanel.selection)
  listenTo(deleteButton)

  def show() {
    if (UserFunctions.nonEmpty) {
      title = UITexts("userdef.title|Your commands and functions")
      // Rebuilt on every show, so functions added or deleted since the last opening appear.
      namePanel.listData = UserFunctions.getFunctionNames.toSeq.sorted
      namePanel.font = bodyTextField.font
      bodyTextField.text = ""
      deleteButton.text = UITexts("userdef.delete|Delete")
      pack()
      centerOnScreen()
      visible = true
    } else
      Dialog.showMessage( message = UITexts("userdef.emptylist|You have no commands or functions defined!"))
  }

  reactions += {
    case SelectionChanged(`namePanel`) =>
      try {
        // With nothing selected, leadIndex is -1, so listData throws and the empty catch leaves
        // the body text unchanged.
        val index = namePanel.selection.leadIndex
        val name = namePanel.listData(index)
        bodyTextField.text = UserFunctions.getFunctionBodyForName(name)
      } catch {
        case t: Throwable =>
      }

    case ButtonClicked(`deleteButton`) =>
      println("So, we delete it?")
      try {
        val index = namePanel.selection.leadIndex
        val name = namePanel.listData(index)
        bodyTextField.text = UserFunctions.getFunctionBodyForName(name)
        // The chosen function's body is displayed first, so the user sees what the confirmation
        // refers to.
        val message = UITexts("userdef.confirmdelete|Do you really want to delete '%s'?").format(name)
        val result = Dialog.showConfirmation(message = message, optionType = Dialog.Options.YesNoCancel)
        // Only Yes deletes; No, Cancel or closing the prompt keep the function.
        if (result == Dialog.Result.Yes) {
          UserFunctions.delete(name)
          // The list is rebuilt and the body cleared so the deleted name cannot stay selected.
          namePanel.listData = UserFunctions.getFunctionNames.toSeq.sorted
          bodyTextField.text = ""
        }
      } catch {
        case t: Throwable =>
      }
  }

}
