/*
 * Maps module names to download URLs, read from two servers' directory listings, and fetches
 * listed modules into a local Lib folder. initialize fills the table from an actor, so lookups
 * made before it finishes see a partial or empty table. download streams a URL into a file,
 * turning any error into false.
 */
package dalririx.utils
import java.io.{File, FileOutputStream}
import java.nio.channels.Channels;
import dalririx.core.Preferences.isTrue;
import java.net.URL
import scala.actors.Actor._
import dalririx.core.Preferences
import scala.collection.mutable.Map

object Downloader {
  
  // Filled by the actor in initialize while programs may already look modules up.
  protected val modules: Map[String, String] = scala.collection.concurrent.TrieMap()
  
  def initialize(): Unit = {
   // With jemmode set nothing is fetched, so hasModule is always false and downloadModule fails.
   if (isTrue("jemmode|False")) return
   actor {
     val server1 = Preferences("downloader.server1|https://downloads.example")
     var modulesList = WebUtils.downloadTextFile(server1, "/modules/directory.txt")
     if (modulesList != None) {
       // The filter below drops characters under space, so "a.py\r" becomes key "a.py".
       val contents = modulesList.get.split('\n')
       // lines starting with '#' or '%' are comments in the directory listing
       for (
             orig <- contents;
             line = orig.filter(_ >= ' ');
             if line != "";
             if line(0) != '#' && line(0) != '%'
                
          ) {
         modules(line) = server1 + "/modules/" + line
       }        
     }

     val server2 = Preferences("downloader.server2|https://mirror.example")
     modulesList = WebUtils.downloadTextFile(server2, "/modules/directory.txt")
     if (modulesList != None) {
       val contents = modulesList.get.split('\n')
       for (
             orig <- contents;
             line = orig.filter(_ >= ' ');
             if line != "";
             if line(0) != '#' && line(0) != '%'
                
          ) {
         // Running after the first loop, this gives a name listed on both servers the mirror's
         // URL.
         modules(line) = server2 + "/modules/" + line          
       }        
     }
     if (Preferences.isDebugMode) 
       println("Downloader", "Retrieved list with %d modules on the server".format(modules.size))
   }
  }
  
  def hasModule(moduleName: String): Boolean = {
    modules.contains(moduleName) || modules.contains(moduleName + ".py")
  }
  
  def download (source: String, dest: String): Boolean = try {
    val website = new URL(source);
    val rbc = Channels.newChannel(website.openStream);
    try {
      val fos = new FileOutputStream(dest);
      // A transfer of zero bytes counts as failure even though the destination file was created.
      try fos.getChannel.transferFrom(rbc, 0, Long.MaxValue) > 0
      finally fos.close()
    } finally rbc.close()
  }
  catch {
    case e:Throwable => { if (Preferences.isDebugMode) println(e); false }
  }
  
  def downloadModule(name: String): Boolean = try {
    // For "foo", key "foo" wins, else "foo.py"; if neither exists the lookup throws and the catch
    // returns false.
    val moduleName = if (modules.contains(name)) name else name + ".py"
    val sourcePath = modules(moduleName)
    val libDir = new File("Lib")
    libDir.mkdir
    download(sourcePath, "Lib/" + moduleName)
  }
  catch {
    case e:Throwable => { if (Preferences.isDebugMode) println(e); false }
  }
}
