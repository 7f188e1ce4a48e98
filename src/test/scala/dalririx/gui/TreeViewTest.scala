/*
 * Renders two nodes through the same tree cell renderer, the first with a red background, to check
 * that the red and the opacity don't carry over to the next node it renders.
 */
package dalririx.gui

import java.awt.Color
import javax.swing.JLabel

import org.junit.Assert._
import org.junit.Test

class TreeViewTest {

  @Test def aNodesBackgroundStaysOnItsOwnRow(): Unit = {
    val red = new Tree[String]("red") { override def getBackground = Color.RED }
    val plain = new Tree("plain")
    val tree = new TreeView(Tree[String]("root", red, plain)).peer
    def render(node: Tree[String]) = tree.getCellRenderer
      .getTreeCellRendererComponent(tree, node, false, false, true, 0, false).asInstanceOf[JLabel]
    assertTrue(render(red).isOpaque)
    val label = render(plain)
    assertFalse(label.isOpaque)
    assertNotEquals(Color.RED, label.getBackground)
  }
}
