/*
 * Keeps a timestamped history of user events and sends anonymized program text and error messages,
 * each tagged with a per-main-file id, either appended to text files in a destination folder or
 * posted over HTTP, or both. `initialize` reads the preferences that set `destFolder` and
 * `useHTTP`, and each `send…` method checks these two fields before routing. Delivery runs on
 * background actors. Folder writes are serialized on the `Recorder` lock, and web uploads take
 * turns through the `busy` flag.
 */
package dalririx.recorder

import java.io.{BufferedReader, File, InputStreamReader}
import java.net.{HttpURLConnection, URL}
import java.nio.file.{Files, Paths, StandardOpenOption}
import java.text.SimpleDateFormat
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean

import dalririx.core.{Preferences, DalriRix}

import scala.actors.Actor
import scala.collection.mutable.{ArrayBuffer, Map}

object Recorder {
 
  lazy val dateFormat = new SimpleDateFormat("yyMMdd.HHmmssSSSS")
  
  lazy val random = new Random
  
  lazy val baseId = (math abs random.nextLong()) + System.currentTimeMillis()
  
  /**
   * `nextInt(25)` gives 0 to 24, so the suffix letter is one of 'A' to 'Y'.
   */
  lazy val id: String = {
    val c = (random.nextInt(25) + 65).toChar
    ((math abs random.nextLong()) + System.currentTimeMillis()).toString + c.toString
  }
  
  // Placeholder values (and "true") ask for a freshly generated user id
  lazy val userId: String =
    // Evaluated once, on first use. A missing key, "false" or "none" (any case) yields null. A
    // placeholder yields a generated id that is written back to the preferences. The generated id
    // has two letters A–Y, three digits 0–8, a hyphen, 16 letters, an underscore, then a number
    // from 100 to 998, e.g. "KD384-QWERTYUIOPASDFGH_457".
    if (Preferences isDefined "feedback.userid") {
       val result = Preferences("feedback.userid")
       if (result == "_" || result == "?" || result == "" || result == "/"|| result == "*" ||
           result.toLowerCase == "true")
         { 
           val sb = new StringBuilder
           for (_ <- 1 to 2) sb += (random.nextInt(25) + 65).toChar
           for (_ <- 1 to 3) sb += (random.nextInt(9) + 48).toChar
           sb += '-'
           for (_ <- 1 to 16) sb += (random.nextInt(25) + 65).toChar
           sb += '_'
           sb ++= (100 + (math abs random.nextInt(899))).toString()
           Preferences.update("feedback.userid", sb.toString)
           sb.toString
         }
       else if (Seq("false", "none") contains result.toLowerCase) null else result
    }
   else null
  
  
  /**
   * `getMainFileID` calls this before inserting, so the first main file gets the prefix "c1", the
   * second "c2". After that come one uppercase letter, two lowercase letters 'a'–'y', a number
   * 0–98, a hyphen and two concatenated long values.
   */
  def nextId =  if (Preferences isDebugMode) "DEBUG_" + random.nextLong().toString else  {
      "c" + (mainFiles.size + 1 toString) +
      ((random.nextInt(25) + 65).toChar).toString +
      ((random.nextInt(25) + 97).toChar).toString +
      ((random.nextInt(25) + 97).toChar).toString +
      (random.nextInt(99) toString) + "-" + ((baseId ^ random.nextLong()).toString +
      ((random.nextLong() + System.currentTimeMillis()).toString))
  }
  
  
  /**
   * Entries have the form "delta:code", where delta is the milliseconds since the previous entry.
   * For example, "R" added 1500 ms after the last entry becomes "1500:R". `createHeader` joins the
   * entries with ";".
   */
  val history = ArrayBuffer("I")
    
  private var lastTime = System.currentTimeMillis()
  
  def addToHistory(f: String) {
      val t = System.currentTimeMillis()
      history.synchronized { history += ("%d:%s".format((t - lastTime).toInt, f)) }
      lastTime = t
  }
  
  /**
   * Maps main file name to its id, so every record for one file shares an id for the whole run.
   */
  private val mainFiles = Map[String, String]()
  
  private def getMainFileID(mainFile: String) = mainFiles.getOrElseUpdate(mainFile, nextId)
  
  var destFolder: String = null
  
  var useHTTP: Boolean = false
  
  /**
   * Enabling HTTP also picks up a "feedback" folder in the working directory if one exists, but an
   * explicit destfolder preference overrides it. An empty destfolder disables folder output and
   * returns before normalization. A trailing separator is then added to match the path style, so
   * "C:\logs" becomes "C:\logs\" and "/tmp/fb" becomes "/tmp/fb/".
   */
  def initialize() {
      if (Preferences isTrue "feedback.sendhttp|False") {
          useHTTP = true  
          val f = new File("feedback")
          if (f.exists && f.isDirectory()) {
              destFolder = f.getAbsolutePath
          }
      }
      if (Preferences isDefined "feedback.destfolder") {
          destFolder = Preferences("feedback.destfolder")
          if (Preferences.isDebugMode) println("[Feedback.destfolder] " + destFolder)
          if (destFolder == "") { 
                destFolder = null; return 
          }
      }
      
      if (destFolder != null && destFolder != "") if (destFolder.contains('\\')) {
          if (destFolder.last != '\\') destFolder += "\\"
      } else {
          if (destFolder.last != '/') destFolder += "/" 
      }
  }
  
  /**
   * Re-reads only the HTTP switch. `destFolder` keeps the value set by `initialize`.
   */
  def updateProperties() {
     useHTTP = Preferences isTrue "feedback.sendhttp|False"
  }
    
    
  private val busy = new AtomicBoolean(false)
  
   
  /**
   * Any exception, including one from the anonymizer, is swallowed and printed only in debug mode,
   * so recording never disturbs the caller.
   */
  def sendProgram(mainFile: String, program: String) {
       try {
         Recorder.addToHistory("R")
         val anonymousProgram = Anonymizer anonymize program
         if (destFolder != null) sendProgramToFolder(getMainFileID(mainFile), anonymousProgram)
         if (useHTTP) sendProgramToWeb(getMainFileID(mainFile), anonymousProgram)
         
       } catch {
        case t: Throwable => if (Preferences isDebugMode) println(t)
       }
    }
  
  /**
   * "X", "S" and "D" go only into the history. They travel with the header of the next program or
   * error record.
   */
  def sendExecutionStarted() {
      try {
        Recorder.addToHistory("X")
      } catch { case _: Throwable => }
    }
    
    def sendExecutionStopped() {
      try {
        Recorder.addToHistory("S")
      } catch { case _: Throwable => }
    }
    
    def sendErrorDiscarded() {
      try {
        Recorder.addToHistory("D");
      } catch { case _: Throwable => }
    }
  
  def sendError(mainFile: String, error: String) {
      try {
        Recorder.addToHistory("E")
        val err = Anonymizer anonymizeError error 
        if (destFolder != null) sendErrorToFolder(getMainFileID(mainFile), err)
        if (useHTTP) sendErrorToWeb(getMainFileID(mainFile), err)
      } catch {
        case t: Throwable => if (Preferences isDebugMode) println(t)
      }
    }
    
  /**
   * Adds no history entry and goes only to the web, not to the folder.
   */
  def sendSyntaxError(mainFile: String, program: String, pos: Int, error: String) {
      try {
        val anonymousProgram = Anonymizer anonymize program
        val err = Anonymizer anonymizeError error
        val id = getMainFileID(mainFile)
        if (useHTTP) sendExtErrorToWeb(id, anonymousProgram, pos, err)
      } catch {
        case t: Throwable => if (Preferences isDebugMode) println(t)
      }
   }
    
  /**
   * The message is anonymized here and again inside `sendError`. The line and column travel as
   * header-like lines before the text.
   */
  def sendError(mainFile: String, line: Int, col: Int, msg: String) {
      sendError(mainFile, "LINE:%d\nCOL:%d\n%s".format(line, col, Anonymizer anonymizeError msg))
   }
    
    
 
      // Carriage returns are stripped so Windows line endings store the same as Unix ones.
      private def sendProgramToFolder(fileId: String, program: String) {
          sendToFolder(fileId, "program", program.filter(_ != '\r'))
      
      }
  
      private def sendErrorToFolder(fileId: String, error: String) {
          sendToFolder(fileId, "error", error.filter(_ != '\r'))
      }
  
  
      private def sendProgramToWeb(fileId: String, program: String) {
          sendToWeb(fileId, "program", program.filter(_ != '\r'))
      }
  
      private def sendErrorToWeb(fileId: String, error: String) {
          sendToWeb(fileId, "error", error.filter(_ != '\r'))
      }
  
      // The body is the error position, the error text, then the program after a "$PROGRAM$"
      // marker line.
      private def sendExtErrorToWeb(fileId: String, program: String, pos: Int, error: String) {
          sendToWeb(fileId, "exterror", "ERROR-POS: %d\n%s\n$PROGRAM$\n%s".format(
              pos, error.filter(_ != '\r'), program.filter(_ != '\r')))
      }
      
  
  /**
   * One "KEY:value" field per line. USER-ID is appended only when `userId` is non-null. The first
   * call forces `userId`, which may generate an id and store it in the preferences.
   */
  private def createHeader(fileId: String, timeStamp: Long, event: String) = {
      val result = ("ID:%s\nTIME:%d\nEVENT:%s\nHISTORY:%s\nLANG:%s\nEXTERRORS:%s\n" +
            "STRICTERRORS:%s\nVERSION:%s\n").format(fileId, timeStamp, event,
      history.synchronized { history.mkString(";") }, Preferences.languageAbbrev(), Preferences("jython.exterrors|True"),
      Preferences("jython.strictchecking|True"), DalriRix.getVersion())
     
     if (userId == null) result else
                result + ("USER-ID: %s\n".format(userId))
  }
  
  private def sendToFolder(fileId: String, event: String, msg: String) {
      // The timestamp is taken on the caller's thread, so it records when the event happened, not
      // when the actor runs.
      val timeStamp = System.currentTimeMillis()
      Actor.actor {
         try {
            val fileName = "%s%s.txt".format(destFolder, fileId)
          
            // Each record is a separator line, the header, then the message between open and close
            // markers. Records accumulate in one file per main-file id.
            val s = ("\n$$%%====================%%$$\n" +
            createHeader(fileId, timeStamp, event) +
            "$$%%<<<<%%$$\n" + msg + "\n$$%%>>>>%%$$\n").getBytes("UTF-8")
            
            val path = Paths.get(fileName)
            // Holding the object lock makes the existence check, creation and append atomic with
            // respect to other recorder actors.
            Recorder.synchronized {
              if (!Files.exists(path)) Files.createFile(path)
              Files.write(Paths.get(fileName), s, StandardOpenOption.APPEND, StandardOpenOption.CREATE)
            }
            if (Preferences.isDebugMode) println("Written to: " + fileName)           
         }
         catch {
           case e: Throwable =>
             if (Preferences.isDebugMode) println(e)
         }
      }
  }
  
  
  private def sendToWeb(fileId: String, event: String, msg: String) {
    
      // The timestamp is captured before the actor starts, as in `sendToFolder`.
      val timeStamp = System.currentTimeMillis()
      Actor.actor {
          // only one upload at a time
          while (!busy.compareAndSet(false, true)) {Thread.sleep(100)}
          try {
             
             val s = (createHeader(fileId, timeStamp, event) + "\n" +
             msg).getBytes("UTF-8")
             
              val url = new URL(Preferences("feedback.url|http://recorder.example/feedback/feedback.php"));
              
              val connection = url.openConnection()
              
              connection match {
                
                case connection: HttpURLConnection =>
                  connection.setDoOutput(true);
                  // Redirects are not followed, so a redirecting endpoint does not receive the
                  // body.
                  connection.setInstanceFollowRedirects(false);
                  connection.setRequestMethod("POST");
                  connection.setRequestProperty("Content-Type", "text/plain"); 
                  connection.setRequestProperty("charset", "utf-8");
                  connection.setRequestProperty("Content-Length", s.length.toString);
                  connection.setUseCaches(false);
                  val writer = connection.getOutputStream()
                  try {
                    writer.write(s)
                    writer.flush()
                    // Reading the response completes the exchange. The lines are printed only in
                    // debug mode.
                    val reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))
                    var line = reader.readLine()
                    while (line != null) {
                      if (Preferences.isDebugMode) println(line)
                      line = reader.readLine()
                    }
                    reader.close()
                  } finally { writer.close(); connection.disconnect() }
                  
                // A URL that does not open an `HttpURLConnection` sends nothing.
                case _ =>
                  
              }
              
          } catch {
            case t: Throwable => 
              if (Preferences.isDebugMode) {
                println(t)
                t.printStackTrace()
              }
          } finally busy.set(false)
      }
      
  }
    
}
