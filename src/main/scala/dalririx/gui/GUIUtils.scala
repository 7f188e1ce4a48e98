package dalririx.gui

import java.awt.Image
import javax.swing.ImageIcon

object GUIUtils {

  /**
    * The icon of the program's windows.
    */
  def loadIcon: Image = loadIconImage("dalririx").getImage

  /**
    * An icon from the resources: "small_arrow" reads "icons/small_arrow.png".
    */
  def loadIconImage(name: String): ImageIcon =
    new ImageIcon(getClass.getClassLoader.getResource("icons/" + name + ".png"))
}
