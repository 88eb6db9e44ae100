package fleet.com.jetbrains.swift.lexer

import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.psi.tree.IElementType

/** Walks tokens from the last to the first. */
interface BackwardsTokenIterator {
  /** The index of the next token to visit, and the offset where the token last visited begins. */
  data class State(val i: Int, val textOffset: Int)

  operator fun hasNext(): Boolean
  fun moveToNextToken(): IElementType
  val currentText: String
  fun previousState(): State
  fun currentState(): State
  fun movedTo(state: State): BackwardsTokenIterator
  /** A lexer over the tokens not visited yet. */
  fun createLexerFromRemainingTokens(): Lexer
  fun withTokensFrom(lexer: Lexer): BackwardsTokenIterator
}
