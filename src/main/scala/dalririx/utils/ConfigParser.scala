/*
 * Runs a small configuration language and passes each assigned value to a ConfigDict sink.
 * processFile repeatedly calls readTokenLine, which lexes one statement and pulls in further lines
 * when a line ends in an operator or comma or a triple-quoted string or html literal is still
 * open. It then calls processStatement, which handles braces as dotted namespaces, let locals,
 * print, "=" and "+=". Right-hand sides go through evaluateExpression, which marks names, and then
 * evalExpression, which reduces the tokens right-recursively and resolves names through
 * getVarValue. The line counter, locals and namespace stack live in the instance and carry over
 * from one statement to the next.
 */
package dalririx.utils

import scala.io._

trait ConfigDict {
  /**
   * Called from defineVar only when lineNum >= 0, that is for a statement that alone used exactly
   * one input line, with no skipped blank or comment lines before it, and that has a single
   * right-hand token or an integer pair; lineNum is that 1-based line.
   */
  def defineSimpleValue(lineNum: Int, name: String, value: String)

  /**
   * Receives the other assignments: multi-token expressions, statements spanning several lines,
   * and statements sharing a line with ";", "{" or "}".
   */
  def defineComplexValue(name: String, value: String)
  
  /**
   * Receives the evaluated right side of "name += ..." when name is not a let local.
   */
  def appendValue(name: String, value: String)
  
  /**
   * Consulted last by getVarValue, after locals and the built-in sys and screen names.
   */
  def getValue(name: String): String
}

/**
 * The iterator is consumed once; lineNumber counts every line taken from it, including lines
 * pulled in by continuations and multi-line literals.
 */
class ConfigParser(val lines: Iterator[String]) {

  import SysInfo._

  // A missing resource gives no lines.
  def this(resname: String) = this(Option(ConfigParser.loadFromResource(resname)).getOrElse(Iterator.empty))

  /**
   * While null, definitions and appends are dropped and any name not resolved otherwise evaluates
   * to "".
   */
  var configDict : ConfigDict = null

  private var _lineNum: Int = 0
  /**
   * Holds values from let statements; they stay in the parser and never reach configDict.
   */
  private var _locals = scala.collection.mutable.Map[String, String]()

  /**
   * Innermost namespace first, e.g. after "a {" and "b {" it holds List(b, a).
   */
  private var _namespaces: List[String] = List()

  def lineNumber = _lineNum

  /**
   * At end of input it returns "" without counting a line, so lineNumber only reflects real reads.
   */
  protected def next: String =
    if (lines.hasNext) {
      _lineNum += 1
      lines.next()
    } else ""

  protected def hasNext = lines.hasNext

  def eof(): Boolean = !lines.hasNext

  /**
   * Builds but does not throw the exception; after a multi-line read the number is the last line
   * consumed.
   */
  private def syntaxError(msg: String) = new RuntimeException(s"SyntaxError[$lineNumber]: " + msg)

  def defineSimpleValue(lineNum: Int, name: String, value: String) {
   if (configDict != null)
       configDict.defineSimpleValue(lineNum, name, value)
  }

  def defineComplexValue(name: String, value: String) {
    if (configDict != null)
        configDict.defineComplexValue(name, value)
  }

  def appendValue(name: String, value: String) {
    if (configDict != null)
        configDict.appendValue(name, value)
  }
  
  def getValue(name: String): String = 
    if (configDict != null) configDict.getValue(name) else ""

  
  /**
   * Makes "name: 5" and "name := 5" assignments, and lets a line ending in ":" continue onto the
   * next.
   */
  protected def translateToken(token: String) = if (token == ":=" || token == ":") "=" else token

  protected def defineLocal(name: String, value: String) {
    _locals += (name -> value)
  }

  protected def hasLocal(name: String) = _locals.contains(name)

  protected def getLocal(name: String) = _locals(name)

  /**
   * Joins outermost first, e.g. List(b, a) gives "a.b".
   */
  protected def currentNamespace = if (_namespaces.isEmpty) "" else _namespaces.reverse.mkString(".")
  
  protected def openNamespace(name: String) {
    _namespaces = name :: _namespaces
  }
  
  /**
   * An unmatched "}" is ignored.
   */
  protected def closeNamespace {
    if (!_namespaces.isEmpty) {
      _namespaces = _namespaces.tail
    }
  }
  
  /**
   * A leading-dot name inside a namespace gets the prefix, e.g. ".w" after "win {" becomes
   * "win.w"; a name already defined by let is updated locally; otherwise lineNum chooses simple
   * (>= 0) or complex delivery.
   */
  protected def defineVar(lineNum: Int, name: String, value: String) {
    if (name == "true" || name == "false") {
      throw syntaxError("Cannot redefine true and false.")
    } else if (name.startsWith(".") && !_namespaces.isEmpty) {
      defineVar(lineNum, currentNamespace + name, value)
    } else if (hasLocal(name)) {
      defineLocal(name, value)
    } else if (lineNum >= 0) {
      defineSimpleValue(lineNum, name, value)
    } else {
      defineComplexValue(name, value)
    }
  }
  
  /**
   * Resolution order: drop the mask backslash, return true/false as themselves, prefix a
   * leading-dot name, then locals, built-in names and finally configDict.
   */
  protected def getVarValue(name: String): String =
    if (name.startsWith("\\"))
      getVarValue(name.drop(1))
    else if (name == "true" || name == "false")
      name
    else if (name.startsWith(".") && !_namespaces.isEmpty)
      getVarValue(currentNamespace + name)
    else if (hasLocal(name))
      getLocal(name)
    else
      name match {
        case "sys.osname" => os
        case "sys.temppath" => tempPathN
        case "sys.workpath" => workPathN
        case "sys.userpath" => userPathN
        case "sys.user" | "sys.username" => userName
        case "sys.jarpath" | "jarpath" => jarPathN
        case "sys.jarname" | "jarname" => jarNameBody
        case "screen.width" => screenWidth.toString
        case "screen.height" => screenHeight.toString
        // These read environment variables only on Windows, and System.getenv gives null when the
        // variable is unset; elsewhere the names go to configDict.
        case "sys.appdata" if osType == "windows" =>
          System.getenv("LocalAppData")
        case "sys.programs" if osType == "windows" =>
          System.getenv("ProgramFiles")
        case x => getValue(x)
      }

  def processFile() {
    while (hasNext) {
      // The real line number is passed only if readTokenLine consumed exactly this one line;
      // skipped blank lines, continuations and multi-line literals advance lineNumber past it,
      // giving -1.
      val lineNum = lineNumber + 1

      val tknList = readTokenLine
      if (lineNumber == lineNum) {
        processStatement(lineNum, tknList)
      } else {
        processStatement(-1, tknList)
      }
    }
  }
  
  def processStatement(lineNum: Int, tokenList: List[String]) {

    def isName(s: String) = s != "" && isIdentifierChar(s(0))

    def isInt(s: String) = s.takeWhile(_.isDigit) == s

    if (!tokenList.isEmpty) {
      // Each side of ";" is handled as its own statement with -1, so even "a = 1; b = 2" on one
      // line delivers complex values.
      if (tokenList.contains(";")) {
        val idx = tokenList.indexOf(";")
        processStatement(-1, tokenList.take(idx))
        processStatement(-1, tokenList.drop(idx+1))
      } else {
        tokenList match {
          case List("print", rest @ _*) =>
            println(evaluateExpression(rest.toList))
          case List("}") =>
            closeNamespace
          // Tried before the "{" cases, so "a { x = 1 }" runs "a { x = 1", which opens a and
          // assigns x, and then closes a.
          case x if tokenList.last == "}" =>
            processStatement(-1, tokenList.take(tokenList.length - 1))
            closeNamespace
          case List(name, "=", "{", rest @ _*) =>
            openNamespace(name)
            processStatement(-1, rest.toList)
          case List(name, "{", rest @ _*) =>
            openNamespace(name)
            processStatement(-1, rest.toList)
          // The value is stored only as a local, readable by later expressions in this parser.
          case List("let", name, "=", rest @ _*) if isName(name) =>

            defineLocal(name, evaluateExpression(rest.toList))
          // A pair of plain integers is kept as text, e.g. "size = (800, 600)" gives "(800,600)",
          // and unlike other multi-token values keeps its line number.
          case List(name, "=", "(", num1, ",", num2, ")") if isName(name) && isInt(num1) && isInt(num2) =>
            defineVar(lineNum, name, s"($num1,$num2)")
          case List(name, "=", rest @ _*) if isName(name) =>
            // Only a single right-hand token keeps lineNum: "w = 800" is simple, "w = 400 * 2"
            // complex.
            defineVar(if (rest.length == 1) lineNum else -1, name, evaluateExpression(rest.toList))
          case List(name, "+=", rest @ _*) if isName(name) =>
            if (hasLocal(name)) {
              // Rewrites to "name + rest" so the local's current value is summed with or
              // concatenated to the new one.
              defineLocal(name, evaluateExpression(List(name, "+") ::: rest.toList))
            } else {
              appendValue(name, evaluateExpression(rest.toList))
            }
          // Other token lists are ignored without error.
          case _ =>
        }
      }
    }
  }
  
  protected def evaluateExpression(tokenList: List[String]): String = {

    // Identifier tokens not starting with a digit get a backslash so evalExpression can tell names
    // from values; string literals lose their leading quote marker, so 'abc' becomes plain abc and
    // is never looked up.
    def maskNames(tknList: List[String]): List[String] =
      if (tknList.isEmpty) {
        Nil
      } else {
        val item = tknList.head
        if (item != "" && !item(0).isDigit && isIdentifierChar(item(0))) {
          ("\\" + item) :: maskNames(tknList.tail)
        } else if (item != "" && item(0) == '\'') {
          item.drop(1) :: maskNames(tknList.tail) 
        } else {
          item :: maskNames(tknList.tail)
        }
      }

    if (tokenList.isEmpty)
      ""
    else if (tokenList.length == 1 && tokenList.head == "")
      ""
    else
      evalExpression(maskNames(tokenList))
  }
    
  /**
   * Numbers are whatever Float parses, and results are Float text, e.g. "1 + 2" gives "3.0". "*"
   * and "/" take only the next operand through splitOperand, while "+" and "-" evaluate the whole
   * remainder first, which gives "*" and "/" higher precedence. "+" concatenates when either side
   * is not a number, so "1 + 2 + 'x'" gives "12x" because "2x" is computed first.
   */
  private def evalExpression(tokenList: List[String]): String = {

    def isMaskedName(tkn: String) = tkn != "" && tkn(0) == '\\'

    def isNumber(tkn: String) = try {
      tkn.toFloat
      true
    } catch {
      case _: Throwable => false
    }

    // A count of zero or less, or an empty string, gives "".
    def multiplyString(count: Int, strValue: String): String =
      if (count <= 0 || strValue == "")
        ""
      else
        strValue + multiplyString(count - 1, strValue);

    // The value of the operand that expr starts with, and the tokens after it: a name gives its
    // value, a parenthesised group its result, and "-" negates a number, e.g. "- x" with x = -3
    // gives "3".
    def splitOperand(expr: List[String]): (String, List[String]) = expr match {
      case "-" :: tail if !tail.isEmpty =>
        val (item, rest) = splitOperand(tail)
        if (!isNumber(item)) throw syntaxError("Cannot apply operator: -")
        (if (item.startsWith("-")) item.drop(1) else "-" + item, rest)
      case "(" :: tail =>
        val (idx, _) = findEndOfList(tail, 1)
        (evalExpression(expr.take(idx + 1)), expr.drop(idx + 1))
      case item :: tail if isMaskedName(item) => (getVarValue(item), tail)
      case item :: tail => (item, tail)
    }

    // Given the tokens after an opening "(", returns how many tokens there are up to and including
    // the matching ")", and whether a comma appeared at the outer level; e.g. 1 + 2 ) * 3 gives
    // (4, false). Running out of tokens throws.
    def findEndOfList(expr: List[String], level: Int): (Int, Boolean) = {
      if (level == 0) {
        (0, false)
      } else if (!expr.isEmpty) {
        val (idx, isList) = expr.head match {
          case "(" => findEndOfList(expr.tail, level + 1)
          case ")" => findEndOfList(expr.tail, level - 1)
          case "," if level == 1 => { 
            val (idx, _) = findEndOfList(expr.tail, level)
            (idx, true)
          }
          case _ => findEndOfList(expr.tail, level)
        }
        (idx + 1, isList)
      } else
        throw syntaxError("Missing closing parenthesis.")
    }

    if (tokenList.isEmpty)
      ""
    else
      tokenList match {
        case List(item) if (!isMaskedName(item)) => item
        // A leading minus negates only the first operand, then evaluation continues with the
        // negated value in its place.
        case List("-", item, rest @ _*) if isNumber(item) || isMaskedName(item) || item == "(" || item == "-" => {
          val (negated, rest2) = splitOperand(tokenList)
          evalExpression(negated :: rest2)
        }
        case List(item, rest @ _*) if isMaskedName(item) => 
          evalExpression(List(getVarValue(item)) ::: rest.toList)
        case List("(", rest @ _*) if !rest.isEmpty => {
          val (idx, isList) = findEndOfList(rest.toList, 1)
          // A non-empty group is evaluated and its value replaces it; a top-level comma marks a
          // list, whose result is wrapped back in parentheses, e.g. (1, 2) gives "(1,2)".
          if (idx > 1) {
            val result = evalExpression(List(evalExpression(rest.toList.take(idx-1))) ::: rest.toList.drop(idx))
            if (isList) s"($result)" else result
          } else if (idx == 1) { //Empty list
            evalExpression(rest.toList.drop(1))
          } else {
            throw syntaxError("Error in list.")
          }
        }
        // Multiplying a number and a string repeats the string by the truncated count, e.g. 'ab' *
        // 2.7 gives "abab"; two non-numbers throw.
        case List(item1, "*", rest @ _*) if !rest.isEmpty => {
          val (item2, rest2) = splitOperand(rest.toList)
          val multResult = if (isNumber(item1) && isNumber(item2)) 
              (item1.toFloat * item2.toFloat).toString
            else if (isNumber(item1))
              multiplyString(item1.toFloat.toInt, item2)
            else if (isNumber(item2))
              multiplyString(item2.toFloat.toInt, item1)
            else
              throw syntaxError("Cannot apply operator: *")
          evalExpression(multResult :: rest2)
        }
        case List(item1, "/", rest @ _*) if !rest.isEmpty => {
          val (item2, rest2) = splitOperand(rest.toList)
          if (isNumber(item1) && isNumber(item2))
            evalExpression((item1.toFloat / item2.toFloat).toString :: rest2)
          else
            throw syntaxError("Cannot apply operator: /")
        }
        case List(item1, "+", rest @ _*) => {
          val item2 = evalExpression(rest.toList)
          if (isNumber(item1) && isNumber(item2))
            (item1.toFloat + item2.toFloat).toString
          else
            item1 + item2
        }
        // a - b is computed as a plus the negated remainder: "5 - 2 - 1" first evaluates "-2 - 1"
        // to "-3.0", then gives "2.0", matching left-to-right subtraction.
        case List(item1, "-", rest @ _*) => {
          val item2 = evalExpression("-" :: rest.toList)
          if (isNumber(item1) && isNumber(item2))
            (item1.toFloat + item2.toFloat).toString
          else
            throw syntaxError("Cannot apply operator: -")
        }
        // The left item is joined to the evaluated rest with a comma.
        case List(item1, ",", rest @ _*) =>
          item1 + "," + evalExpression(rest.toList)
        case _ =>
          throw syntaxError("Error while parsing config-file.")
      }
  }
    
  /**
   * Lines with no tokens are skipped; a line ending in + - * / = or "," pulls in the next token
   * line, and a single trailing ";" is dropped.
   */
  def readTokenLine: List[String] =
    if (lines.hasNext) {
      val tokenList = _readTokenLine(next)
      if (tokenList.isEmpty) {
        readTokenLine
      } else {
        if (isContinuingToken(tokenList.last))
          tokenList ::: readTokenLine
        else if (tokenList.last == ";")
          tokenList.take(tokenList.length - 1) //; is ignored
        else
          tokenList
      }
    } else Nil

  /**
   * Empty tokens from whitespace and "#" comments are dropped.
   */
  private def _readTokenLine(line: String): List[String] =
    if (line == "")
      Nil
    else {
      val (token, rest) = readToken(line)
      val newToken = translateToken(token)
      if (newToken != "")
        newToken :: _readTokenLine(rest)
      else
        _readTokenLine(rest)
    }

  /**
   * An html literal is recognised only at the current position; "<" elsewhere is a symbol.
   */
  protected def readToken(line: String): (String, String) = {
    if (line.startsWith("<html>")) {
      readXMLLiteral(line) 
    } else if (line == "") {
      ("", "")
    } else {
      line(0) match {
        case '\'' | '"' => readStringLiteral(line)
        // Everything after "#" is discarded; the statement ends with its line.
        case '#' => ("", "")
        case ':' | ';' | '+' | '-' | '*' | '/' | '(' | ')' | '[' | ']' | '{' | '}' | '=' | '<' | '>' | ',' =>
          readSymbol(line)
        case ch if ch.isDigit => readNumber(line)
        case ch if ch.isWhitespace => readToken(line.dropWhile(_.isWhitespace))
        case ch if isIdentifierChar(ch) => readName(line)
        // The character is reported by its decimal code.
        case ch => throw syntaxError("Invalid input character '%d'.".format(ch.toInt))
      }
    }
  }
  
  /**
   * Hex becomes decimal text, e.g. "0x1F" gives "31", and "0x" with no hex digits makes
   * Integer.parseInt throw NumberFormatException. A fraction needs a digit after the dot. Signs
   * are left to the evaluator.
   */
  protected def readNumber(line: String): (String, String) =
    if (line.startsWith("0x")) {
      val number = line.drop(2).takeWhile(isHexDigit(_))
      (Integer.parseInt(number, 16).toString, line.drop(2 + number.length))
    } else if (line != "" && line(0).isDigit) {
      val intPart = line.takeWhile(_.isDigit)
      val rest = line.drop(intPart.length)
      if (rest.length >= 2 && rest(0) == '.' && rest(1).isDigit) {
        val fracPart = "." + rest.drop(1).takeWhile(_.isDigit)
        (intPart + fracPart, rest.drop(fracPart.length))
      } else
        (intPart, rest)
    } else
      ("", line)

  private def isHexDigit(c: Char): Boolean = c.toLower match {
    case 'a' | 'b' | 'c' | 'd' | 'e' | 'f' => true
    case c => c.isDigit
  }

  protected def readName(line: String): (String, String) =
    if (line != "" && isIdentifierChar(line(0))) {
      // Names are lowercased, so they match regardless of case; string literal contents keep their
      // case.
      val _name = line.takeWhile(isIdentifierChar(_))
      (_name.toLowerCase(), line.drop(_name.length))
    } else
      ("", line)

  private def isStringSpecial(c: Char) = c match {
    case '"' | '\\' => true
    case _ => false
  }

  /**
   * Because "." counts, dotted paths such as "sys.user" lex as one name.
   */
  private def isIdentifierChar(c: Char) = c match {
    case '$' | '_' | '@' | '.' => true
    case c => c.isUnicodeIdentifierPart
  }

  private def isContinuingToken(token: String) = token match {
    case "+" | "-" | "*" | "/" | "=" | "," => true
    case _ => false
  }

  /**
   * Combines a symbol with a following "=" into one token, e.g. "+=", ":=" or "<=".
   */
  protected def readSymbol(line: String): (String, String) =
    if (line == "") {
      ("", line)
    } else if (line.length > 1 &&
      line(1) == '=' &&
      (line(0) == '+' || line(0) == '<' || line(0) == '>' || line(0) == '=' || line(0) == ':' || line(0) == '-')) {
      (line.take(2), line.drop(2))
    } else
      (line.take(1), line.drop(1))

  protected def readStringLiteral(line: String): (String, String) = {

    // A doubled quote stands for one quote: "'it''s'" gives "it's". Without a closing quote the
    // literal runs to the end of the line without error.
    def readPasString(_line: String): (String, String) = {
      val result = _line.drop(1).takeWhile(_ != '\'')
      val rest = _line.drop(2 + result.length)
      if (rest.startsWith("'")) {
        val (secResult, secRest) = readPasString(rest)
        (result + "'" + secResult, secRest)
      } else
        (result, rest)
    }

    // Each line of a triple-quoted string loses its leading whitespace and one "|" before the
    // lines are joined with lineSeparator.
    if (line.startsWith("\"\"\"")) {
      val (result, rest) = readMultilineString(dropStringIndent(line.drop(3)))
      (result.mkString(lineSeparator), rest)
    } else if (line != "" && line(0) == '"') {
      var i = 1
      // A backslash skips the next character so an escaped quote does not end the string; reaching
      // the line end throws.
      while (i < line.length && line(i) != '"') {
        if (line(i) == '\\')
          i += 1
        i += 1
      }
      if ( i >= line.length) {
        throw syntaxError("String exceeds line.")
      } else {
        // The returned token starts with "'" so maskNames treats it as a literal.
        val strContents = line.take(i).drop(1)
        val rest = line.drop(1 + i)
        ("'" + evalCString(strContents), rest)
      }
    } else if (line != "" && line(0) == '\'') {
      val (result, rest) = readPasString(line)
      ("'" + result, rest)
    } else
      ("", line)
  }

  /**
   * E.g. "C:\dir" is kept verbatim, while "C:\temp", whose only escape is valid, gets a tab.
   */
  private def evalCString(str: String): String = {

    val validEscapes = Set('"', '\'', '\\', 'n', 'r', 't')

    val cnt = str.count(_ == '\\')
    val driveLetterPath = cnt > 0 && str.length >= 3 && str(0).isLetter && str(1) == ':' && str(2) == '\\'
    
    // Windows paths such as "C:\dir" that contain unknown escape sequences are kept unchanged
    val badEscape = (driveLetterPath && 
      ((0 to str.length - 1) exists { i => str(i) == '\\' && i + 1 < str.length && !validEscapes.contains(str(i + 1)) }))
    if (badEscape) str else _evalCString(str)
  }

  /**
   * An unknown escape keeps both the backslash and the following character.
   */
  private def _evalCString(str: String): String = {
    if (str.contains("\\")) {
      val prefix = str.takeWhile(_ != '\\')
      val postfix = str.drop(prefix.length + 1)
      val (newChar, rest) = postfix(0) match {
        case c@('"' | '\'' | '\\') => (c.toString(), postfix.drop(1))
        case 'n' => ("\n", postfix.drop(1))
        case 'r' => ("\r", postfix.drop(1))
        case 't' => ("\t", postfix.drop(1))
        case _ => //Ignore single backslash
          ("\\", postfix)
      }
      prefix + newChar + _evalCString(rest)
    } else
      str
  }

  protected def readXMLLiteral(line: String): (String, String) = {
    if (line != "" && line(0) == '<') {
      // The end tag is built from the letters and digits after "<", so "<html>" must be closed by
      // "</html>".
      val masterTag = line.drop(1).takeWhile(_.isLetterOrDigit)
      val endTag = "</" + masterTag + ">"
      
      _readXml(line, endTag)
    } else
      ("", line)
  }

  /**
   * Consumes further input lines until the end tag appears, joining them with lineSeparator; text
   * after the end tag is returned for further tokenizing, and running out of input throws.
   */
  private def _readXml(line: String, endTag: String): (String, String) = {
    if (line.contains(endTag)) {
      val idx = line.indexOf(endTag) + endTag.length
      (line.take(idx), line.drop(idx))
    } else if (hasNext) {
      val (xmlText, rest) = _readXml(next, endTag)
      (line + lineSeparator + xmlText, rest)
    } else
      throw syntaxError("XML-Literal without proper end-tag.")
  }

  /**
   * Strips leading whitespace and then at most one "|" margin marker.
   */
  private def dropStringIndent(line: String): String = {
    val _line = line.dropWhile(_.isWhitespace)
    if (_line.startsWith("|")) _line.drop(1) else _line
  }

  /**
   * Each further line is read with next, so lineNumber advances and the statement is later
   * delivered as complex.
   */
  private def readMultilineString(line: String): (List[String], String) = {
    if (line.contains("\"\"\"")) {
      val idx = line.indexOf("\"\"\"")
      (List(line.take(idx)), line.drop(idx + 3))
    } else if (hasNext) {
      val (result, rest) = readMultilineString(dropStringIndent(next))
      (line :: result, rest)
    } else
      throw syntaxError("Multiline-string without proper end.")
  }

}

object ConfigParser {
  /**
   * Reads the whole resource as UTF-8 into memory and closes it before returning the iterator;
   * returns null when the class loader finds no such resource.
   */
  def loadFromResource(resname: String) = {
    val resStream = getClass().getClassLoader().getResourceAsStream(resname)
    if (resStream != null) {
      val source = Source.fromInputStream(resStream)(Codec.UTF8)
      try source.getLines.toList.iterator finally source.close()
    } else
      null
  }
}
