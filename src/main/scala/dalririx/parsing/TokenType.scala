package dalririx.parsing

/**
 * The kinds of Python tokens that the Lexer tells apart; PythonPrinter gives each its font and
 * colour. IDENTIFIER also stands for anything the lexer cannot place.
 */
object TokenType extends Enumeration {
  type TokenType = Value
  val KEYWORD, BUILTIN_FUNCTION, BUILTIN_VALUE, DATA_TYPE, NUMBER_LITERAL, STRING_LITERAL,
      COMMENT, SEPARATOR, OPERATOR, IDENTIFIER, WHITESPACE = Value
}
