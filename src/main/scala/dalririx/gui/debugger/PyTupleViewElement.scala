package dalririx.gui.debugger

import org.python.core.PyTuple

/**
 * Shows the items of a PyTuple as fields keyed by their index, in the order of the tuple.
 */
class PyTupleViewElement(val tuple: PyTuple) extends PyListViewElement(tuple, "Tuple")
