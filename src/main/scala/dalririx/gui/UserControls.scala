package dalririx.gui

/**
  * The tool windows that are opened once and then reused.
  */
object UserControls {

  /**
    * The window listing the user's functions; null until it is first opened.
    */
  var userFunctionWindow: CustomLibraryWindow = null
}
