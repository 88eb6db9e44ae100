/*
 * Replays a ready-made list of token types and sizes as a Lexer over originalText without lexing
 * it again. The token start is the running sum of sizes before the current index, and positions
 * store only that index, so restore sums the sizes again.
 */
package fleet.com.jetbrains.swift.lexer

import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.lexer.LexerPosition
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.swift.lexer._SwiftLexer.TokenBufferItem
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger(ListBasedLexer::class.java)

class ListBasedLexer(
    private val list: List<TokenBufferItem>,
    private val originalText: CharSequence,
) : Lexer() {

  // offset and state always read 0; restore uses only index.
  private data class ListPosition(val index: Int) : LexerPosition {
    override val offset: Int
      get() = 0
    override val state: Int
      get() = 0
  }

  private var currentIndexInList: Int = 0
  private var currentStart: Int = 0

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    // Logs but still restarts at the first token, ignoring startOffset, endOffset and
    // initialState.
    if (originalText != buffer) logger.error("Dangerous re-use of lexer!!")
    restore(ListPosition(0))
  }

  override val state: Int
    get() = 0
  override val tokenType: IElementType?
    get() = list.getOrNull(currentIndexInList)?.token
  override val tokenStart: Int
    get() = currentStart
  override val tokenEnd: Int
    get() = currentStart + (list.getOrNull(currentIndexInList)?.size ?: 0)

  override fun advance() {
    // Past the last token advance does nothing, tokenType is null and tokenEnd equals tokenStart.
    if (currentIndexInList in list.indices) {
      currentStart += list[currentIndexInList].size
      currentIndexInList += 1
    }
  }

  override fun getCurrentPosition(): LexerPosition = ListPosition(currentIndexInList)

  override fun restore(position: LexerPosition) {
    // Throws ClassCastException for a position not made by this lexer; with sizes [3, 2, 4], index
    // 2 gives start 5.
    currentIndexInList = (position as ListPosition).index
    // The start offset is the total size of all tokens before the current one.
    currentStart = (0 until currentIndexInList).fold(0) { acc, i -> acc + list[i].size }
  }

  override fun getBufferSequence() = originalText
  override fun getBufferEnd() = originalText.length
}
