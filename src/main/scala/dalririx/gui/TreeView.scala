/*
 * Shows a Tree in a Swing JTree. A private TreeModel answers the JTree's queries by reading each
 * node's children buffer, and a renderer applies each node's colours and icon. Edits to the tree
 * are not watched, so callers must call setRoot or treeUpdated, which fires a structure-changed
 * event and makes the JTree read everything again from the root.
 */
package dalririx.gui

import javax.swing.event.{TreeModelEvent, TreeModelListener}
import javax.swing.tree._

import scala.collection.mutable
import scala.swing.Component

class TreeView[A] extends Component {

  /**
   * The first root has a null children buffer, and the model's null checks make it show as a
   * childless leaf.
   */
  private var _root = new Tree[A](null.asInstanceOf[A], null)
  private lazy val dataModel = new TreeViewDataModel

  override lazy val peer = new javax.swing.JTree(dataModel) with SuperMixin {
    setCellRenderer(new TreeViewRenderer)
  }

  def getRoot(): AnyRef = _root

  def setRoot(r: Tree[A]): Unit = {
    val oldroot = _root
    _root = r
    // The event carries the old root as its path and tells listeners that everything below it
    // changed.
    dataModel.fireTreeStructureChanged(oldroot)
    if (visible) repaint()
  }
  
  /**
   * After the tree is edited in place, setting the same root again refreshes the whole view.
   */
  def treeUpdated(): Unit = {
    setRoot(_root)
  }

  def this(rt: Tree[A]) = {
    this()
    setRoot(rt)
  }

  private class TreeViewRenderer extends DefaultTreeCellRenderer {
    override def getTreeCellRendererComponent(tree: javax.swing.JTree, value: AnyRef, sel: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean): java.awt.Component = {
      val result = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus)
      (result, value) match {
        case (label: javax.swing.JLabel, node:Tree[A]) =>
          {
            // The label paints a background only when opaque. The renderer is shared by all rows,
            // so a row without a colour clears both again.
            val bg = node.getBackground
            label.setBackground(bg)
            label.setOpaque(bg != null)
            val fg = node.getForeground
            if (fg != null)
              // Foreground and icon are set only when a node supplies them; otherwise the values
              // the default renderer just set stay.
              label.setForeground(fg)
            val ic = node.getIcon
            if (ic != null)
              label.setIcon(ic)
          }
        case _ =>
      }
      result
    }
  }

  private class TreeViewDataModel extends TreeModel {
    private val listeners = new mutable.ListBuffer[TreeModelListener]()

    def addTreeModelListener(l: TreeModelListener) {
      listeners += l
    }

    def removeTreeModelListener(l: TreeModelListener) {
      listeners -= l
    }

    def fireTreeStructureChanged(oldRoot: Tree[A]) {
      val e = new TreeModelEvent(this, Array[AnyRef](oldRoot))
      for (l <- listeners) {
        l.treeStructureChanged(e)
      }
    }

    def getChild(parent: AnyRef, index: Int) = {
      parent match {
        case node:Tree[A] => if (node.children == null) null else node.children(index)
        case _ => null
      }
    }

    def getChildCount(parent: AnyRef): Int = parent match {
        case node:Tree[A] => if (node.children == null) 0 else node.children.length
        case _ => 0
      }

    def getIndexOfChild(parent: AnyRef, child: AnyRef) = parent match {
        case node:Tree[A] => if (node.children == null) -1 else node.children.indexOf(child)
        case _ => -1
      }

    /**
     * Asks the view each time, so the model reports the current root after setRoot.
     */
    def getRoot(): AnyRef = TreeView.this.getRoot

    /**
     * A node with no children, including one whose buffer is null, shows as a leaf.
     */
    def isLeaf(parent: AnyRef): Boolean = getChildCount(parent) == 0

    def valueForPathChanged(path: TreePath, newValue: AnyRef): Unit = {
      /* not implemented */
    }
  }
}
