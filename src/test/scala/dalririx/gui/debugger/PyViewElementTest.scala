/*
 * Builds one Jython interpreter with old- and new-style classes, nested and self-holding lists, a
 * tuple, a mixed-key dict, a module, an open file and a function, and checks the view elements
 * DebugViewPanel makes for them. Elements from createObjectElement are updated by the tests
 * themselves, while those from getObjectElement already show their fields.
 */
package dalririx.gui.debugger

import org.junit.Assert._
import org.junit.Test
import org.python.core.{Py, PyDictionary, PyObject}
import org.python.util.PythonInterpreter
import dalririx.gui.canvas.{IndexedValueField, NamedValueField}

class PyViewElementTest {

  private val python = new PythonInterpreter(new PyDictionary())
  python.exec(
    """class Old:
      |  y = 1
      |  def m(self): pass
      |class New(object):
      |  pass
      |o = Old(); o.zeta = 1; o.alpha = 2; o._hidden = 3
      |l = [[1, 2], 30, 'x']
      |t = (1, 2, 3, 4)
      |c = [1]; c.append(c)
      |d = {'b': 1, 'a': 2, 'C': 3, 1: 4, '_x': 5}
      |import string as m
      |import tempfile
      |f = open(tempfile.mktemp(), 'w')
      |def area(width, height=2, *more): pass
      |area.calls = 1
      |""".stripMargin)

  /**
   * Evaluates one expression in the interpreter's globals.
   */
  private def py(code: String): PyObject = python.eval(code)

  /**
   * Named fields give their name, indexed fields their key; any other field type throws a
   * MatchError.
   */
  private def names(e: PyViewElement) = e.fields.map {
    case f: NamedValueField => f.name
    case f: IndexedValueField => f.key
  }.toList

  private def values(e: PyViewElement) = e.fields.map(_.value.valueString).toList

  @Test def eachKindOfObjectGetsItsElement(): Unit = {
    val panel = new DebugViewPanel
    val expected = Seq[(String, Class[_])]("l" -> classOf[PyListViewElement], "t" -> classOf[PyTupleViewElement],
      "d" -> classOf[PyDictViewElement], "vars(o)" -> classOf[PyStringMapViewElement],
      "Old" -> classOf[PyClassViewElement], "New" -> classOf[PyTypeViewElement],
      "o" -> classOf[PyInstanceViewElement], "New()" -> classOf[PyObjectDerivedViewElement],
      "m" -> classOf[PyModuleViewElement], "f" -> classOf[PyFileViewElement])
    for ((code, cls) <- expected) assertEquals(code, cls, panel.createObjectElement(py(code)).getClass)
    // A plain integer gets no element, only null.
    assertNull(panel.createObjectElement(py("42")))
    assertEquals("module string", panel.createObjectElement(py("m")).name)
    assertTrue(PythonValue(Py.None).isInstanceOf[PyConstValue])
    // A function's element is captioned "Function"; its signature carries the function's name.
    val func = panel.createObjectElement(py("area")).asInstanceOf[PyFunctionViewElement]
    // Parameters with defaults are bracketed and the star parameter carries an ellipsis.
    assertEquals(("Function", "area(width, [height], [*more...])"), (func.name, func.argNames))
  }

  @Test def listFieldsFollowTheIndicesAndShrinkWithTheList(): Unit = {
    val panel = new DebugViewPanel
    val list = panel.getObjectElement(py("l"))
    assertEquals(List("0", "1", "2"), names(list))
    assertEquals(List("30", "x"), values(list).drop(1))
    // The inner list is an element of its own that the first field refers to.
    val ref = list.fields(0).value.asInstanceOf[PyReferenceValue]
    assertTrue(ref.ref.isInstanceOf[PyListViewElement])
    assertEquals(List("1", "2"), values(ref.ref))
    python.exec("del l[1:]")
    // After the list shrinks, update drops the fields past its new end.
    list.update()
    assertEquals(List("0"), names(list))
  }

  @Test def aListThatHoldsItselfRefersToItsOwnElement(): Unit = {
    val list = new DebugViewPanel().getObjectElement(py("c"))
    // c holds itself at index 1, so the reference leads back to the same element rather than a new
    // one.
    assertSame(list, list.fields(1).value.asInstanceOf[PyReferenceValue].ref)
  }

  @Test def dictFieldsAreAllKeysSortedByTheirRepr(): Unit = {
    val dict = new DebugViewPanel().createObjectElement(py("d"))
    dict.update()
    // The expected order puts 'C' after 'b', which plain character order, with uppercase first,
    // would not; it matches comparing the reprs with case ignored.
    assertEquals(List("'_x'", "'a'", "'b'", "'C'", "1"), names(dict))
    assertEquals(List("5", "2", "1", "3", "4"), values(dict))
  }

  @Test def objectsShowTheirPublicAttributesSortedAndInstancesNoMethods(): Unit = {
    val panel = new DebugViewPanel
    // Public attributes only, sorted: the method m and the class variable y.
    assertEquals(List("m", "y"), names(panel.getObjectElement(py("Old"))))
    // With the class on view the instance adds its class variables, but not its methods.
    assertEquals(List("alpha", "y", "zeta"), names(panel.getObjectElement(py("o"))))
    val map = panel.createObjectElement(py("vars(o)"))
    map.update()
    // The instance's own dictionary holds just its two public attributes.
    assertEquals(List("alpha", "zeta"), names(map))
  }

  @Test def aModuleAddsNoElementsForTheClassesItDefines(): Unit = {
    val panel = new DebugViewPanel
    val module = panel.getObjectElement(py("m"))
    assertTrue(names(module).contains("Template"))
    // Only the module itself enters the panel's object list, though it defines classes such as
    // Template.
    assertEquals(1, panel.objectList.length)
  }

  @Test def fileShowsNameModeAndClosedState(): Unit = {
    val file = new DebugViewPanel().createObjectElement(py("f"))
    file.update()
    assertEquals(List("closed", "mode", "name"), names(file))
    // Fields are sorted by name; closed turns True after f.close() and another update.
    assertEquals(List("False", "w"), values(file).take(2))
    python.exec("f.close()")
    file.update()
    assertEquals("True", values(file).head)
  }
  @Test def anObjectNothingRefersToGoesThoughAnEqualOneStays(): Unit = {
    val panel = new DebugViewPanel
    python.exec("import sys\na = [1, 2]\nb = [1, 2]\nframe = sys._getframe()")
    val frame = py("frame").__tojava__(classOf[org.python.core.PyFrame]).asInstanceOf[org.python.core.PyFrame]
    panel.update(frame)
    val a = py("a")
    python.exec("a = None")
    panel.update(frame)
    // a's list loses its last reference and leaves the list, compared by identity, while b's equal
    // list stays.
    assertFalse(panel.objectList.exists(_._1 eq a))
    assertTrue(panel.objectList.exists(_._1 eq py("b")))
  }

  @Test def theReturnValueStaysFirstWhenAFieldIsAdded(): Unit = {
    python.exec("import sys\nframe = sys._getframe()")
    val frame = new PyFrameViewElement(py("frame").__tojava__(classOf[org.python.core.PyFrame]).asInstanceOf[org.python.core.PyFrame])
    frame.setReturnValue(Py.newInteger(6))
    frame.updateField("alpha", Py.One)
    frame.updateField("zeta", Py.One)
    // The return field stays first although the fields added later are sorted after it.
    assertEquals(List("return", "alpha", "zeta"), names(frame))
  }

  @Test def framesEnteredTogetherStackInnermostOnTop(): Unit = {
    val panel = new DebugViewPanel
    python.exec("import sys\ndef g(): return sys._getframe()\ndef f(): return g()\ninner = f()")
    panel.update(py("inner").__tojava__(classOf[org.python.core.PyFrame]).asInstanceOf[org.python.core.PyFrame])
    // Frame 0 is the innermost, g, with its caller f below it.
    assertEquals(List("g", "f"), (0 to 1).map(panel.frameManager.getFrameElement(_).frame.f_code.co_name).toList)
  }
}
