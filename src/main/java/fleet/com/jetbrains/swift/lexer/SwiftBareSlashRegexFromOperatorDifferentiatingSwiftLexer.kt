package fleet.com.jetbrains.swift.lexer

import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.swift.lexer._SwiftLexer.TokenBufferItem

abstract class SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer(
    private val snippetParser: SnippetParser,
) : _SwiftLexer() {

  /**
   * Holds every token returned so far, in order, with its length. The backward walk for a bare
   * slash reads it.
   */
  private val previousTokens: MutableList<TokenBufferItem> = mutableListOf()

  /**
   * The null that ends input is not recorded.
   */
  override fun advance(): IElementType? {
    val type = super.advance()
    if (type != null) previousTokens.add(TokenBufferItem(type, yylength()))
    return type
  }

  override fun atThisPointARegexWouldBeAnOperator(
      isFollowedByWhiteSpace: Boolean,
      prefixOperatorRange: IntRange,
  ): Boolean {
    // Lexes the prefix operator text on its own and appends its tokens, so they are visited first
    // when walking backwards. An empty range adds nothing.
    var iterator = ListBasedBackwardsTokenIterator()
    if (!prefixOperatorRange.isEmpty()) {
      iterator = iterator.withTokensFrom(lexerLexing(buffer.substring(prefixOperatorRange)))
    }
    return precedingTokensIndicateAnOperator(iterator, isFollowedByWhiteSpace, snippetParser)
  }

  /**
   * Starts at the last recorded token, with textOffset at tokenStart.
   */
  private fun ListBasedBackwardsTokenIterator() =
      ListBasedBackwardsTokenIterator(
          previousTokens,
          buffer,
          previousTokens.lastIndex,
          tokenStart,
      )

  /**
   * Clears the recorded tokens so a restart never walks tokens of an earlier buffer.
   */
  override fun onReset() {
    previousTokens.clear()
    super.onReset()
  }

  fun interface SnippetParser {
    /**
     * This method is to indicate whether a snippet is a type or an expression.
     *
     * This is relevant in a few cases where the lexer needs to differentiate. One of these cases
     * is an optional used as a trailing explicit member on an optional within a ternary:
     *
     * ```
     * foo.bar ? x : y
     * ```
     *
     * is really parsed as `foo.bar?` followed by ` x : y` while:
     * ```
     * let x: SomeThing? : x
     * ```
     *
     * is parsed as `SomeThing?` followed by ` x`
     *
     * If you know all implementers of this class really well, you can provide a more
     * accurate implementation of this method. Otherwise, it is recommended to use the
     * [DefaultSnippetParser] which assumes the snippet does not end with a type reference.
     */
    fun snippetEndsWithTypeReference(
        snippetLexerThatEndsWithQuestionMarkOrClosingAngleBracket: Lexer
    ): Boolean
  }

  class DefaultSnippetParser : SnippetParser {
    override fun snippetEndsWithTypeReference(
        snippetLexerThatEndsWithQuestionMarkOrClosingAngleBracket: Lexer
    ): Boolean = false
  }
}
