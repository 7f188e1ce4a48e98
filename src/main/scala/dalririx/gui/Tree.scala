/*
 * Builds mutable trees in which each node holds its data and a buffer of child nodes, grown with
 * += or the companion's apply overloads. The colour and icon getters return null, which the tree
 * view reads as keeping the default look.
 */
package dalririx.gui

import java.awt.Color

import javax.swing.Icon

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

class Tree[A](var data: A, val children: mutable.Buffer[Tree[A]]) {
  def this(d: A) = this(d, new ArrayBuffer[Tree[A]]())
  def +=(child: Tree[A]):Tree[A] = {
    children += child
    this
  }
  def +=(data: A):Tree[A] = {
    children += new Tree(data)
    this
  }

  def getBackground: Color = null
  def getForeground: Color = null
  def getIcon: Icon = null
  
  override def toString: String = data.toString
}

object Tree {
  def apply[A](data: A): Tree[A] =
    new Tree[A](data)

  def apply[A](data: A, children: mutable.Buffer[Tree[A]]): Tree[A] =
    new Tree[A](data, children)

  /**
   * With no children given, this uses the one-argument constructor, which supplies an empty
   * buffer.
   */
  def apply[A](data: A, children: Tree[A]*): Tree[A] =
    if (children.length > 0) {
      val buf = new ArrayBuffer[Tree[A]]
      for (child <- children) buf += child
      Tree(data, buf)
    } else
      new Tree(data)
}
