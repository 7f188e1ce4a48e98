package dalririx.gui

import java.awt.event.{HierarchyEvent, HierarchyListener}
import java.io.{File, FileOutputStream, IOException, InputStream, OutputStreamWriter}
import javax.swing.event.{DocumentEvent, DocumentListener}

import scala.collection.mutable
import scala.io.{Codec, Source}
import scala.swing.{Dialog, FileChooser}
import org.fife.ui.rsyntaxtextarea.SyntaxConstants
import org.fife.ui.rsyntaxtextarea.TokenTypes._
import dalririx.core.Preferences
import dalririx.utils.SysInfo

/**
  * The text area of one editor tab: a Python program, maybe loaded from a file or a resource.
  */
class PythonTextArea extends SyntaxTextArea {

  private var file: File = null

  /**
    * The name of the jar resource shown here, or null.
    */
  private var resourceName: String = null

  /**
    * Text loaded but not yet put into the editor: that happens once the area is shown.
    */
  private var deferredText: String = null

  private var dirty = false

  private var backupId = BackupSaver.getNewId()

  /**
    * Taken once, at creation, so that an untitled tab keeps its number.
    */
  private val defaultCaption = getDefaultCaption

  peer.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_PYTHON)
  updateColors()

  peer.getDocument.addDocumentListener(new DocumentListener {
    def insertUpdate(e: DocumentEvent): Unit = textChanged()
    def removeUpdate(e: DocumentEvent): Unit = textChanged()
    def changedUpdate(e: DocumentEvent): Unit = {}
  })

  peer.addHierarchyListener(new HierarchyListener {
    def hierarchyChanged(e: HierarchyEvent): Unit = if (peer.isShowing) loadDeferredText()
  })

  /**
    * Edits mark the area dirty and back its text up; a read-only area is never backed up.
    * Putting deferred text into the editor counts as neither.
    */
  private def textChanged(): Unit =
    if (deferredText == null) {
      isDirty = true
      if (editable) backupId = BackupSaver.saveText(backupId, text)
    }

  /**
    * The caption of a tab that has neither file nor resource.
    */
  protected def getDefaultCaption: String = "untitled"

  /**
    * The file or resource name, or the default caption, with "*" while unsaved: "untitled 2*".
    */
  def caption: String = {
    val name =
      if (file != null) file.getName
      else if (resourceName != null) new File(resourceName).getName
      else defaultCaption
    if (dirty) name + "*" else name
  }

  private def captionChanged(): Unit = publish(new PropertyChanged(this, "caption"))

  def isDirty: Boolean = dirty

  def isDirty_=(d: Boolean): Unit =
    if (d != dirty) {
      dirty = d
      captionChanged()
    }

  override def text: String = if (deferredText != null) deferredText else super.text

  override def text_=(t: String): Unit = {
    deferredText = null
    super.text = t
  }

  /**
    * True for an area without a file that holds nothing but white space.
    */
  def isEmpty(): Boolean = file == null && text.trim.isEmpty

  /**
    * The absolute path of the file, or "" where there is none.
    */
  def filePath(): String = if (file != null) file.getAbsolutePath else ""

  /**
    * True if this area shows the file of that path (relative or absolute) or that resource.
    */
  def hasName(name: String): Boolean =
    name != null && (name == resourceName || (file != null && new File(name).getAbsolutePath == filePath()))

  private def load(source: Source, file: File, resourceName: String): Unit = {
    try deferredText = source.mkString finally source.close()
    this.file = file
    this.resourceName = resourceName
    isDirty = false
    captionChanged()
    if (peer.isShowing) loadDeferredText()
  }

  def loadFromFile(file: File): Unit = load(Source.fromFile(file)(Codec.UTF8), file, null)

  /**
    * Loads a resource of the jar; saving it asks for a file.
    */
  def loadFromResource(name: String, stream: InputStream): Unit = load(Source.fromInputStream(stream)(Codec.UTF8), null, name)

  /**
    * Puts loaded text into the editor; nothing if there is none waiting.
    */
  def loadDeferredText(): Unit =
    if (deferredText != null) {
      // The document listener ignores these changes while deferredText is set.
      peer.setText(deferredText)
      peer.setCaretPosition(0)
      deferredText = null
    }

  private def writeText(file: File): Unit = {
    val writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")
    try writer.write(text) finally writer.close()
  }

  /**
    * Saves the text and makes the file this area's file.
    * @return false if the file could not be written (the user is told why)
    */
  def saveToFile(file: File): Boolean =
    try {
      writeText(file)
      this.file = file
      resourceName = null
      isDirty = false
      captionChanged()
      true
    } catch {
      case e: IOException =>
        Dialog.showMessage(this, e.getMessage, UITexts("editor.savefailed|Could not save"), Dialog.Message.Error)
        false
    }

  /**
    * Asks to save unsaved changes: Yes saves (choosing a file if there is none), No discards them,
    * Cancel keeps the area.
    * @return true if the area may be closed
    */
  def querySaveBeforeClose(): Boolean =
    if (!dirty) true
    else {
      val message = UITexts("editor.savequery|Save the changes to '%s'?").format(caption.filter(_ != '*'))
      Dialog.showConfirmation(this, message, UITexts("editor.savetitle|Save"), Dialog.Options.YesNoCancel) match {
        case Dialog.Result.Yes =>
          if (file != null) saveToFile(file)
          else {
            val chooser = new FileChooser(new File("."))
            chooser.showSaveDialog(this) == FileChooser.Result.Approve && saveToFile(chooser.selectedFile)
          }
        case Dialog.Result.No => true
        case _ => false
      }
    }

  /**
    * Writes a non-empty text into a new file of the temp folder and adds that file's path to the buffer.
    */
  def saveToTempFile(buffer: mutable.ArrayBuffer[String]): Unit =
    if (text.trim.nonEmpty) {
      val tempFile = File.createTempFile("dalririx", ".py", new File(SysInfo.tempPathN))
      writeText(tempFile)
      buffer += tempFile.getAbsolutePath
    }

  /**
    * Gives the text the `syntax.*` colours of the preferences; called again after they change.
    */
  def updateColors(): Unit = {
    val scheme = peer.getSyntaxScheme
    for ((key, tokenTypes) <- Seq(
      "builtin" -> Seq(FUNCTION),
      "comment" -> Seq(COMMENT_EOL, COMMENT_MULTILINE, COMMENT_DOCUMENTATION),
      "const" -> Seq(LITERAL_BOOLEAN),
      "identifier" -> Seq(IDENTIFIER),
      "keyword" -> Seq(RESERVED_WORD, RESERVED_WORD_2),
      "number" -> Seq(LITERAL_NUMBER_DECIMAL_INT, LITERAL_NUMBER_FLOAT, LITERAL_NUMBER_HEXADECIMAL),
      "operator" -> Seq(OPERATOR),
      "separator" -> Seq(SEPARATOR),
      "string" -> Seq(LITERAL_STRING_DOUBLE_QUOTE, LITERAL_CHAR, LITERAL_BACKQUOTE),
      "type" -> Seq(DATA_TYPE));
         tokenType <- tokenTypes)
      scheme.getStyle(tokenType).foreground = Preferences.asColor("syntax." + key)
    peer.setForeground(Preferences.asColor("syntax.default"))
    peer.setBackground(Preferences.asColor("syntax.background"))
    peer.setCurrentLineHighlightColor(Preferences.asColor("syntax.curline"))
    peer.repaint()
  }
}
