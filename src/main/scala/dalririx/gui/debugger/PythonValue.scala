/*
 * Maps a Jython object to its debugger display and provides the base class those displays extend.
 * apply tests Python-specific cases in order and unwraps methods to their function. Anything
 * unmatched goes through applyJavaType, which converts to the Java proxy type and falls back to a
 * plain PythonValue if that throws. The base class keeps a width and line height that paint grows
 * and getTooltipSize reports.
 */
package dalririx.gui.debugger

import org.python.core._
import java.lang.reflect.Modifier
import java.awt.{Rectangle,Dimension,Point,Color}
import dalririx.gui.canvas.{Canvas, Value, ExtCanvas, SimpleNameValue, ColorValue, DimensionValue, PointValue}

object PythonValue {
  /**
   * Drops carriage returns and trims every line, so indented docstrings lose their leading spaces;
   * null or empty input gives "".
   */
  def formatDocString(s: String): String = {
    if (s != null && s != "") s.filter(_ != '\r').split("\n").map(_.trim).mkString("\n")
    else ""
  }

  def apply[T <: PyObject](value: T) = value match {
    case b: PyBoolean => new PyBooleanValue(b)

    case x if (x.isInstanceOf[PyInteger] || x.isInstanceOf[PyLong] || x.isInstanceOf[PyFloat]) => new PyNumericValue(x)
    case c: PyComplex => new PyComplexValue(c)
    case s: PyString => new PyStringValue(s)
    case t: PyTuple => new PyTupleValue(t)
    case f: PyFunction => new PyFunctionValue(f)
    case f: PyReflectedFunction => new PyJavaFunctionValue(f)
    case f: PyBuiltinFunction => new PyBuiltinFunctionValue(f)
    // A method whose function is null yields null, so callers of apply must handle a null result.
    case m: PyMethod => m.__func__ match {
        case null => null
        case f: PyFunction => new PyFunctionValue(f)
        case f: PyReflectedFunction => new PyJavaFunctionValue(f)
        case f: PyBuiltinFunction => new PyBuiltinFunctionValue(f)
        case _ => new SimpleLibraryValue("method", "method", "???")
      }
    case a: PyByteArray => new PyByteArrayValue(a)
    case r: PyXRange => new PyXRangeValue(r)
    // Only the state named "sys" gets the short label; any other takes the Java conversion path.
    case s: PySystemState => s.__name__.asString match {
        case "sys" => new SimpleNameValue("sys-module")
        case _ => applyJavaType(value)
      }
    case c: PyClass => new SimpleNameValue("class " + c.__name__)
    case m: PyModule => try {
      val dict = m.__dict__.asInstanceOf[PyStringMap]
      val name = dict.get(Py.newString("__name__")).asString
      new SimpleLibraryValue("module " + name, "module", name)
    } catch {
      case _: Throwable => new SimpleNameValue(m.toString())
    }
    case d: PyDescriptor => new SimpleLibraryValue("attribute", d.getType().getName(), d.toString())
    case jt: PyJavaType => new SimpleLibraryValue("type '" + jt.getName() + "'", "java type", jt.getName())
    case t: PyType =>
      // The checks run in order: builtin types, then interfaces and abstract classes, then the
      // classes listed in isJavaStdClass, then subclasses of Exception, and finally any other
      // class.
      if (t.getModule().isInstanceOf[PyString] && t.getModule().toString() == "__builtin__") {
        new SimpleNameValue("type '" + t.fastGetName + "'")
      } else if (isAbstractType(t)) {
        if (t.getProxyType().isInterface()) new SimpleLibraryValue("java interface", "java interface", t.getName())
        else new SimpleLibraryValue("abstract class", "abstract class", t.getName())
      } else if (isJavaStdClass(t.getProxyType())) {
        new SimpleLibraryValue("class " + t.getName(), "class", t.getName())
      } else if (isExceptionClass(t)) {
        new SimpleLibraryValue("exception " + t.getName(), "exception class", t.getName())
      } else {
        new SimpleLibraryValue("class " + t.getName(), "class", t.getName())
      }

    case _ => if (value == Py.None || value == Py.Ellipsis) new PyConstValue(value)
      else applyJavaType(value)
  }

  // Handle special cases of Java-objects
  private def applyJavaType[T <: PyObject](value: T) =
    try {
      // Converting to the proxy type exposes AWT colors, dimensions and points, which get
      // dedicated displays; any other result gets a generic Value.
      Py.tojava(value, value.getType().getProxyType()) match {
        case c: Color => new ColorValue(c)
        case d: Dimension => new DimensionValue(d)
        case p: Point => new PointValue(p)
        case x => new Value(x)
      }
    }
    catch {
      // Any conversion failure falls back to a class label for types and to a plain PythonValue
      // otherwise.
      case _: Throwable => value match {
          case t: PyType => new SimpleLibraryValue("class " + t.getName(), "class", t.getName())
          case _ => new PythonValue(value)
        }
    }

  private def isAbstractType(t: PyType): Boolean = {
    val proxyType = t.getProxyType()
    if (proxyType == null) return false
    proxyType.isInterface() || Modifier.isAbstract(proxyType.getModifiers())
  }

  /**
   * Walks the base chain until it reaches Py.Exception. A base that is not a PyType, such as a
   * null past the root, ends the walk with false.
   */
  private def isExceptionClass(obj: PyObject): Boolean = obj match {
    case t: PyType => {
        if (t == Py.Exception) true
        else isExceptionClass(t.getBase())
      }
    case _ => false
  }

  private val BooleanClass   = classOf[java.lang.Boolean]
  private val CharClass      = classOf[java.lang.Character]
  private val DoubleClass    = classOf[java.lang.Double]
  private val FloatClass     = classOf[java.lang.Float]
  private val IntegerClass   = classOf[java.lang.Integer]
  private val LongClass      = classOf[java.lang.Long]

  private val StringClass    = classOf[String]

  private val ColorClass     = classOf[java.awt.Color]
  private val DimensionClass = classOf[java.awt.Dimension]
  private val PointClass     = classOf[java.awt.Point]

  /**
   * These uppercase stable identifiers make the patterns compare by equality against the stored
   * classes instead of binding new names.
   */
  private def isJavaStdClass(c: Class[_]) = c match {
    case ColorClass | DimensionClass | PointClass => true
    case BooleanClass | CharClass | DoubleClass | FloatClass | IntegerClass | LongClass => true
    case StringClass => true
    case _ => false
  }
}

class PythonValue[T <: PyObject](v: T) extends Value(v) {

  /**
   * Grows the width to the text plus 4 pixels, never shrinking it, before the inherited drawing.
   */
  override def paint(canvas: ExtCanvas, r: Rectangle, centered: Boolean = false) = {
    fullWidth = math.max(canvas.getTextWidth(valueString) + 4, fullWidth)
    lineHeight = canvas.getTextHeight("Xy")
    super.paint(canvas, r, centered)
  }


  override def paintTooltip(canvas: Canvas, r: Rectangle) = {
    val h = drawTypeText(canvas, r, value.getType.getName)
    r.y += h + 3
    r.height -= h + 3
    canvas.drawText(r, valueString)
  }

  /**
   * Before the first paint the tooltip is 60 wide and two 16-pixel lines plus 6 tall.
   */
  protected var fullWidth = 60
  protected var lineHeight = 16
  override def getTooltipSize = (fullWidth, lineHeight * 2 + 6)
}
