# Tree and TreeView: a tree of nodes shown in a window. A node may set its own colour or icon.
from java.awt import Color
from javax.swing import JFrame, JScrollPane
from dalririx.gui import Tree, TreeView

def add(parent, child):
    getattr(parent, "$plus$eq")(child)     # Tree's "+=" takes a node or plain data
    return parent

class RedNode(Tree):                       # a node that paints its text red
    def getForeground(self):
        return Color.RED

mammals = add(add(Tree("Mammals"), "Dog"), "Cat")
birds = add(add(Tree("Birds"), "Robin"), RedNode("Eagle"))
root = add(add(Tree("Animals"), mammals), birds)

view = TreeView(root)
tree = view.peer()                         # the JTree inside

def unfold():
    row = 0
    while row < tree.getRowCount():
        tree.expandRow(row)
        row += 1

frame = JFrame("Tree")
frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
frame.add(JScrollPane(tree))
frame.setSize(250, 250)
frame.visible = True

add(mammals, "Horse")                      # after a change in place, tell the view:
view.treeUpdated()                         # it rebuilds the tree folded
unfold()
