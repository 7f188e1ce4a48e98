package dalririx.parsing

import javax.swing.text.Segment

import dalririx.core.Preferences
import org.fife.ui.rsyntaxtextarea.{Token, TokenTypes}
import org.fife.ui.rsyntaxtextarea.modes.PythonTokenMaker

import scala.collection.mutable.ArrayBuffer

import TokenType._

/**
 * Splits a Python source into lines of typed tokens. The work is done by RSyntaxTextArea's own
 * Python token maker, whose token types are mapped to TokenType. The tokens of a line give the
 * whole line, its whitespace included, unless skipWhitespace is set.
 *
 * @param text the source
 * @param name the source's name, e.g. the caption of its tab
 * @param skipWhitespace leaves the whitespace tokens out
 */
class Lexer(val text: String, val name: String, val skipWhitespace: Boolean) {

  private def tokenType(rstaType: Int): TokenType = rstaType match {
    case TokenTypes.COMMENT_EOL | TokenTypes.COMMENT_MULTILINE | TokenTypes.COMMENT_DOCUMENTATION |
         TokenTypes.COMMENT_KEYWORD | TokenTypes.COMMENT_MARKUP => COMMENT
    case TokenTypes.RESERVED_WORD | TokenTypes.RESERVED_WORD_2 => KEYWORD
    case TokenTypes.FUNCTION => BUILTIN_FUNCTION
    case TokenTypes.LITERAL_BOOLEAN => BUILTIN_VALUE
    case TokenTypes.DATA_TYPE => DATA_TYPE
    case TokenTypes.LITERAL_NUMBER_DECIMAL_INT | TokenTypes.LITERAL_NUMBER_FLOAT |
         TokenTypes.LITERAL_NUMBER_HEXADECIMAL | TokenTypes.ERROR_NUMBER_FORMAT => NUMBER_LITERAL
    case TokenTypes.LITERAL_STRING_DOUBLE_QUOTE | TokenTypes.LITERAL_CHAR | TokenTypes.LITERAL_BACKQUOTE |
         TokenTypes.ERROR_STRING_DOUBLE | TokenTypes.ERROR_CHAR => STRING_LITERAL
    case TokenTypes.SEPARATOR => SEPARATOR
    case TokenTypes.OPERATOR => OPERATOR
    case TokenTypes.WHITESPACE => WHITESPACE
    case _ => IDENTIFIER
  }

  /**
   * One array per source line; an empty text gives none. A string that spans lines (''' or """)
   * keeps its type on the following lines, because each line starts in the state the line
   * before ended in.
   */
  def getFormattedLinesArray: Array[Array[(TokenType, String)]] = {
    val tokenMaker = new PythonTokenMaker
    var startType = TokenTypes.NULL
    val result = ArrayBuffer[Array[(TokenType, String)]]()
    for (line <- scala.io.Source.fromString(text).getLines()) {
      val tokens = ArrayBuffer[(TokenType, String)]()
      var token: Token = tokenMaker.getTokenList(new Segment(line.toCharArray, 0, line.length), startType, 0)
      // The list ends with a token that is not paintable (the line's end).
      while (token != null && token.isPaintable) {
        val tknType = tokenType(token.getType)
        if (!(skipWhitespace && tknType == WHITESPACE)) tokens += ((tknType, token.getLexeme))
        token = token.getNextToken
      }
      startType = tokenMaker.getLastTokenTypeOnLine(new Segment(line.toCharArray, 0, line.length), startType)
      result += tokens.toArray
    }
    if (Preferences.isDebugMode) println("[Lexer] %s: %d lines".format(name, result.length))
    result.toArray
  }
}
