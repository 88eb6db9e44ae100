/*
 * Drives SwiftLexer over short snippets and compares each token, shown as its type and text, with
 * an expected list. The helpers lex, code and regexes start the given lexer on the text and read
 * it to its end; code drops white space and regexes counts REGEX_BEGIN tokens. Other tests cover
 * the bare-slash helpers from the utils package, the list-based lexer and backwards iterator, and
 * restarting and restoring one lexer.
 */
package fleet.com.jetbrains.swift.lexer

import fleet.com.intellij.lexer.Lexer
import fleet.com.jetbrains.swift.SwiftParserTypes.IDENTIFIER
import fleet.com.jetbrains.swift.SwiftParserTypes.OPERATOR
import fleet.com.jetbrains.swift.lexer._SwiftLexer.TokenBufferItem
import fleet.com.jetbrains.swift.utils.findLengthOfBareSlashRegexOrMinusOneIfItIsNotRegex
import fleet.com.jetbrains.swift.utils.findRangeOfBareSlashRegexOrNullIfItIsNotRegex
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class SwiftLexerTest {
  /** Each token as "TYPE text". */
  private fun lex(text: String, lexer: Lexer = SwiftLexer()): List<String> {
    lexer.start(text, 0, text.length, 0)
    return generateSequence {
      // The advance in also runs even after the null type at the end, and that null stops the
      // sequence, so the end is never listed.
      lexer.tokenType?.let { "$it ${text.substring(lexer.tokenStart, lexer.tokenEnd)}" }.also { lexer.advance() }
    }.toList()
  }

  /**
   * Drops only tokens whose type prints as WHITE_SPACE; comments stay.
   */
  private fun code(text: String, lexer: Lexer = SwiftLexer()) = lex(text, lexer).filterNot { it.startsWith("WHITE_SPACE") }

  private fun regexes(text: String, lexer: Lexer = SwiftLexer()) = code(text, lexer).count { it.startsWith("REGEX_BEGIN") }

  @Test
  fun `a bare slash regex after an assignment`() {
    assertEquals(
      listOf("let let", "IDENTIFIER r", "EQ =", "REGEX_BEGIN /", "REGEX_CONTENT ab+c", "REGEX_END /"),
      code("let r = /ab+c/"),
    )
  }

  @Test
  fun `the tokens before a slash tell a regex from division`() {
    // After the identifier a, each slash divides, with or without spaces around it.
    assertEquals(0, regexes("let q = a/b/c"))
    assertEquals(0, regexes("let q = a / b / c"))
    assertEquals(2, regexes("f(/x/, /y/)"))
    assertEquals(1, regexes("return /x/"))
    // The ! touches the slash, so the walk back finds no space before the slash and a regex
    // begins.
    assertEquals(listOf("IDENTIFIER x", "EQ =", "OPERATOR !", "REGEX_BEGIN /", "REGEX_CONTENT a", "REGEX_END /"), code("x = !/a/"))
    // A postfix operator ends an expression; an operator with white space on both sides is infix.
    assertEquals(0, regexes("x! /y/ 2"))
    // Walking back from the first slash finds white space, then the identifier y, which ends an
    // expression, so no regex begins.
    assertEquals(0, regexes("x = y /+/ z"))
  }

  @Test
  fun `after a question mark the snippet parser decides`() {
    // With the default lexer, both slashes, after ? and after :, begin regexes.
    assertEquals(2, regexes("a ? /x/ : /y/"))
    // A parser that always reports a type, so the slash after ? divides; the lexer it receives
    // must end with the ? itself.
    val endsWithType = SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer.SnippetParser { lexer ->
      assertEquals("OPERATOR ?", code("a ?", lexer).last())
      true
    }
    // Only the first four tokens are checked: the slash now lexes as an operator.
    assertEquals(listOf("IDENTIFIER a", "OPERATOR ?", "OPERATOR /", "IDENTIFIER x"), code("a ? /x/ : /y/", SwiftLexer(endsWithType)).take(4))
  }

  @Test
  fun `strings with interpolation and extended delimiters`() {
    assertEquals(
      listOf(
        "ISTRING_BEGIN \"", "ISTRING_CONTENT a", "INTERPOLATION_BEGIN \\(", "IDENTIFIER b", "OPERATOR +",
        "ISTRING_BEGIN \"", "ISTRING_CONTENT c", "ISTRING_END \"", "INTERPOLATION_END )", "ISTRING_CONTENT d", "ISTRING_END \"",
      ),
      code("\"a\\(b + \"c\")d\""),
    )
    // With one #, a plain \( is content, and the string ends only at "#, so the inner quote is
    // content too.
    assertEquals(listOf("ISTRING_BEGIN #\"", "ISTRING_CONTENT a\\(b)\"", "ISTRING_END \"#"), code("#\"a\\(b)\"\"#"))
    // Interpolation needs as many # after the backslash as the delimiter has.
    assertEquals(listOf("ISTRING_BEGIN #\"", "INTERPOLATION_BEGIN \\#(", "IDENTIFIER b", "INTERPOLATION_END )", "ISTRING_END \"#"), code("#\"\\#(b)\"#"))
  }

  @Test
  fun `a multiline string loses the indent of its closing delimiter`() {
    // The closing delimiter's four-space indent joins the white space on each line, while b keeps
    // its two extra spaces as content.
    assertEquals(
      listOf(
        "IMULTILINE_STRING_BEGIN \"\"\"", "WHITE_SPACE \n    ", "ISTRING_CONTENT a", "WHITE_SPACE \n    ",
        "ISTRING_CONTENT   b", "WHITE_SPACE \n    ", "IMULTILINE_STRING_END \"\"\"",
      ),
      lex("\"\"\"\n    a\n      b\n    \"\"\""),
    )
  }

  @Test
  fun `a multiline string in an interpolation keeps its own indent`() {
    // The inner string's closing delimiter sits at column 5, so the x line keeps two spaces of
    // content past it.
    assertEquals(
      listOf(
        "IMULTILINE_STRING_BEGIN \"\"\"", "WHITE_SPACE \n  ", "ISTRING_CONTENT a ", "INTERPOLATION_BEGIN \\(",
        "IMULTILINE_STRING_BEGIN \"\"\"", "WHITE_SPACE \n     ", "ISTRING_CONTENT   x", "WHITE_SPACE \n     ",
        "IMULTILINE_STRING_END \"\"\"", "INTERPOLATION_END )", "WHITE_SPACE \n  ", "IMULTILINE_STRING_END \"\"\"",
      ),
      lex("\"\"\"\n  a \\(\"\"\"\n       x\n     \"\"\")\n  \"\"\""),
    )
  }

  @Test
  fun `an extended regex across lines`() {
    assertEquals(
      listOf("REGEX_BEGIN #/", "WHITE_SPACE \n  ", "REGEX_CONTENT a+", "WHITE_SPACE \n  ", "REGEX_END /#"),
      lex("#/\n  a+\n  /#"),
    )
    // With two #, the /# inside does not close the regex.
    assertEquals(listOf("REGEX_BEGIN ##/", "REGEX_CONTENT a/#b", "REGEX_END /##"), lex("##/a/#b/##"))
  }

  @Test
  fun `comments, keywords, literals, attributes and directives`() {
    // Nested block comments form one token; get and the backticked class lex as IDENTIFIER, while
    // the bare class is a keyword.
    assertEquals(
      listOf(
        "BLOCK_COMMENT /* a /* b */ c */", "AT @", "IDENTIFIER objc", "POUND_NAME #if", "class class", "IDENTIFIER get",
        "IDENTIFIER `class`", "IDENTIFIER $0", "INTEGER_LITERAL 0x1_F", "FLOAT_LITERAL 1.5e3", "OPERATOR ..<", "ARROW ->",
        "OPERATOR +", "EOL_COMMENT // c",
      ),
      code("/* a /* b */ c */ @objc #if class get `class` $0 0x1_F 1.5e3 ..< -> +// c"),
    )
  }

  @Test
  fun `starting again gives what a new lexer gives, and restore goes back to a token`() {
    val lexer = SwiftLexer()
    // Leaves the lexer inside an unclosed interpolated string; starting again must drop that
    // state.
    lex("let a = \"\\(b", lexer)
    assertEquals(lex("/x/ + \"c\""), lex("/x/ + \"c\"", lexer))

    val text = "let a = b / c; f(/x/)"
    lexer.start(text, 0, text.length, 0)
    repeat(4) { lexer.advance() }
    // Taken partway through; restore must bring back exactly the token types that followed.
    val position = lexer.getCurrentPosition()
    val rest = generateSequence { lexer.tokenType?.also { lexer.advance() } }.toList()
    lexer.restore(position)
    assertEquals(rest, generateSequence { lexer.tokenType?.also { lexer.advance() } }.toList())
  }

  @Test
  fun `a token list replays forwards and walks backwards`() {
    val tokens = listOf(TokenBufferItem(IDENTIFIER, 1), TokenBufferItem(OPERATOR, 1), TokenBufferItem(IDENTIFIER, 2))
    // Sizes 1, 1 and 2 cut the text into a, + and bc.
    assertEquals(listOf("IDENTIFIER a", "OPERATOR +", "IDENTIFIER bc"), lex("a+bc", ListBasedLexer(tokens, "a+bc")))

    // The appended bc is expected to be visited first, then +, leaving only a for the
    // remaining-tokens lexer.
    val iterator = ListBasedBackwardsTokenIterator(tokens.take(2), "a+bc", 1, 2).withTokensFrom(ListBasedLexer(tokens.drop(2), "bc"))
    assertEquals(IDENTIFIER, iterator.moveToNextToken())
    assertEquals("bc", iterator.currentText)
    assertEquals(OPERATOR, iterator.moveToNextToken())
    assertEquals(listOf("IDENTIFIER a"), lex("a", iterator.createLexerFromRemainingTokens()))

    val walked = ListBasedBackwardsTokenIterator(tokens, "a+bc", 2, 4)
    walked.moveToNextToken()
    // After one step back, the appended token is expected to be the next one visited.
    val appended = walked.withTokensFrom(ListBasedLexer(listOf(TokenBufferItem(IDENTIFIER, 1)), "b"))
    assertEquals(IDENTIFIER, appended.moveToNextToken())
    assertEquals("b", appended.currentText)
  }

  @Test
  fun `bare slash regex helpers`() {
    // The range holds only the characters between the slashes of /ab/, offsets 5 and 6.
    assertEquals(5..6, findRangeOfBareSlashRegexOrNullIfItIsNotRegex("x = /ab/", 4..4))
    // White space right after the opening slash rules out a regex.
    assertNull(findRangeOfBareSlashRegexOrNullIfItIsNotRegex("x = / ab/", 4..4))
    // Inside the class [ ], the ) changes no depth, so the regex body is three characters long.
    assertEquals(3, findLengthOfBareSlashRegexOrMinusOneIfItIsNotRegex("/[)]/", 0))
    // An unmatched ) drops the depth below zero.
    assertEquals(-1, findLengthOfBareSlashRegexOrMinusOneIfItIsNotRegex("/a)/", 0))
    // The closing slash is followed by another slash, which looks like a comment.
    assertEquals(-1, findLengthOfBareSlashRegexOrMinusOneIfItIsNotRegex("/a//", 0))
    // A line break before the closing slash rejects it.
    assertEquals(-1, findLengthOfBareSlashRegexOrMinusOneIfItIsNotRegex("/a\n/", 0))
  }
}
