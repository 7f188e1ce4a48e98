/*
 * Draws a debugger view of Jython execution state: a left column with one element per frame in the
 * current call chain and a right column with elements for referenced containers, classes, types,
 * instances, modules, files and functions. Each update(frame) first clears usedObjects, then drops
 * frame elements that left the chain and refreshes every frame element from outermost to
 * innermost. getObjectElement and objectElementInUse record objects in usedObjects, and after the
 * refresh dropUnusedObjects removes every object element not recorded since that clear. The
 * companion object keeps a hidden-object list shared by all panels and a lock flag; while the flag
 * is set, update and clear do nothing.
 */
package dalririx.gui.debugger

import dalririx.core.Preferences
import dalririx.gui.canvas.{Canvas, CanvasPanel, ViewElement, ViewElementManager}

import org.python.core._
import dalririx.core.DalriRix

import scala.collection.mutable.{ListBuffer, ArrayBuffer}

class DebugViewPanel extends CanvasPanel {
  import DebugViewPanel._

  /**
   * Pixel x of the divider between the two columns; setVerticalSeparatorPos keeps it within
   * 160..400.
   */
  var vertSeparatorPos = 160

  // Runs during construction, before the managers below exist, so it only touches the font and
  // repaints.
  updateFontSize()

  /**
   * getFrameElement(index) turns a missing element into null instead of None and casts the rest to
   * PyFrameViewElement.
   */
  val frameManager = new ViewElementManager(this) {
    left = 10
    top = 5
    width = 150

    def getFrameElement(index: Int) = {
      val result = getElement(index)
      if (result == None) null else result.get.asInstanceOf[PyFrameViewElement]
    }
  }

  val objectManager = new ViewElementManager(this) {
    left = 200
    top = 5
    width = 150
    sepSpace = 20
  }

  /**
   * Lookups match entries by Py.id, not by comparing the pairs.
   */
  val objectList = ListBuffer[(PyObject, PyViewElement)]()
  /**
   * Compared by reference (eq); emptied at the start of each update and again at the end of
   * dropUnusedObjects.
   */
  private val usedObjects = ListBuffer[PyObject]()

  private val BooleanClass = classOf[java.lang.Boolean]
  private val CharClass = classOf[java.lang.Character]
  private val DoubleClass = classOf[java.lang.Double]
  private val FloatClass = classOf[java.lang.Float]
  private val IntegerClass = classOf[java.lang.Integer]
  private val LongClass = classOf[java.lang.Long]
  private val StringClass = classOf[String]
  private val ColorClass = classOf[java.awt.Color]
  private val DimensionClass = classOf[java.awt.Dimension]
  private val PointClass = classOf[java.awt.Point]

  /**
   * Reports one more than the stored value, and the setter subtracts one, so reading the position
   * back and setting it again leaves it unchanged.
   */
  override def getVerticalSeparatorPos() = vertSeparatorPos + 1

  override def setVerticalSeparatorPos(p: Int) = {
      // Example: p = 300 stores 299, frame width 289, object column at left 339 with width 289; p
      // = 50 clamps to 160, p = 900 to 400.
      vertSeparatorPos = math.min(math.max(p - 1, 160), 400)
      frameManager.width = vertSeparatorPos - frameManager.left
      objectManager.left = vertSeparatorPos + 40
      objectManager.width = frameManager.width
      repaint()
  }

  override def paintElements(canvas: Canvas) = {
    // Both managers shift their elements for the viewport scroll before anything is drawn; the
    // casts require an ExtCanvas.
    frameManager.adjustForScrollDelta(canvas.asInstanceOf[dalririx.gui.canvas.ExtCanvas].viewport)
    objectManager.adjustForScrollDelta(canvas.asInstanceOf[dalririx.gui.canvas.ExtCanvas].viewport)
    super.paintElements(canvas)
  }

  /**
   * A null frame stands for the global level: when no element matches, the frame column is emptied
   * first, so the new PyGlobalViewElement is left alone in it.
   */
  def getFrameElement(frame: PyFrame): PyFrameViewElement = {
    val result = frameManager.findElement(
       _ match {
          case e: PyFrameViewElement => e.frame == frame
          case _ => false
       }
    )
    if (result == None) {
      val newResult =
        if (frame == null) {
          frameManager.clear()
          new PyGlobalViewElement()
        } else new PyFrameViewElement(frame)
      frameManager.addElement(newResult)
      newResult

    } else result.get.asInstanceOf[PyFrameViewElement]

  }

  /**
   * Derived objects with no proxy type are shown; those that convert to Color, Point or Dimension
   * are not given their own element.
   */
  def isShownDerivedObject(obj: PyObjectDerived): Boolean = {
    if (obj.getType.getProxyType == null) return true
    Py.tojava(obj, obj.getType.getProxyType) match {
      case col: java.awt.Color => false
      case point: java.awt.Point => false
      case dim: java.awt.Dimension => false
      case _ =>
        true
    }
  }

  /**
   * Uses exact class equality, so subclasses of these classes don't match.
   */
  def isJavaStdClass(c: Class[_]) = {
    c == ColorClass || c == DimensionClass || c == PointClass ||
    c == BooleanClass || c == CharClass || c == DoubleClass ||
    c == FloatClass || c == IntegerClass || c == LongClass ||
    c == StringClass
  }

  /**
   * Any name lookup that throws yields "" or null, both of which count as having no dollar.
   */
  private def nameHasDollar(obj: PyObject): Boolean = {
    val name = obj match {
      case pt: PyType => pt.getName()
      case cls: PyClass => cls.__name__
      case f: PyFunction => try { f.getFuncName() } catch { case _ : Throwable => "" }
      case rf: PyReflectedFunction => rf.__name__
      case field: PyReflectedField => try { field.field.getName()  } catch { case _ : Throwable => "" }
      case objD: PyObjectDerived => try {
        objD.fastGetClass() match {
        case tp: PyType => tp.getName()
        case pycls: PyClass => pycls.__name__
        case _ => null
      }
      } catch {
        case _ : Throwable => null
      }
      case inst: PyInstance => try {
        inst.fastGetClass().__name__
      } catch { case _ : Throwable => null }
      case _ => null
    }
    name != null && name.contains("$")
  }

  /**
   * Follows getBase upward until it reaches Py.Exception (true) or a type with no base (false).
   */
  private def isExceptionClass(obj: PyObject): Boolean = {
    obj match {
      case objType: PyType =>
        if (objType == Py.Exception) true
        else objType.getBase != null && isExceptionClass(objType.getBase)

      case _ => false
    }
  }

  /**
   * Instances with 16 or more attributes qualify outright; with 1..15 they need at least one key
   * that neither starts with "_" nor contains "$". Example: keys {"_x", "y"} count 1, so true;
   * keys {"_x"} count 0, so false. A __dict__ that is not a PyStringMap makes the cast throw,
   * which yields false.
   */
  def isReferencedObjectElement(obj: PyObject): Boolean = {

    if (isHiddenObject(obj) || nameHasDollar(obj)) return false
    obj match {
      case list: PyList => true
      case dict: PyDictionary => true
      case tuple: PyTuple => true
      case map: PyStringMap => true
      case set: PySet => true
      case frozenSet: PyFrozenSet => true
      case pycls: PyClass => true
      case pytype: PyType => !isJavaStdClass(pytype.getProxyType) && !isExceptionClass(pytype)
      case objDerived: PyObjectDerived => isShownDerivedObject(objDerived)
      case pyFile: PyFile => true
      case module: PyModule => true
      case func: PyFunction => true
      case inst: PyInstance => try {
        if (inst.__dict__.__len__() >= 16) true
        else if (inst.__dict__.__len__() > 0) {
          val dict = inst.__dict__.asInstanceOf[PyStringMap]
          var count = 0
          for (key <- dict.keys().getArray) {
            val keyStr = key.asString()
            if (!keyStr.startsWith("_") && !keyStr.contains("$")) count += 1
          }
          count > 0
        } else false
      } catch {
        case _ : Throwable => false
      }
      case _ =>
        false
    }

  }

  /**
   * Covers each type that isReferencedObjectElement accepts, so null only comes back for objects
   * that method would reject.
   */
  def createObjectElement(obj: PyObject): PyViewElement = {
    obj match {
      case tuple: PyTuple => new PyTupleViewElement(tuple)
      case list: PyList => new PyListViewElement(list)
      case dict: PyDictionary => new PyDictViewElement(dict)
      case set: PySet => new PySetViewElement(set)
      case frozenSet: PyFrozenSet => new PyFrozenSetViewElement(frozenSet)
      case map: PyStringMap => new PyStringMapViewElement(map)
      case pycls: PyClass => new PyClassViewElement(pycls)
      case pytype: PyType => new PyTypeViewElement(pytype)
      case inst: PyInstance => new PyInstanceViewElement(inst)
      case objDerived: PyObjectDerived => new PyObjectDerivedViewElement(objDerived)
      case module: PyModule => new PyModuleViewElement(module)
      case pyFile: PyFile => new PyFileViewElement(pyFile)
      case func: PyFunction => new PyFunctionViewElement(func)
      case _ => null
    }
  }

  /**
   * Returns null for objects that are not shown. Otherwise the object is marked used, the element
   * with the same Py.id is reused or a new one is registered in both objectList and objectManager,
   * and update() refreshes it in either case.
   */
  def getObjectElement(obj: PyObject): PyViewElement = {
    if (!isReferencedObjectElement(obj)) null
    else {
      if (!usedObjects.exists(_ eq obj)) usedObjects += obj
      val elem = objectList.find(e => Py.id(e._1) == Py.id(obj))
      if (elem == None) {
        val result = createObjectElement(obj)
        objectList += ((obj, result))
        objectManager.addElement(result)
        result.update()
        result
      } else {
        val result = elem.get._2
        result.update()
        result
      }
    }
  }

  /**
   * Same lookup as getObjectElement, but it neither creates, marks nor refreshes.
   */
  def getObjectElementIfPresent(obj: PyObject): PyViewElement = {
    if (!isReferencedObjectElement(obj)) null
    else {
      val elem = objectList.find(e => Py.id(e._1) == Py.id(obj))
      if (elem == None) null
      else {
        elem.get._2
      }
    }
  }

  def objectElementInUse(obj: PyObject) = {
     if (!usedObjects.exists(_ eq obj)) usedObjects += obj
  }

  /**
   * With two or more elements, removes element 0 repeatedly until its frame is reachable from
   * frame through f_back, or until one element is left. With exactly one element, it is removed
   * only when frame is outermost (f_back null) and that element holds a different frame. A null
   * frame changes nothing.
   */
  def dropDeadFrameElements(frame: PyFrame): Unit = {
    def isFrameAlive(aFrame: PyFrame): Boolean = {
      var f = frame
      while (f != null) {
        if (f == aFrame) return true
        f = f.f_back
      }
      false
    }
    if (frame == null || frameManager.elementCount == 1) {
      if (frame != null && frame.f_back == null && frameManager.elementCount() == 1) {
        val topFrame = frameManager.getFrameElement(0)
        if (topFrame.frame != frame) frameManager.removeElement(topFrame)
      }
    } else {
      while (frameManager.elementCount > 1) {
        val topFrame = frameManager.getFrameElement(0)
        if (isFrameAlive(topFrame.frame)) return
        frameManager.removeElement(topFrame)
      }
    }

  }

  private def dropUnusedObjects() = {
    // Entries are collected first and removed afterwards, so objectList is never changed while it
    // is being iterated.
    val removedObjects = ListBuffer[(PyObject, ViewElement)]()
    for (entry <- objectList if !usedObjects.exists(_ eq entry._1)) {
      removedObjects += entry
    }
    for ((obj, elem) <- removedObjects) {
      val idx = objectList.indexOf((obj, elem))
      if (idx >= 0) objectList.remove(idx)
      objectManager.removeElement(elem)
    }
    usedObjects.clear()
  }

  def update(frame: PyFrame): Unit = {
    if (lockUpdate) return
    // Global-level refresh: the single global element is updated, then unused objects are dropped.
    if (frame == null) {
      usedObjects.clear()
      val f = getFrameElement(null)
      if (f != null) f.update()
      dropUnusedObjects()
      repaint()
      return
    }
    usedObjects.clear()
    dropDeadFrameElements(frame)
    // Outermost first, so that each new frame is added above its caller.
    var frames = List[PyFrame]()
    var f: PyFrame = frame
    while(f != null) {
      frames ::= f
      f = f.f_back
    }
    frames.foreach(getFrameElement(_).update())

    dropUnusedObjects()
    repaint()

  }

  /**
   * update runs first, so getFrameElement finds the existing element instead of creating one.
   */
  def update(frame: PyFrame, retValue: PyObject): Unit = {
    if (lockUpdate) return
    update(frame)
    if (retValue != null) getFrameElement(frame).setReturnValue(retValue)
  }

  /**
   * Hidden objects are forgotten as well, so hidePyObject will consider them again.
   */
  def clear() = {
    if (!lockUpdate) {
      frameManager.clear()
      objectManager.clear()
      objectList.clear()
      clearHiddenObjects()
      repaint()
    }
  }

  def updateFontSize() = {
    val fs = Preferences.asInt("fontsize", 12)
    // Example: a fontsize of 12 gives a 10-point panel font.
    font = font.deriveFont(fs - 2.0F)
    repaint()
  }
}

object DebugViewPanel {

  /**
   * Shared by every panel, because isHiddenObject is reached through the companion import.
   */
  private val hiddenObjects = new ArrayBuffer[PyObject]()

  private var _lockUpdate = false

  def lockUpdate: Boolean = _lockUpdate

  def lockUpdate_=(lu: Boolean): Unit = _lockUpdate = lu

  def clearHiddenObjects() = hiddenObjects.clear()

  def isHiddenObject(obj: PyObject): Boolean = {
    if (obj == null) return false
    hiddenObjects.contains(obj)
  }

  /**
   * Objects without a name (modules, for example, since getNameOfObject returns null for them) are
   * hidden at once. Named objects are hidden only when the interpreter locals lack that name. Any
   * exception, including a failed cast of the locals, is swallowed and leaves obj visible.
   */
  def hidePyObject(obj: PyObject): Unit = {
    try {
      if (obj == null || hiddenObjects.contains(obj)) return
      val name = getNameOfObject(obj)
      if (name == null || name == "") {
        hiddenObjects += obj
        return
      }
      val interpreter = DalriRix.interpreter.interpreter
      if (interpreter.getLocals.asInstanceOf[PyDictionary].__contains__(Py.newString(name))) return
      hiddenObjects += obj
    } catch {
      case _ : Throwable =>

    }
  }

  private def getNameOfObject(obj: PyObject): String = {
    obj match {
      case pt: PyType => pt.getName()
      case pycls: PyClass => pycls.__name__
      case pyFunc: PyFunction => pyFunc.getFuncName
      case rf: PyReflectedFunction => rf.__name__
      case _ => null
    }
  }

  /**
   * A null frame is replaced by PySystemState._getframe(). Locals whose keys start with "_" are
   * skipped; bound types, classes and modules go to hidePyObject. Locals of any other mapping type
   * are ignored, and exceptions are printed rather than raised.
   */
  def hideAllPyObjects(frame: PyFrame) = {
    var f = frame
    while (f == null) f = PySystemState._getframe()
    try {
      f.f_locals match {
        case dictionary: PyDictionary =>
          val entries = for (key <- dictionary.keys().getArray;
                             keyStr = key.asString if !keyStr.startsWith("_");
                             value = dictionary.get(key)) yield ((key, keyStr), value)
          for (entry <- entries) {
            entry match {
              case (_, dt: PyType) => hidePyObject(dt)
              case (_, cls: PyClass) => hidePyObject(cls)
              case (_, mod: PyModule) => hidePyObject(mod)
              case _ =>
            }
          }
        case strMap: PyStringMap  =>
          val entries = for (key <- strMap.keys().getArray if (!key.asString().startsWith("_"));
                         value = strMap.get(key)) yield ((key, key.asString()), value)
          for (entry <- entries) {
            entry match {
              case (_, dt: PyType) => hidePyObject(dt)
              case (_, cls: PyClass) => hidePyObject(cls)
              case (_, mod: PyModule) => hidePyObject(mod)
              case _ =>
            }
          }
        case _ =>

      }
    } catch {
      case x: Throwable => println(x)
    }
  }


}
