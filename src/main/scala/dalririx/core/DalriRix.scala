package dalririx.core

import java.awt.{Dimension, Toolkit}
import java.awt.print.{PrinterException, PrinterJob}
import java.io.{File, RandomAccessFile}
import java.nio.channels.FileLock
import javax.swing.{KeyStroke, WindowConstants}

import scala.swing._
import scala.swing.event.SelectionChanged
import org.python.core.{Py, PyObject}

import dalririx.gui._
import dalririx.gui.debugger.DebugViewPanel
import dalririx.jython.JythonInterpreter
import dalririx.recorder.Recorder
import dalririx.utils.{AsyncUtils, Downloader}

/**
 * The start of the program: the main window with the tabbed editor, the output pane under it,
 * the debugger view beside it, and the menu bar.
 */
object DalriRix {

  /**
   * A trailing "*" turns the debug log on (`DebugLogger`).
   */
  val betaVersion = "beta"

  def getVersion(): String = "1.0 " + betaVersion

  var mainWindow: TJFrame = null

  var interpreter: JythonInterpreter = null

  var editor: TabbedTextArea = null

  var output: TextPane = null

  var debugView: DebugViewPanel = null

  private var debugScroll: ScrollPane = null

  private var debugMode = false

  /**
   * Held while the program runs: a backup folder whose lock file is locked belongs to a running
   * session.
   */
  private var sessionLock: FileLock = null

  private lazy val fileChooser = new FileChooser(new File(".")) {
    fileFilter = new javax.swing.filechooser.FileNameExtensionFilter("Python", "py")
  }

  private lazy val helpWindow = new HelpWindow(mainWindow)

  def main(args: Array[String]) {
    Swing.onEDT {
      try {
        Preferences.load()
        UITexts.loadAll()
        openMainWindow(args)
        if (Preferences.isTrue("autobackup|true") && lockSession(BackupSaver.getBackupLockFile())) BackupSaver.checkForFilesToLoad()
        Recorder.initialize()
        Downloader.initialize()
      } catch {
        case t: Throwable =>
          if (Preferences.isDebugMode) t.printStackTrace()
          FatalError.showError("DalriRix could not start:\n" + t)
      }
    }
  }

  /**
   * Locks the lock file of the backup folder; false while another session holds it.
   */
  private def lockSession(lockFile: File): Boolean =
    try {
      sessionLock = new RandomAccessFile(lockFile, "rw").getChannel.tryLock()
      sessionLock != null
    } catch {
      case t: Throwable => if (Preferences.isDebugMode) println("[DalriRix] " + t); false
    }

  /**
   * Creates the interpreter and opens the main window with the named files (files or resources
   * of the jar), or with one empty tab.
   */
  private[core] def openMainWindow(files: Seq[String]) {
    output = new TextPane {
      editable = false
    }
    interpreter = new JythonInterpreter(output)
    editor = new TabbedTextArea
    debugView = new DebugViewPanel
    debugScroll = new ScrollPane(debugView) {
      preferredSize = new Dimension(360, 400)
      visible = false
    }
    mainWindow = new TJFrame {
      title = "DalriRix " + getVersion()
      iconImage = GUIUtils.loadIcon
      menuBar = createMenuBar()
      contents = new BorderPanel {
        layout(new SplitPane(Orientation.Horizontal, editor, new ScrollPane(output)) {
          resizeWeight = 0.75
        }) = BorderPanel.Position.Center
        layout(debugScroll) = BorderPanel.Position.East
      }
      peer.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE)
      override def closeOperation() { exit() }
      size = new Dimension(1000, 720)
      centerOnScreen()
      listenTo(editor.selection)
      reactions += {
        case SelectionChanged(_) => tabSelected()
      }
    }
    updateColors()
    for (name <- files) editor.selectOrOpenFile(name)
    if (editor.pages.isEmpty) editor.add()
    mainWindow.visible = true
  }

  /**
   * A new or selected tab follows the debug mode and the gutter colours.
   */
  private def tabSelected() {
    val scroll = editor.currentScroll()
    if (scroll != null) {
      scroll.bookmarkingEnabled = debugMode
      scroll.updateColors(Preferences.asColor("gutter.background"), Preferences.asColor("gutter.textcolor"))
    }
  }

  /**
   * Asks to save every tab, then clears the backups and ends.
   */
  private def exit() {
    if (editor.querySaveBeforeClose()) {
      BackupSaver.clear()
      System.exit(0)
    }
  }

  /**
   * "command S" becomes the platform's menu key with S; null where the text is no key.
   */
  private def keyStroke(text: String): KeyStroke = {
    val ks = KeyStroke.getKeyStroke(text.replace("command", "").trim)
    if (ks == null || !text.contains("command")) ks
    else KeyStroke.getKeyStroke(ks.getKeyCode, ks.getModifiers | Toolkit.getDefaultToolkit.getMenuShortcutKeyMaskEx)
  }

  /**
   * A menu entry whose caption is `UITexts("menu.<name>|<caption>")`; with a shortcut, its text
   * is `UITexts("<name>.shortcut|<shortcut>")`.
   */
  private def item(name: String, caption: String, shortcut: String = "")(body: => Unit) =
    new MenuItem(Action(UITexts("menu.%s|%s".format(name, caption))) { body }) {
      if (shortcut != "") peer.setAccelerator(keyStroke(UITexts("%s.shortcut|%s".format(name, shortcut))))
    }

  private def menu(name: String, caption: String)(items: Component*) =
    new Menu(UITexts("menu.%s|%s".format(name, caption))) { contents ++= items }

  private lazy val debugModeItem: CheckMenuItem = new CheckMenuItem("") {
    action = Action(UITexts("menu.debugmode|Debug mode")) { setDebugMode(debugModeItem.selected) }
  }

  private def createMenuBar() = new MenuBar {
    contents += menu("file", "File")(
      item("new", "New", "command N") { editor.add() },
      item("open", "Open...", "command O") { open() },
      item("save", "Save", "command S") { save(editor.current()) },
      item("saveas", "Save As...") { saveAs(editor.current()) },
      item("print", "Print...", "command P") { print() },
      item("close", "Close", "command W") { editor.closeTab(editor.selection.index) },
      item("exit", "Exit", "command Q") { exit() })
    contents += menu("edit", "Edit")(
      item("cut", "Cut", "command X") { editor.current().peer.cut() },
      item("copy", "Copy", "command C") { editor.current().peer.copy() },
      item("paste", "Paste", "command V") { editor.current().peer.paste() })
    contents += menu("run", "Run")(
      item("run", "Run", "F5") { run() },
      item("stop", "Stop", "shift F5") { interpreter.stop() },
      debugModeItem,
      item("step", "Step", "F7") { interpreter.step() },
      item("continue", "Continue", "F9") { interpreter.resume() })
    contents += menu("tools", "Tools")(
      item("preferences", "Preferences...") { showPreferences() },
      item("insertrandom", "Insert random numbers...") { ToolsInsert.insertRandomNumbers() },
      item("insertprime", "Insert a prime...") { ToolsInsert.insertPrime() },
      item("userdef", "Your commands and functions") {
        (if (UserControls.userFunctionWindow == null) new CustomLibraryWindow else UserControls.userFunctionWindow).show()
      })
    contents += menu("help", "Help")(
      item("help", "Help", "F1") { showHelp() })
  }

  private def open() {
    if (fileChooser.showOpenDialog(editor) == FileChooser.Result.Approve)
      editor.loadFromFile(fileChooser.selectedFile)
  }

  private def save(textarea: PythonTextArea) {
    val path = textarea.filePath()
    if (path == "") saveAs(textarea) else textarea.saveToFile(new File(path))
  }

  /**
   * Offers the tab's own file or caption, not the last chosen file.
   */
  private def saveAs(textarea: PythonTextArea) {
    fileChooser.selectedFile = new File(if (textarea.filePath() != "") textarea.filePath() else textarea.caption.filter(_ != '*'))
    if (fileChooser.showSaveDialog(editor) == FileChooser.Result.Approve)
      textarea.saveToFile(fileChooser.selectedFile)
  }

  /**
   * A failed print shows its reason; a `PrinterIOException` has no message, only its cause, e.g.
   * "Cannot run program /usr/bin/lpr" where the system's spooler is missing.
   */
  private def print() {
    val job = PrinterJob.getPrinterJob
    job.setPrintable(new PythonPrinter(editor.current()))
    if (job.printDialog()) try job.print() catch {
      case e: PrinterException =>
        Dialog.showMessage(message = Option(e.getMessage).getOrElse(String.valueOf(e.getCause)), messageType = Dialog.Message.Error)
    }
  }

  /**
   * Runs the current tab under its file name, or its caption while it has none.
   */
  private def run() {
    val textarea = editor.current()
    val path = textarea.filePath()
    val name = if (path == "") textarea.caption.filter(_ != '*') else path
    interpreter.run(name, textarea.text, editor.currentScroll(), debugMode)
  }

  private def setDebugMode(on: Boolean) {
    debugMode = on
    debugScroll.visible = on
    editor.setBookmarkingEnabled(on)
    mainWindow.peer.getContentPane.revalidate()
  }

  /**
   * The word at the caret: identifier characters and dots, e.g. "math.sqrt" in "x = math.sq|rt(2)".
   */
  private def wordAt(text: String, caret: Int): String = {
    def isWordChar(c: Char) = Character.isJavaIdentifierPart(c) || c == '.'
    val start = text.lastIndexWhere(!isWordChar(_), caret - 1) + 1
    val end = text.indexWhere(!isWordChar(_), caret)
    text.substring(start, if (end < 0) text.length else end).dropWhile(_ == '.').reverse.dropWhile(_ == '.').reverse
  }

  /**
   * The doc string of the object that a word names in the interpreter's namespace or the builtins:
   * "" where there is no object, "?" where it has no doc string. Bounded in time, so a hanging
   * lookup gives "".
   */
  private[core] def docStringOf(word: String): String = AsyncUtils.timeout(2000, "") {
    val obj: PyObject = try interpreter.interpreter.eval(word) catch { case _: Throwable => null }
    if (obj == null) ""
    else {
      val doc = obj.__findattr__("__doc__")
      if (doc == null || doc == Py.None || doc.toString.trim == "") "?" else doc.toString
    }
  }

  private def showHelp() {
    val textarea = editor.current()
    val word = wordAt(textarea.peer.getText, textarea.peer.getCaretPosition)
    if (word != "") helpWindow.showDocString(word, docStringOf(word))
  }

  /**
   * The modal colour preferences: OK saves them and recolours what "syntax" names, Cancel leaves
   * all as it was.
   */
  private def showPreferences() {
    val syntaxPrefs = new SyntaxPreferences
    val dialog = new Dialog(mainWindow) {
      modal = true
      title = UITexts("prefs.title|Preferences")
      contents = new BorderPanel {
        layout(syntaxPrefs) = BorderPanel.Position.Center
        layout(new FlowPanel(
          new Button(Action(UITexts("prefs.ok|OK")) {
            if (syntaxPrefs.saveValues(Nil).contains("syntax")) updateColors()
            Recorder.updateProperties()
            close()
          }),
          new Button(Action(UITexts("prefs.cancel|Cancel")) { close() }))) = BorderPanel.Position.South
      }
    }
    syntaxPrefs.updateValues()
    dialog.pack()
    dialog.setLocationRelativeTo(mainWindow)
    dialog.open()
  }

  /**
   * Gives every tab, every gutter and the output pane the colours of the preferences.
   */
  private def updateColors() {
    for (textarea <- editor.textareas) {
      textarea.updateColors()
      textarea.scrollPane.updateColors(Preferences.asColor("gutter.background"), Preferences.asColor("gutter.textcolor"))
    }
    output.background = Preferences.asColor("output.background")
    output.foreground = Preferences.asColor("output.textcolor")
  }
}
