package dalririx.gui

import scala.swing._

import java.awt.{Dimension, Point}

import dalririx.utils.{ReStructTextFormater, SysInfo}

/**
  * Window to display the help information.
  * @param mainWindow The main window of the application
  */
class HelpWindow (val mainWindow: TJFrame) extends TJFrame {

  /**
    * HTML pane rendering the doc string of a Python object.
    */
  private val htmlPane = new HtmlPane

  /**
    * Updates the localization of captions in the window which may change after loading new preferences.
    */
  def updateCaptions() {
    title = UITexts("helpwindow.title|Help")
  }

  /**
    * Show the documentation of some Python object.
    * @param word  the name of the object
    * @param docString  the documentation (in Restructured Text format)
    */
  def showDocString(word: String, docString: String): Unit = {
    // An empty docString means no object was found, while "?" means the object exists but has no
    // docstring.
    if (docString == "") {
      htmlPane.text = s"No help available for '$word'\nNo object found."
    } else {
      if (docString == "?") htmlPane.text = s"No help available for '$word'\nObject has no docstring."
      else htmlPane.text = ReStructTextFormater.convertPyDocStringToHtml(word, docString)
    }
    show(false)
  }

  title = UITexts("helpwindow.title|Help")

  contents = new BoxPanel(Orientation.Vertical) {
    contents += new ScrollPane(htmlPane)
  }

  iconImage = GUIUtils.loadIcon

  minimumSize = new Dimension(240, 240)
  // Half as wide and as tall as the main window, e.g. 1200x800 gives 600x800.
  preferredSize = new Dimension(mainWindow.size.getWidth.toInt / 2, mainWindow.size.getHeight.toInt)
  size = new Dimension(mainWindow.size.getWidth.toInt / 2, mainWindow.size.getHeight.toInt)

  // Placed right of the main window, but kept on screen: with screen width 1920, main x=100 and
  // width 1200, x = min(1920-600, 1300) = 1300.
  location = new Point(
    scala.math.min(SysInfo.screenWidth - size.getWidth.toInt, mainWindow.location.getX.toInt + mainWindow.size.getWidth.toInt),
    mainWindow.location.getY.toInt)
}
