package fleet.com.jetbrains.swift.lexer

import fleet.com.intellij.lexer.DelegateLexer
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.psi.tree.IElementType

/**
 * Keeps a cache of the tokens ahead of the current one. Entry 0 is the current token; each entry
 * holds its type (null at the end of input), its end offset and the state it began in.
 */
class LookAheadDelegateLexer(lexer: Lexer) : DelegateLexer(lexer) {
  private class Entry(val type: IElementType?, val end: Int, val state: Int)

  private val cache = ArrayList<Entry>()
  private var start = 0

  val cacheSize: Int
    get() = cache.size

  fun getCachedType(i: Int): IElementType? = cache[i].type

  fun getCachedOffset(i: Int): Int = cache[i].end

  /** Appends the lexer's current token to the cache and advances the lexer. */
  fun lookAhead(lexer: Lexer) {
    cache.add(Entry(lexer.tokenType, lexer.tokenEnd, lexer.state))
    lexer.advance()
  }

  override val state get() = cache[0].state
  override val tokenType get() = cache[0].type
  override val tokenStart get() = start
  override val tokenEnd get() = cache[0].end

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    super.start(buffer, startOffset, endOffset, initialState)
    cache.clear()
    start = delegate.tokenStart
    lookAhead(delegate)
  }

  /** Moves to the next entry, reading the delegate once the cache is used up. */
  override fun advance() {
    start = cache.removeAt(0).end
    if (cache.isEmpty()) lookAhead(delegate)
  }
}
