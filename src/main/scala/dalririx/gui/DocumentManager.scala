package dalririx.gui

import java.io.File
import javax.swing.MenuSelectionManager

import scala.io.{Codec, Source}
import dalririx.core.DalriRix

/**
  * Puts text into the documents of the editor, `DalriRix.editor`.
  */
object DocumentManager {

  /**
    * Opens the file's text in an untitled tab (an empty current one, or a new one), unsaved.
    * @param file e.g. a backup restored after a crash
    */
  def openWithoutName(file: File): Unit = {
    val source = Source.fromFile(file)(Codec.UTF8)
    try DalriRix.editor.getEmptyTextArea().text = source.mkString finally source.close()
  }

  /**
    * Inserts the text at the caret of the current tab, in place of a selection.
    */
  def insertIntoCurrentDocument(text: String): Unit =
    DalriRix.editor.current().peer.replaceSelection(text)

  /**
    * Inserts the lines, one below the other, at the caret of the current tab.
    */
  def insertIntoCurrentDocument(lines: Seq[String]): Unit =
    insertIntoCurrentDocument(lines.mkString("\n"))

  /**
    * Closes any open popup menu, e.g. before a tab goes.
    */
  def closePopups(): Unit = MenuSelectionManager.defaultManager().clearSelectedPath()
}
