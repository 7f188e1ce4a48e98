/*
 * Turns an iterator of source lines into statements of tokens. getNextTokenLine pulls physical
 * lines through next(), which counts them, splits each line with readTokenLine and readNextToken,
 * and keeps pulling lines while the statement ends in an operator or has unclosed brackets.
 * getNextParsedLine then rewrites those tokens with parseList. String literals leave the tokenizer
 * with only their opening quote and reach callers prefixed with a double or triple quote, the
 * triple quote marking text whose escapes are already resolved. Lines consumed inside multi-line
 * literals advance the same counter as the rest.
 */
package dalririx.core

import dalririx.utils.SysInfo


class ParsingReader(val lines: Iterator[String]) {
	/**
	 * Count of lines consumed so far; syntax errors report it, so they name the one-based number
	 * of the line last read.
	 */
	private var _lineNum = 0
	def lineNumber = _lineNum

	/**
	 * At end of input returns "" without counting, which readTokenLine turns into no tokens.
	 */
	private def next(): String = lines.hasNext match {
		case true => 
			_lineNum += 1
			lines.next
		case false => ""
	}
	def eof(): Boolean = ! lines.hasNext

	private def syntaxError(msg: String) = new RuntimeException(s"SyntaxError[$lineNumber]: $msg")
	
	/**
	 * A "print" statement writes to standard output inside parseList and drops everything after
	 * it, so it comes back here as an empty list.
	 */
	def getNextParsedLine: (Int, List[String]) = getNextTokenLine match {
		case (ln, tL) => (ln, parseList(tL.toList))
	}

	/**
	 * Skips blank and comment-only lines by recursing. The number returned is the count of lines
	 * consumed before the statement began, so a statement on the first line yields 0, and (-1,
	 * empty) signals end of input.
	 */
	def getNextTokenLine: (Int, Array[String]) = eof() match {
		case true => (-1, Array())
		case false =>
			val ln = lineNumber
			val result = _getNextTokenLine
			result.size match {
				case 0 => getNextTokenLine
				case _ => (ln, result)
			}
	}

	/**
	 * A trailing operator such as "x =" or "a +" pulls in the next line. Otherwise lines are
	 * appended while any bracket kind stays unclosed, so "f(a," followed by "b)" gives f ( a , b
	 * ).
	 */
	private def _getNextTokenLine: Array[String] = eof() match {
		case true => Array()
		case false =>
			var tknList = readTokenLine(next())
			tknList.size match {
				case 0 => Array()
				case n => 
					tknList.last match {
						case "+" | "-" | "*" | "/" | "=" | "+=" | "-=" 
							| "*=" | "/=" | ":=" =>
							(tknList ++ _getNextTokenLine).toArray
						case _ =>
							while(checkForOpenParentheses(tknList)) tknList = tknList ++ _getNextTokenLine
							tknList.toArray
					}
				}
	}

	/**
	 * Whitespace is consumed inside readNextToken; the empty tokens produced by comments are
	 * filtered out here.
	 */
	protected def readTokenLine(line: String): List[String] = line match {
		case "" => Nil 
		case line =>
			val (tkn1, rem1) = readNextToken(line)
			(tkn1::readTokenLine(rem1)).filter(_ != "")
	}

	/**
	 * Returns the token and the unread rest. Case order matters: "0x" is tested before plain
	 * digits, and triple quotes before single quotes. Identifiers are lowercased, so keywords
	 * match in any case, and longer operators win, e.g. "**=" before "**" and "*=".
	 */
	protected def readNextToken(line: String): (String, String) = line.size match {
		case 0 => ("", "")
		case _ =>
			line(0) match {
				case '#' => ("", "") // The rest is comment
				case ' ' | '\t' => readNextToken(line.dropWhile(_.isWhitespace))
				case '0' if(line.startsWith("0x")) =>
					val result = "0x" + line.drop(2).takeWhile(isHexDigit)
					(result, line.drop(result.size))
				case ch if(ch >= '0' && ch <= '9') => readNumericLiteral(line)
				case '"' | '\'' if( ! (line.startsWith("\"\"\"") || line.startsWith("'''"))) => readStringLiteral(line)
				case '"' | '\'' if(line.startsWith("\"\"\"") || line.startsWith("'''")) => readMultiLineStringLiteral(line)
				case ch if(ch.isUnicodeIdentifierStart || (ch == '_')) => 
					val result = line.takeWhile(_.isUnicodeIdentifierPart).toLowerCase
					(result, line.drop(result.size))
				case ch if(",;()[]{}@".contains(ch)) => (line.take(1), line.drop(1))
				case ch if("&|.".contains(ch)) => //Check for double occurrence like '&&', '||', '..' 
					if((line.size > 1) && (line(1) == line(0))) (line.take(2), line.drop(2)) 
					else (line.take(1), line.drop(1))
				case ch if("+-<>!%:^".contains(ch)) => //Check for shortcut notation like '+=', '-=' etc.
					if((line.size > 1) && (line(1)=='=')) (line.take(2), line.drop(2)) 
					else (line.take(1), line.drop(1))
				case '=' => // Check for '=='  or '=>'
					if(line.startsWith("==") || line.startsWith("=>")) (line.take(2), line.drop(2))
					else (line.take(1), line.drop(1))
				case '*' => // Check for double notation '*' and shortcut notation '*='
					if(line.startsWith("**=")) (line.take(3), line.drop(3)) 
					else if(line.startsWith("**") || line.startsWith("*=")) (line.take(2), line.drop(2))
				    else (line.take(1), line.drop(1))
				case '/' => // Check for double notation '//', '//=' or shortcut notation '/='
					if(line.startsWith("//=")) (line.take(3), line.drop(3)) 
					else if(line.startsWith("//") || line.startsWith("/=")) (line.take(2), line.drop(2))
				    else (line.take(1), line.drop(1))
				case _ => throw syntaxError(s"Illegal character: $line")
			}
	}

	private def isHexDigit(c: Char): Boolean = c.toLower match {
		case 'a' | 'b' | 'c' | 'd' | 'e' | 'f' => true
		case _ => c.isDigit
	}
	
	/**
	 * A fraction is taken only when a digit follows the dot: "3.14abc" gives ("3.14", "abc"),
	 * while "1..5" gives "1" and leaves "..5", so the range operator survives.
	 */
	protected def readNumericLiteral(line: String): (String, String) = line match {
		case "" => throw syntaxError(s"Number expected: $line")
		case line if( ! line(0).isDigit) => throw syntaxError(s"Number expected: $line")
		case line =>
			val result = line.takeWhile(_.isDigit)
			val remStr = line.drop(result.size)
			if((remStr.size >= 2) && (remStr(0) == '.') && remStr(1).isDigit){
				val floatResult = result + "." + remStr.drop(1).takeWhile(_.isDigit)
				(floatResult, line.drop(floatResult.size))
			}
			else
				(result, remStr)
	}

	/**
	 * The token keeps the opening quote but not the closing one, and escapes stay raw. Example:
	 * 'ab\'c' rest has a content length of 5, giving the token 'ab\'c and the remainder " rest".
	 */
	protected def readStringLiteral(line: String): (String, String) = {
		val QuotMark = line(0)
		// Length of the literal's content up to the closing quotation mark, escapes included
		def getStrLen(str: String): Int = {
			// Running out before the closing quote, including after a trailing backslash, raises
			// the error.
			if (str.length <= 0)
				throw syntaxError(s"String literal not closed: $line")
			str(0) match {
				case QuotMark => 0
				case '\\' => 2 + getStrLen(str.drop(2))
				case _ => 1+ getStrLen(str.drop(1))
			}
		}
		val strLitLen = getStrLen(line.drop(1))
		(line.take(strLitLen+1), line.drop(strLitLen+2))
	}

	/**
	 * The lines of the literal are joined with newlines behind the opening triple quote, and that
	 * prefix later exempts the text from escape processing.
	 */
	protected def readMultiLineStringLiteral(line: String): (String, String) = {
		line match {
			case line if(line.startsWith("\"\"\"")) =>
				val (strLit1, rem1) = _readMultiLineStringLiteral("\"\"\"", line.drop(3))
				("\"\"\""+strLit1.mkString("\n"), rem1)
			case line if(line.startsWith("'''")) => 
				val (strLit1, rem1) = _readMultiLineStringLiteral("'''", line.drop(3))
				("'''"+strLit1.mkString("\n"), rem1)
			case _ => throw syntaxError(s"Tripple quotations marks expected: $line")
		}
	}

	/**
	 * Further lines are read through next(), so they are counted and never tokenized on their own;
	 * text after the closing quote on the last line is returned for tokenizing.
	 */
	private def _readMultiLineStringLiteral(endQuote: String, line: String): (List[String], String) = line match {
		case line if(line.contains(endQuote)) => 
			val idx = line.indexOf(endQuote)
			(List(line.take(idx)), line.drop(idx+3))
		case _ =>
			eof() match {
				case true => throw syntaxError(s"Unexpected end of file while reading a multi line string literal.")
				case false =>
					val (strLit1, rem1) = _readMultiLineStringLiteral(endQuote, next())
					(line::strLit1, rem1)
			}
	}

	/**
	 * Each bracket kind is compared by count alone, so the order of opening and closing marks is
	 * ignored.
	 */
	protected def checkForOpenParentheses(line: List[String]) = 
		(line.count(p => p == "(") > line.count(p => p == ")")) ||
		(line.count(p => p == "[") > line.count(p => p == "]")) ||
		(line.count(p => p == "{") > line.count(p => p == "}")) 

	/**
	 * Cases are tried in order. The "name =" case precedes identifier substitution, so an
	 * assignment target keeps its name while the right side is substituted.
	 */
	private def parseList(tokenList: List[String]): List[String] = tokenList match {
		case Nil => Nil
		case "print"::rest => println(parseList(rest).mkString(", ")); Nil 
		case "true"::rest =>
			"TRUE"::parseList(rest)
		case "false"::rest =>
			"FALSE"::parseList(rest)
		// Path values get a triple-quote prefix so that backslashes in them are not read as
		// escapes; the OS name and language get a double quote and do pass through escape
		// handling.
		case "temppath"::rest => parseList("'''" + SysInfo.tempPathN :: rest)
		case "workpath"::rest => parseList("'''" + SysInfo.workPathN :: rest)
		case "homepath"::rest => parseList("'''" + SysInfo.userPathN :: rest)
		case "jarpath"::rest => parseList("'''" + SysInfo.jarPathN :: rest)
		case "osname"::rest => parseList("\"" + SysInfo.os :: rest)
		case "syslanguage"::rest => parseList("\"" + SysInfo.language :: rest)
		// For example 0x1F becomes 31.
		case x::rest if(x.startsWith("0x")) => parseList(Integer.parseInt(x.drop(2), 16).toString :: rest)
		// Joins the tokens up to the first ")" into one token: ( a , b ) x gives "(a,b)" then x.
		case "("::rest =>
			val myList = tokenList.takeWhile(_ != ")")
			myList.mkString("") + ")" :: parseList(tokenList.drop(myList.size+1))
		case x::"."::y::rest if(areIdentifyers(x,y)) =>	parseList((x+"."+y):: rest)
		case name::"="::rest => name::"=":: parseList(rest)
		case name::rest if(isIdentifyer(name) && hasIdentifierValue(name)) => parseList(getIdentifierValue(name) :: rest)
		// The joined literal goes back into parseList, so chains like 'a' + 'b' + 'c' fold into
		// one literal; its triple-quote prefix keeps its escapes from being processed again.
		case x::"+"::y::rest if(areStringLiterals(x,y)) =>
			val strLit = "'''" + evalString(x) + evalString(y)
			parseList(strLit :: rest)
		// String tokens leave here with one leading double quote and their escapes resolved.
		case x::rest if(isStringLiteral(x)) =>
			val str = "\"" + evalString(x)
			str :: parseList(rest)
		case x::rest => x :: parseList(rest)
	}

	private def isIdentifyer(s: String) = (s.size > 0) && s(0).isUnicodeIdentifierPart && !s(0).isUpper
	private def isNumericLiteral(s: String) = (s.size > 0) && s(0).isDigit
	private def isStringLiteral(s: String) = (s.size > 0) && ((s(0) == '"') || (s(0) == '\''))
	private def areIdentifyers(s: String, t: String) = isIdentifyer(s) && isIdentifyer(t)
	private def areNumericLiterals(s: String, t: String) = isNumericLiteral(s) && isNumericLiteral(t)
	private def areStringLiterals(s: String, t: String) = isStringLiteral(s) && isStringLiteral(t)
	/**
	 * Triple-quoted text is returned as is; otherwise the opening quote is dropped and escapes are
	 * resolved.
	 */
	private def evalString(s: String): String = {
		if(s.startsWith("\"\"\"") || s.startsWith("'''")) s.drop(3) else _evalString(s.drop(1))
	}
	/**
	 * Unknown escapes keep their backslash, so a\qb stays a\qb; a backslash as the last character
	 * raises an error.
	 */
	private def _evalString(s: String): String = {
		if(!s.contains('\\')) return s
		val idx = s.indexOf("\\")
		if((idx < 0) || (idx >= s.size - 1)) throw syntaxError(s"Invalid string literal: $s")
		s(idx+1) match {
			case '\"'| '\'' | '\\' | '{' | '}' => s.take(idx)+ s(idx+1).toString + _evalString(s.drop(idx+2))
			case 'n' => s.take(idx) + "\n" + _evalString(s.drop(idx+2))
			case 'r' => s.take(idx) + "\r" + _evalString(s.drop(idx+2))
			case 't' => s.take(idx) + "\t" + _evalString(s.drop(idx+2))
			case _ => s.take(idx+1) + _evalString(s.drop(idx+1))
		}
	}
	/**
	 * By default no identifier has a value, so the substitution case in parseList fires only when
	 * a subclass overrides these two methods.
	 */
	protected def hasIdentifierValue(name: String) = false
	protected def getIdentifierValue(name: String) = ""


}
