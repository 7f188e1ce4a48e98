/*
 * Shows one Python instance of a user-defined class in the debugger, captioned with its class name
 * and linked to that class's view as its base. Its entries come from the instance dictionary and,
 * unless the bean preference turns them off, from zero-argument getters on its Java proxy that
 * have a matching setter and a simple return type. Reflected fields are read from the proxy, and
 * functions are skipped. Errors are swallowed, so a failing read or conversion drops only what it
 * touched.
 */
package dalririx.gui.debugger

import java.awt.{Dimension, Point}
import java.lang.reflect.Modifier

import org.python.core._
import dalririx.core.Preferences

object PyObjectDerivedViewElement {

  /**
   * A PyType or PyClass gives "instance of <name>"; any other class object gives just "instance".
   */
  private def createName(instance: PyObjectDerived): String = instance.fastGetClass match {
    case ptype: PyType => "instance of " + ptype.getName
    case pclass: PyClass => "instance of " + pclass.__name__
    case _ => "instance"
  }
}

class PyObjectDerivedViewElement(val instance: PyObjectDerived)
    extends PyObjectLikeViewElement(PyObjectDerivedViewElement.createName(instance)) {

  /**
   * Making the class the base means updateDictOfObject adds the class's entries before this
   * instance's own.
   */
  override lazy val baseObj: PyObject = instance.fastGetClass

  val beansEnabled: Boolean = !Preferences.isTrue("disabledebugbeans|false")

  /**
   * The proxy is null if conversion throws; then reflected fields are not refreshed, and the
   * getClass call in the bean step throws into the outer catch.
   */
  val javaInstance: Any = {
    try {
      Py.tojava(instance, instance.getType.getProxyType)
    } catch {
      case _: Throwable => null
    }
  }

  /**
   * A reflected field shows its current value read from the proxy and converted to Python, and any
   * read error leaves it as it was; functions and reflected methods never become fields.
   */
  override def updateField(name: String, value: PyObject) {
    value match {
      case reflField: PyReflectedField => {
        try {
          if (javaInstance != null) {
            if (reflField.field != null) {
              super.updateField(name, Py.java2py(reflField.field.get(javaInstance)))
            }
          }
        } catch {
          case _: Throwable => { }
        }
      }
      case _: PyFunction => {}
      case _: PyReflectedFunction => {}
      case _ =>
        super.updateField(name, value)
    }
  }

  override def addDictToObject(obj: PyObjectLikeViewElement): Unit = {
    try {
      // A dict of another type makes this cast throw, and the final catch then skips both the dict
      // and the bean step.
      val dict: PyStringMap = instance.fastGetDict.asInstanceOf[PyStringMap]
      if (dict != null) {
        dict.keys.getArray foreach { key => obj.updateField(key.asString, dict.get(key))}
      }

      if (beansEnabled) {

        // For example, "getwaittime" is skipped, while "iswaiting" is kept.
        def containsWait(str: String) = if (str contains "wait") !(str contains "waiting") else false

        for (method <- javaInstance.getClass.getMethods
             if !Modifier.isStatic(method.getModifiers) && method.getParameterCount == 0) {

          val methodName: String = method.getName
          if ((methodName.startsWith("get") || methodName.startsWith("is")) && method.getName.length > 3 && !containsWait(methodName.toLowerCase)) {

            val setMethodName: String = if (methodName.startsWith("get")) methodName.drop(3) else methodName.drop(2)
            // Only read-write properties are listed; for example, getSize returning Dimension
            // needs a public setSize(Dimension).
            val hasSetMethod: Boolean = try {
              javaInstance.getClass.getMethod("set" + setMethodName, method.getReturnType)
              true
            }
            catch {
              case _: NoSuchMethodException => false
            }

            // Property name: the getter's name without prefix, first letter in lower case
            val attributeName: String = if (methodName.startsWith("get"))
              // For example, getFooBar gives fooBar and isVisible gives visible.
              methodName.charAt(3).toLower + methodName.drop(4)
            else
              methodName.charAt(2).toLower + methodName.drop(3)

            try {
              if (hasSetMethod) {
                val returnType = method.getReturnType
                // Getters with other return types are never invoked.
                if (returnType.isPrimitive || returnType == classOf[Dimension]
                  || returnType == classOf[Point] || returnType == classOf[String]) {
                  obj.updateField(attributeName, Py.java2py(method.invoke(javaInstance)))
                }
              }
            } catch {
              // A throwing getter drops only its own property.
              case _: Throwable =>
            }
          }
        }
      }
    } catch {
      case _: Throwable =>
    }
  }
}
