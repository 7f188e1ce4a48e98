# DebugViewPanel: what library code hides from the debugger view.
# Turn on Debug mode and step through this program with Step.
import sys, random
from dalririx.gui.debugger import DebugViewPanel

# Hides the Python modules of this frame (random) from the view. Types and classes are hidden
# only when the program's own namespace lacks their name, as in a library module.
DebugViewPanel.hideAllPyObjects(sys._getframe())

# While lockUpdate is set, the view stays as it is: nobody watches the setup loop.
setLockUpdate = getattr(DebugViewPanel, "lockUpdate_$eq")    # the Scala setter of lockUpdate
setLockUpdate(True)
numbers = []
for i in range(20):
    numbers.append(random.randint(1, 100))
setLockUpdate(False)

print "sum:", sum(numbers), "- largest:", max(numbers), "- view locked:", DebugViewPanel.lockUpdate()
