# DebugViewPanel: what library code hides from the debugger view.
# Turn on Debug mode and step through this program with Step (Continue runs on to the end).
import sys
from dalririx.gui.debugger import DebugViewPanel

setLockUpdate = getattr(DebugViewPanel, "lockUpdate_$eq")    # the Scala setter of lockUpdate

# While lockUpdate is set, the view stays as it is: nobody watches the setup.
setLockUpdate(True)
import random
# Hides the Python modules of this frame (random) before the view shows them: a module that the
# view already shows stays. Types and classes are hidden only when the program's own namespace
# lacks their name, as in a library module.
DebugViewPanel.hideAllPyObjects(sys._getframe())
numbers = []
for i in range(20):
    numbers.append(random.randint(1, 100))
setLockUpdate(False)

print "sum:", sum(numbers), "- largest:", max(numbers), "- view locked:", DebugViewPanel.lockUpdate()
