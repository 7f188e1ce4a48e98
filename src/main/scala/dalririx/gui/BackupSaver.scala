/*
 * Keeps automatic backup copies of editor texts as files in a writable directory that the
 * preferences pick. getNewId hands out rising integer ids from 4096 and records a unique backup
 * path for each one in a shared map. saveText writes text to the path recorded for an id. clear
 * deletes the recorded files. checkForFilesToLoad reopens leftover backup files through
 * DocumentManager and then deletes them, and getBackupLockFile names a lock file in the same
 * directory.
 */
package dalririx.gui

import dalririx.core.Preferences
import java.io._
import dalririx.utils.{SysInfo, DebugLogger}

object BackupSaver {

  private var currentId = 4096

  private lazy val fileNames = scala.collection.mutable.Map[Int, String]()

  private lazy val basePath = if (Preferences.isTrue("autobackup|true"))
    if (Preferences.isTrue("jemmode|false"))
      SysInfo.getWritableDirectory(".jembackup")
    else
      SysInfo.getWritableDirectory(".tjbackup")
  else
    ""

  /**
   * Strips every trailing ".py" and adds the "_$" prefix that checkForFilesToLoad looks for. It
   * then adds a counter until the name is free: "foo.py.py" becomes "_$foo.py", or "_$foo_1.py"
   * and "_$foo_2.py" if those already exist.
   */
  private def makeFilenameUnique(name0: String) = {
    var name = name0
    var filename = "_$" + new File(name).getName
    while (filename.toLowerCase.endsWith(".py"))
    {
      name = name.dropRight(3)
      filename = "_$" + new File(name).getName
    }

    var file = new File(basePath, filename + ".py")
    var index: Int = 0
    while (file.exists) {
      index += 1
      file = new File(basePath, filename + "_%d.py".format(index))
    }
    file.getAbsolutePath
  }

  /**
   * With no name, it builds "_doc_4096.py" from the current counter and recurses, so that same id
   * 4096 is returned and stored.
   */
  def getNewId(name: String = null): Int =
    if (name != null) {
      val result = currentId
      currentId += 1
      fileNames(result) = makeFilenameUnique(name)
      result
    } else
      getNewId("_doc_%d.py".format(currentId))

  /**
   * Returns the id the text is stored under, which may differ from id0.
   */
  def saveText(id0: Int, text: String): Int = {
    var id = id0
    var done: Option[Int] = None
    while (done.isEmpty) {
      fileNames.get(id) match {
        case Some(fileName) =>
          try {
            if (Preferences.isTrue("autobackup|true")) {
              val writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"))
              try {
                writer.write(text)
                writer.flush()
              } finally writer.close()
            }
          } catch {
            // Write failures are swallowed, and the id is still returned as saved.
            case t: Throwable => if (Preferences.isDebugMode) println(t)
          }
          done = Some(id)

        // For an unknown id, text with any character above space gets a fresh id and the loop
        // retries to write it there. Blank text only reserves a fresh id and writes nothing.
        case None =>
          if (text.filter(_ > ' ').length > 0)
            id = getNewId()
          else
            done = Some(getNewId())
      }
    }
    done.get
  }

  /**
   * Entries stay in the map after deletion, so a later saveText recreates the file.
   */
  def clear() {
    DebugLogger.print("Deleting backup files")
    fileNames.foreach( tup => {
      val filename = tup._2
      try {
        DebugLogger.print("Deleting", filename)
        val file = new File(filename)
        if (file.exists) file.delete()
      } catch {
        case t: Throwable =>
          if (Preferences.isDebugMode) {
            println("Could not delete file", filename)
            println(t)
          }
      }})
  }

  def checkForFilesToLoad() {
    try {
      DebugLogger.print("Backup: Checking for backup files")
      // If the folder is missing, listFiles returns null and the outer catch ends the scan.
      val folder = new File(basePath)

      folder.listFiles().map(f => (f, f.getName)).foreach( tup => {
        val (file, name) = tup
        DebugLogger.print("Found file", name)
        // The lock file "._$lock" fails this prefix test, so it is never opened.
        if (name.startsWith("_$") && name.toLowerCase.endsWith(".py")) {
          DocumentManager.openWithoutName(file)
          try {
            DebugLogger.print("Backup: deleting file", name)
            file.delete()
            DebugLogger.print("Backup: file deleted", file.getCanonicalPath)
          }
          catch {
            case t: Throwable => if (Preferences.isDebugMode) println(t)
          }
        }

        DebugLogger.print("Backup: File opened")
      })
      DebugLogger.print("Backup: All backup files loaded")
    } catch {
      case t: Throwable => if (Preferences.isDebugMode) println(t)
    }
  }

  def getBackupLockFile() = {
    new File(basePath, "._$lock")
  }

}
