/*
 * Holds each open document as a tab whose content is a SyntaxScrollPane wrapping a PythonTextArea,
 * and adds a blank untitled page when the last tab is removed or the current area is requested on
 * an empty pane. Opening a file first tries to select an already open page by path or jar resource
 * name, then reuses an empty current area, and only then adds a new tab. Selection and focus
 * changes load the selected area's deferred text and move focus into it. Property changes from the
 * selected area refresh every tab title, and closing a tab asks its area about saving first.
 */
package dalririx.gui

import java.io.File
import scala.swing._
import dalririx.core._
import dalririx.utils.{SysInfo,DebugLogger}
import dalririx.xgui.ExtTabbedPane
import javax.swing.event.ChangeListener
import java.awt.event.FocusListener
import java.awt.event.FocusEvent
import scala.collection.mutable
import javax.swing.event.ChangeEvent

class TabbedTextArea extends ExtTabbedPane {
  import TabbedPane._
  
  if (Preferences.isDebugMode()) println(s"[TabbedTextArea] Created a new TextArea")

  //Listen to whether a tab is selected
  peer.addChangeListener(new ChangeListener {
      // Fires on every selection change, including the one caused by selection.page = page in add
      // and selectFile, so a newly selected area gets its deferred text loaded.
      override def stateChanged(e: ChangeEvent) = pageChanged()
    })
  peer.addFocusListener(new FocusListener {
      // Focus reaching the tab pane reruns pageChanged, which passes focus on to the selected text
      // area.
      override def focusGained(e: FocusEvent) = pageChanged()
      override def focusLost(e: FocusEvent) = {}
    })
  
  
  //Listen to events such as caption change of the child text areas
  reactions += {
    // Only events from the selected area count, and only while visible; updatePageCaption then
    // retitles every page, not just the source.
    case PropertyChanged(source, _) => {
      if (this.visible) {
        val area = current
        if (source == area) {
           updatePageCaption()
        }
      }
    }
  }

  /**
   * Text is loaded lazily here and only while visible; current may be null when the selection
   * lookup failed.
   */
  protected def pageChanged() = {
    DebugLogger.print("TabbedTextArea: page changed")
    val textarea = current
    if (this.visible){
      if (textarea != null){
        textarea.loadDeferredText()
        textarea.requestFocusInWindow()
      }
    }
  }

  def updatePageCaption() = {
     pages.foreach{ page =>  
       val textarea = textareaOfPage(page)
       page.title =  textarea.caption
     }
  }

  /**
   * On an empty pane this first adds a new untitled page, so the result is non-null unless
   * selection.page throws IndexOutOfBoundsException, which yields null.
   */
  def current(): PythonTextArea = {
    if (pages.length == 0) add()
    val page = 
    try {
      selection.page
    }
    catch{
      case (e: IndexOutOfBoundsException) => {
          if (Preferences.isDebugMode()){
              println(s"[ERROR] Could not select current page")
              println(("Number of pages available:", pages.length))
              e.printStackTrace()
          }
          null
          }
      }
    if (page == null) null
    else
      page.content.asInstanceOf[SyntaxScrollPane].textarea.asInstanceOf[PythonTextArea]
  }
  
   // Unlike current, this never adds a page and returns null when there are none.
   def currentScroll(): SyntaxScrollPane = {
    if (pages.length > 0){
      val page = selection.page
      if (page == null) null
      else page.content.asInstanceOf[SyntaxScrollPane]
    }
    else null
  }
  
  /**
   * A null or nonexistent file gives an empty area with a default caption; selecting the page
   * fires pageChanged, isDirty is cleared so the fresh page counts as unchanged, and listenTo
   * routes its PropertyChanged events to reactions.
   */
  def add(file: File = null): PythonTextArea = {
   DebugLogger.print("TabbedTextArea: starting adding")
   val textarea = new PythonTextArea {
       // Each new area numbers itself from the highest untitled caption open when it asks.
       override protected def getDefaultCaption = { getNextDefaultCaption() }
    }
   
   textarea.fontSize = Preferences.asInt("fontsize", textarea.fontSize)
   
   DebugLogger.print("TabbedTextArea: created TextArea")
    
   if (file != null && file.exists()){
        DebugLogger.print("TabbedTextArea: loading file", file.getCanonicalPath())
        textarea.loadFromFile(file)	
    }
   
   val page = new TabbedPane.Page(textarea.caption,
         new SyntaxScrollPane(textarea){
           // Forwards breakpoint changes to this pane's empty hook, which subclasses can override.
           override def breakpointsChanged(sender: SyntaxTextArea) = {
               TabbedTextArea.this.breakpointsChanged(sender)
           }
       }
    )
   pages += page
  
   selection.page = page
   DebugLogger.print("TabbedTextArea: created and added file and page")
   
   if (visible) textarea.requestFocusInWindow()
   textarea.isDirty = false
   this.listenTo(textarea)
   DebugLogger.print("TabbedTextArea: adding complete")
   textarea
  }

 /**
  * Example: captions "untitled 1", "untitled 3*" and "notes.py" give highest 3, since '*' is
  * stripped before parsing, so the result is "untitled 4"; suffixes that fail to parse are
  * skipped.
  */
 def getNextDefaultCaption() = {
   var highestNumber = 0
   for(x <- textareas.map(ta => (ta, ta.caption)) if x._2.startsWith("untitled ")){
     val cap = x._2
     try{ 
         val n = cap.drop(9).filter(c => c != '*').toInt
         if (n > highestNumber) highestNumber = n
       }
     catch { case _: Throwable => {} }
   }
   "untitled %d" format (highestNumber + 1)
 }

  
  protected def breakpointsChanged(sender: SyntaxTextArea) = {}
  
  
  // Removes the selected page without any save prompt, unlike closeTab, then adds a blank page if
  // none remain.
  def remove() = {
    DocumentManager.closePopups
    if (pages.length > 0){
       if (selection.index != -1){
         pages.remove(selection.index)
       }
    }
    if (pages.length == 0) add()
  }
  
  // Leaves zero pages; the next call to current adds one.
  def clear() = pages.clear()
  
  def textareas = pages.map{page  => page.content.asInstanceOf[SyntaxScrollPane].textarea.asInstanceOf[PythonTextArea]}

  def textareaOfPage(page: Page) = page.content.asInstanceOf[SyntaxScrollPane].textarea.asInstanceOf[PythonTextArea]
  
 
  def loadFromFile(file: File) = {
    if (!selectFile(file)){
       val textarea = current
       if (textarea.isEmpty() && file != null) textarea.loadFromFile(file)
       else add(file)
       // current now names the loaded area either way: the reused empty area, or the page add just
       // selected.
       current.isDirty = false
    }
  }
  
  def loadFromFile(filename: String){loadFromFile(new File(filename))}
  
  def getEmptyTextArea() = {
      val textarea = current
      if (textarea != null && textarea.isEmpty()) textarea
      else{
          DebugLogger.print("TabbedTextArea: Adding new empty file")
          add()
      }
  }
  
  
  
  // A path existing on disk loads as a file; otherwise it is looked up as a jar resource, and a
  // page is added only if the stream is found, named by the resolved resource name or else resname
  // itself.
  def loadFromResource(resname: String) = {
    if (resname != "") {
      val f = new File(resname)
      if (f.exists()) {
           if (Preferences.isDebugMode())println(s"[TabbedTextArea] loading from file")
           loadFromFile(f)
      }
      else {
        if (Preferences.isDebugMode())println(s"[TabbedTextArea] loading from internal resource")
        val res = SysInfo.getJarResourceAsStream(resname)
        if (res != null)  
           add().loadFromResource(SysInfo.getJarResourceName(resname).orElse(Some(resname)).get, res)
      }
    }
    else if (Preferences.isDebugMode())println(s"[TabbedTextArea] Empty resource")
  }
  

  
  def saveToFile(file: File) = current.saveToFile(file)
  
  def saveToFile(filename: String){saveToFile(new File(filename))}
  
  // Matches the absolute path against each area's filePath.
  def hasFile(file: File): Boolean = {if (file == null) false else hasFile(file.getAbsolutePath())}
  
  def hasFile(filename: String): Boolean = {
    for (textarea <- textareas){
      if (textarea.filePath() == filename) return true
    }
    false
  }
  
  def hasHiddenDuplicate(file: File): Boolean = {if (file == null) false else hasHiddenDuplicate(file.getAbsolutePath())}
  // Same match as hasFile but skipping the selected area, so true means the file is open in
  // another tab.
  def hasHiddenDuplicate(filename: String): Boolean = {
    val cur = current
    for (textarea <- textareas){
      if (textarea != cur){
        if (textarea.filePath() == filename) {
          return true 
        }  
      }
    }
    false
  }
  
  
  def selectFile(file: File): Boolean = {if (file == null) false else selectFile(file.getAbsolutePath())}
  def selectFile(filename: String): Boolean = {
    if (filename == "" || filename == null) return false
    if (Preferences.isDebugMode()) {
        println(s"[TabbedTextArea] selecting file: " + filename)
    }
    // Pages match either the given name or its jar resource name, which is null when unresolved.
    val resname = SysInfo.getJarResourceName(filename).getOrElse(null)
     for (page <- pages){
        val textarea = textareaOfPage(page)
        if (textarea.hasName(filename) || textarea.hasName(resname)){
         if (Preferences.isDebugMode()) println(s"[TabbedTextArea] found page")
          selection.page = page
          return true
        }
      }
    if (Preferences.isDebugMode()) println(s"[TabbedTextArea] page not found")
    false
  }
  
 def selectOrOpenFile(filename: String): Boolean = {
   if (selectFile(filename)) true
   else{
     if (Preferences.isDebugMode())println(s"[TabbedTextArea] loading from resource: " + filename)
     // Result comes from reselecting, so false means neither disk nor jar resource supplied the
     // file.
     loadFromResource(filename)
     selectFile(filename)
   }
 }
    
 def isDirty(): Boolean = {  
  for (page <- pages) if (page.content.asInstanceOf[SyntaxScrollPane].textarea.asInstanceOf[PythonTextArea].isDirty) return true
  false
 }
 
 /**
  * Stops at the first area whose prompt returns false, leaving later areas unasked.
  */
 def querySaveBeforeClose(): Boolean = {
   for (page <- pages) {
       if (!page.content.asInstanceOf[SyntaxScrollPane].textarea.asInstanceOf[PythonTextArea].querySaveBeforeClose())
           return false
   }
   true
 }
 
 /**
  * The tab is removed only when its save prompt returns true; an emptied pane gets a new blank
  * page.
  */
 override def closeTab(index: Int) = {
   DocumentManager.closePopups
   val page = pages.apply(index)
   if (page.content.asInstanceOf[SyntaxScrollPane].textarea.asInstanceOf[PythonTextArea].querySaveBeforeClose()) {
      pages.remove(index)
      if (pages.length == 0) add()
   }
 }
 
 def clearBreakpoints() = pages.foreach {page => page.content.asInstanceOf[SyntaxScrollPane].clearBreakpoints()}
 
 def setBookmarkingEnabled(bm: Boolean) = {
    if (Preferences.isDebugMode) println(s"[TabbedTextArea] Enabling bookmarks")
    pages.foreach{page => page.content.asInstanceOf[SyntaxScrollPane].bookmarkingEnabled = bm}
 }
 
 /**
  * Every area appends to the same buffer, in page order.
  */
 def saveToTempFile(buffer: mutable.ArrayBuffer[String]) = 
     textareas.foreach(textarea => textarea.saveToTempFile(buffer))
 
}
