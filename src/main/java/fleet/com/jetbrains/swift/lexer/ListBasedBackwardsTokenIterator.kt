/*
 * Walks token type and size pairs from the last one back to the first, keeping index i and
 * character offset textOffset in step so each token's text can be cut from buffer. A state is just
 * an (i, textOffset) pair, and movedTo rebuilds an iterator from one.
 */
package fleet.com.jetbrains.swift.lexer

import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.swift.lexer._SwiftLexer.TokenBufferItem
import org.jetbrains.annotations.Contract

class ListBasedBackwardsTokenIterator(
    private val tokenList: List<TokenBufferItem>,
    private val buffer: CharSequence,
    private var i: Int,
    private var textOffset: Int,
) : BackwardsTokenIterator {

  override operator fun hasNext() = i >= 0

  @Contract(pure = false)
  override fun moveToNextToken(): IElementType {
    // With sizes [3, 2], i = 1 and textOffset = 5, one call returns token 1 and leaves textOffset
    // 3; the next returns token 0, leaves textOffset 0 and i = -1, so hasNext is false.
    i--
    val nextToken = tokenList[i + 1]
    textOffset -= nextToken.size
    return nextToken.token
  }

  override val currentText: String
    get() = buffer.subSequence(textOffset, textOffset + tokenList[i + 1].size).toString()

  /**
   * Undoes the last step, giving the index and end offset of the token just returned.
   */
  override fun previousState() = BackwardsTokenIterator.State(i + 1, textOffset + tokenList[i + 1].size)
  override fun currentState() = BackwardsTokenIterator.State(i, textOffset)

  override fun movedTo(state: BackwardsTokenIterator.State): BackwardsTokenIterator =
      ListBasedBackwardsTokenIterator(tokenList, buffer, state.i, state.textOffset)

  override fun createLexerFromRemainingTokens(): ListBasedLexer =
      ListBasedLexer(tokenList.subList(0, i + 1), buffer.subSequence(0, textOffset))

  // Appends all tokens produced by the lexer after the current ones, dropping those already walked.
  override fun withTokensFrom(lexer: Lexer): ListBasedBackwardsTokenIterator {
    // Reads until the lexer yields null; i then points at the last added token, and textOffset
    // moves past their text.
    val itemsToAdd = generateSequence {
      val item = lexer.getTokenAndSize()
      if (item != null) lexer.advance()
      item
    }.toList()
    val newTextOffset = textOffset + itemsToAdd.sumOf { it.size }
    return ListBasedBackwardsTokenIterator(
        tokenList.subList(0, i + 1) + itemsToAdd,
        buffer,
        i + itemsToAdd.size,
        newTextOffset,
    )
  }
}
