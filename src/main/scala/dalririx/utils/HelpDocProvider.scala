/*
 * Declares HelpDocProvider, a class with no fields or methods.
 */
package dalririx.utils

class HelpDocProvider {
  
}
