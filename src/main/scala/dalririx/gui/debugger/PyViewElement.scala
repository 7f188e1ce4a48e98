/*
 * Draws a Jython object in the debugger canvas and decides which values become arrows to other
 * elements and which are shown inline. getValue calls getReferencedObject, which keeps simple
 * tuples, builtin or abstract types, functions with no free variables or attributes, and Java
 * types inline. Other container-like objects are looked up as elements through the enclosing
 * DebugViewPanel.
 */
package dalririx.gui.debugger

import java.lang.reflect.Modifier
import org.python.core._
import dalririx.gui.canvas.{Canvas, ExtCanvas, ObjectViewElement, Value}
import scala.collection.mutable.ArrayBuffer

object PyViewElement {
  /**
   * These names count as builtin only when the type's module is the string "__builtin__".
   */
  private val builtin_types = Set(
    "int", "float", "str", "bool", "bytearray", "long", "dict",
    "slice", "ellipsis", "object", "module", "list", "frame", "tuple", "function",
    "instance", "NoneType", "dictproxy", "generator", "file", "traceback",
    "tablecode", "xrange", "complex", "type", "unicode", "instancemethod",
    "notimplemented", "classobj", "getset_descriptor"
  )
}

class PyViewElement(n: String) extends ObjectViewElement(n) {
  
  /**
   * While this stays null, paintFrame draws no base arrow.
   */
  lazy val baseRef: PyViewElement = null
  private val baseBrown = new java.awt.Color(0x9D6012)
  
  override def paintFrame(canvas: Canvas): Unit = {
    super.paintFrame(canvas)
    if (highlighted && baseRef != null) {
      val y1 = getHeadPoint.y
      val path = ArrayBuffer((right, y1), (right + 10, y1))
      val h = baseRef.getHeadPoint
      // The path leaves the right edge, goes 10 px out, then runs above the frame if the base head
      // is higher than top, otherwise below it, and enters the base head from 10 px to its left.
      if (h.y < top) {
        path.append((right + 10, top - 10))
        path.append((h.x - 10, top - 10))
      }
      else {
        path.append((right + 10, bottom + 10))
        path.append((h.x - 10, bottom + 10))
      }
      path.append((h.x - 10, h.y))
      path.append((h.x, h.y))
      canvas.penColor = baseBrown
      // The cast requires an ExtCanvas, and the pen is reset to black afterwards so later drawing
      // is not brown.
      canvas.asInstanceOf[ExtCanvas].drawGlobalArrowPath(path.toArray, -3)
      canvas.penColor = Canvas.black
    }
  }
  
  def getDebugViewPanel(): DebugViewPanel = {
    if (manager == null) return null
    manager.parent.asInstanceOf[DebugViewPanel]
  }

  def getObjectReference(obj: PyObject): PyViewElement = {
    if (obj == null) return null
    val debugViewPanel = getDebugViewPanel
    if (debugViewPanel == null) return null
    return debugViewPanel.getObjectElement(obj)
  }

  def getObjectReferenceIfPresent(obj: PyObject): PyViewElement = {
    if (obj == null) return null
    val debugViewPanel = getDebugViewPanel
    if (debugViewPanel == null) return null
    return debugViewPanel.getObjectElementIfPresent(obj)
  }

  private def isTupleSimple(t: PyTuple): Boolean = {
    def isValueSimple(value: PyObject): Boolean = value match {
      case _: PyInteger | _: PyFloat => true
      case _: PyBoolean | _: PyString => true
      case _ => false
    }
    if (t == null) return false
    val len = t.__len__
    // An empty tuple is simple, since forall over an empty range is true; (1, 2.0, "a") stays
    // inline, while (1, 2, 3, 4) or ([],) does not.
    if (len >= 4) return false
    (0 to len - 1).forall(i => isValueSimple(t.pyget(i)))
  }
  
  private def isBuiltinType(t: PyType) = t.getModule match {
    case s: PyString => s.asString == "__builtin__" && PyViewElement.builtin_types.contains(t.fastGetName)
    case _ => false
  }
  
  private def isAbstractType(t: PyType) = t.getProxyType match {
    case c: Class[_] => c.isInterface || Modifier.isAbstract(c.getModifiers)
    case _ => false
  }

  private def isFunctionSimple(fValue: PyFunction): Boolean = {
    try {
      val freeVars = fValue.getFuncCode.asInstanceOf[PyBaseCode].co_freevars
      val dict = fValue.__dict__.asInstanceOf[PyStringMap]
      (freeVars == null || freeVars.isEmpty) &&
        (dict == null || dict.__len__ == 0)
    } catch {
      // Any failure, such as a failed cast of the code or the dict, treats the function as simple.
      case e: Throwable => true
    }
  }

  def getReferencedObject(obj: PyObject): Option[PyViewElement] = obj match {
    // The filtering cases must come before the broad case, or these objects would become
    // references.
    case t: PyTuple if isTupleSimple(t) => None
    case t: PyType if isBuiltinType(t) || isAbstractType(t) => None
    case f: PyFunction if isFunctionSimple(f) => None
    case _: PyJavaType => None
    case _@ (_: PyList | _: PyDictionary | _: PySet | _: PyTuple |
        _: PyFrozenSet | _: PyStringMap | _: PyType | _: PyObjectDerived |
        _: PyClass | _: PyInstance | _: PyFile | _: PyModule | _: PyFunction) =>
      getObjectReference(obj) match {
        // A null lookup, for example with no panel, falls back to inline display.
        case null => None
        case t => Some(t)
      }
    case _ => None
  }
  
  def getValue(obj: PyObject): Value[_] = {
    val objRef = getReferencedObject(obj)
    if (objRef == None) PythonValue(obj)
    else new PyReferenceValue(obj, this, objRef.get)
  }
  
  def update() {}
}
