package fleet.com.jetbrains.swift.lexer

import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.swift.SwiftParserTypes.*
import fleet.com.jetbrains.swift.lexer.SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer.SnippetParser
import fleet.com.jetbrains.swift.lexer._SwiftLexer.TokenBufferItem

private val SPACE = TokenSet.create(TokenType.WHITE_SPACE, EOL_COMMENT, BLOCK_COMMENT)

/** Tokens that end an expression, so that a slash after them divides. */
private val EXPRESSION_ENDS = TokenSet.create(
    IDENTIFIER, INTEGER_LITERAL, FLOAT_LITERAL, ISTRING_END, IMULTILINE_STRING_END, REGEX_END,
    RPAR, RBRACKET, RBRACE, INSTANCE_SELF, SELF_TYPE, SUPER, TRUE, FALSE, NIL,
)

/**
 * Walks back from a slash that could begin a regex and says whether it is an operator instead. An
 * operator with white space on both sides or on neither is infix, on the left only prefix, on the
 * right only postfix. After what ends an expression, or a postfix operator, the slash divides;
 * after anything else, or at the start of the text, a regex begins. After `?` or `>` the
 * [snippetParser] decides whether the text up to there ends with a type, where the slash divides.
 */
fun precedingTokensIndicateAnOperator(
    iterator: BackwardsTokenIterator,
    isFollowedByWhiteSpace: Boolean,
    snippetParser: SnippetParser,
): Boolean {
  var spaceBefore = false
  while (iterator.hasNext()) {
    val type = iterator.moveToNextToken()
    when {
      type in SPACE -> spaceBefore = true
      // White space on both sides of the slash's operator makes it infix.
      spaceBefore && isFollowedByWhiteSpace -> return true
      type in EXPRESSION_ENDS -> return true
      type != OPERATOR -> return false
      iterator.currentText.last() in "?>" -> return snippetParser.snippetEndsWithTypeReference(
          iterator.movedTo(iterator.previousState()).createLexerFromRemainingTokens())
      // A postfix operator, with white space on its right alone, ends an expression.
      else -> return spaceBefore && iterator.hasNext() && iterator.moveToNextToken() !in SPACE
    }
  }
  return false
}

/** A new SwiftLexer started on [text]. */
fun lexerLexing(text: CharSequence): Lexer = SwiftLexer().apply { start(text, 0, text.length, 0) }

/** The current token's type and length, or null at the end. */
fun Lexer.getTokenAndSize(): TokenBufferItem? = tokenType?.let { TokenBufferItem(it, tokenEnd - tokenStart) }
