/*
 * Shows the local, free and (for the outermost frame) global variables of a Jython PyFrame as
 * named value fields, with a caption giving the function name, current line number and source file
 * name. On each update every existing field's accessed flag is cleared, then updateField is called
 * for each visible variable, which either reuses the field with that name or creates one. Fields
 * whose accessed flag is still false afterwards are removed, so variables that went out of scope
 * disappear while the scroll position is saved and restored around the refresh.
 */
package dalririx.gui.debugger

import dalririx.gui.canvas.ValueField

import scala.collection.mutable.ArrayBuffer

import java.awt.Rectangle

import dalririx.gui.canvas._
import org.python.core.{PyDictionary, PyFrame, PyObject}
import dalririx.jython.JythonInterpreter

object PyFrameViewElement {

  /**
   * Any failure while reading the code object's name, such as a null frame or code object, yields
   * an empty caption name instead of stopping construction.
   */
  private def getNameFromFrame(frame: PyFrame): String =
    try frame.f_code.co_name catch {case _: Throwable => ""}

}

/**
 * Visual representation of a PyFrame
 */
class PyFrameViewElement(val frame : PyFrame)
  extends PyViewElement(PyFrameViewElement.getNameFromFrame(frame)) {

  /**
   * Rejects null, empty and underscore-prefixed names, names containing '$', and any name
   * JythonInterpreter says to hide.
   */
  def isValidName(name : String) : Boolean =
    name != null && name != "" && !name.startsWith("_") &&
      !name.contains("$") && JythonInterpreter.showNameInDebugger(name)

  var filterImportedNames : Boolean = true

  def isHiddenNameValuePair(name : String, value: PyObject) : Boolean =
    BlackList.isHiddenNameValuePair(name, value)

  /**
   * A new field is created only when getValue gives a non-null display value; otherwise the
   * variable is silently skipped.
   */
  def updateField(name: String, value: PyObject ) {
    if (!isValidName(name) || value == null || isHiddenNameValuePair(name, value))
      return

    val field = findField(name) match {
      case None =>
        getValue( value ) match{
          case null => return
          case v =>
            val newField = new PyNamedValueField(name, v)
            addValueField(newField)
            newField
        }
      case Some(v) => v.asInstanceOf[PyNamedValueField]
    }

    // Reference values tell the debug view panel that the referenced object is still shown, so its
    // element is kept.
    if (field.value != null && field.value.isInstanceOf[PyReferenceValue]) {
      val debugViewPanel = getDebugViewPanel()
      if (debugViewPanel != null)
        debugViewPanel.objectElementInUse(value)
    }
    field.updatePy(this, value)
  }

  /**
   * Unaccessed fields are collected first and removed afterwards, so the fields collection is not
   * changed while it is being iterated.
   */
  def removeUnaccessedFields() {
    val fieldBuffer = new ArrayBuffer[ValueField]()
    for( field <- fields if field != null && field.isInstanceOf[PyNamedValueField])
      if (!field.asInstanceOf[PyNamedValueField].accessed)
        fieldBuffer += field
    for( field <- fieldBuffer)
      removeValueField( field)
  }

  override def update() {
    try {
      saveScrollBarPos()

      // Clearing every flag first means only fields touched by this refresh survive
      // removeUnaccessedFields.
      for( field <- fields if field != null && field.isInstanceOf[PyNamedValueField])
        field.asInstanceOf[PyNamedValueField].accessed = false

      val names: Array[String] = frame.f_code.co_varnames
      val values: Array[PyObject] = frame.f_fastlocals
      // Locals are read only when every variable name has a matching slot in f_fastlocals.
      if (!names.isEmpty && names.length <= values.length)
        // In an __init__ that takes arguments, index 0 (the instance itself) is skipped.
        if (name == "__init__" && frame.f_code.co_argcount > 0)  {
          if(names.length > 1)
            for (i <- 1 until names.length)
              updateField(names(i), values(i))
        } else
          for (i <- 0 until names.length)
            updateField(names(i), values(i))

      if (frame.f_code.hasFreevars()) {
        for (i <- 0 until frame.f_nfreevars)
          updateField(frame.f_code.co_freevars(i), frame.f_env(i).getCellContents)
      }

      // Only the frame with no caller shows the module globals.
      if( frame.f_back == null && frame.f_globals != null  ){
        val globals = frame.f_globals.asInstanceOf[PyDictionary]
        for( (key, keyStr) <- globals.keys().getArray.map { key => (key, key.toString)} )
          updateField(keyStr, globals.get(key) )
      }

      removeUnaccessedFields()
      restoreScrollBarPos()
      repaint()

    } catch {case t: Throwable =>   println(t) }
  }

  def setReturnValue(retValue: PyObject) {
    try addValueField( new PyNamedValueField("return", getValue(retValue)))
    catch { case _: Throwable => }
  }

  /**
   * Keeps only the part after the last '/' or '\', e.g. "lib/util/io.py" becomes "io.py"; a
   * separator at index 0 leaves the path unchanged.
   */
  val fileName: String =
    if (frame == null || frame.f_code == null) ""
    else {
      val fn = frame.f_code.co_filename
      val idx = math.max(fn.lastIndexOf("\\"), fn.lastIndexOf("/"))
      if (idx > 0) fn.drop(idx + 1) else fn
    }

  override val maxVisibleFieldCount: Int = 15

  override def captionHeight: Int = 48

  /**
   * Draws a bold 24px name row, then a 20px row with "[line]" right-aligned and the file name
   * left-aligned in the remaining width.
   */
  override def paintCaption(canvas: Canvas) {
    if (name == null) return
    val r = captionRect
    canvas.fontBold = true
    r.height = 24
    canvas.drawTextCentered(r, name)
    canvas.fontBold = false
    if (highlighted) canvas.textBackground = textBackground
    r.x += 1
    r.y += 24
    r.height = 20
    val lineStr = "[%d]".format(frame.f_lineno)
    canvas.drawTextRightAligned(r, lineStr)
    r.width -= canvas.getTextWidth(lineStr) + 4
    canvas.drawTextLeftAligned(r, fileName)
    canvas.textBackground = null
  }

}
