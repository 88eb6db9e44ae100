/*
 * Decides whether a slash starts a Swift bare-slash regex literal and how far it reaches, then
 * splits the regex body into a deque of sized tokens. The length scanner gives a body length or
 * -1, and the range finder turns that into an offset range. Multiline bodies get a common indent
 * depth, and the splitter marks the indent as whitespace and the rest of each line as content. All
 * functions are pure and keep no state.
 */
package fleet.com.jetbrains.swift.utils

import fleet.com.intellij.psi.TokenType
import fleet.com.jetbrains.swift.SwiftParserTypes
import fleet.com.jetbrains.swift.lexer._SwiftLexer.TokenBufferItem
import java.util.ArrayDeque
import java.util.Deque
import kotlin.math.min

/**
 * Returns the body range between the slashes, e.g. "/ab/" at offset 0 gives length 2 and range
 * 1..2; null when the range has no slash or the scan rejects it.
 */
fun findRangeOfBareSlashRegexOrNullIfItIsNotRegex(sourceText: CharSequence, operatorRange: IntRange): IntRange? {
  val potentialRegexStart = operatorRange.firstOrNull { index -> sourceText[index] == '/' }

  return potentialRegexStart?.let {
    val regexLength = findLengthOfBareSlashRegexOrMinusOneIfItIsNotRegex(sourceText, potentialRegexStart)
    if (regexLength == -1) return null
    IntRange(potentialRegexStart + 1, potentialRegexStart + regexLength)
  }
}

/**
 * An empty body gives no tokens, and a body without a newline gives one REGEX_CONTENT token of its
 * full length.
 */
fun tokenizeRegexContent(regexContent: CharSequence): Deque<TokenBufferItem> {
  return when {
    regexContent.isEmpty() -> ArrayDeque()
    regexContent.contains('\n').not() -> tokenizeSingleLineRegexContentOfSize(regexContent.length)
    else -> tokenizeMultiline(regexContent)
  }
}

private fun tokenizeSingleLineRegexContentOfSize(size: Int) =
  ArrayDeque(listOf(
    TokenBufferItem(SwiftParserTypes.REGEX_CONTENT,
                                 size)))

private fun tokenizeMultiline(regexContent: CharSequence): ArrayDeque<TokenBufferItem> {
  val indent = regexContent.determineIndentDepthOf()
  // The line before the closing delimiter becomes whitespace only when a content line, not that
  // line, set the indent.
  val lineBeforeClosingDelimiterMustBeLexedAsWhiteSpace = indent.isFromEarlyContent && regexContent.lastLine().all { it.isWhitespace() }
  val deque = regexContent.tokenizeMultilineWhereTrailingWhiteSpaceMightBeContent(indent.depth)
  return when {
    lineBeforeClosingDelimiterMustBeLexedAsWhiteSpace -> deque.apply { changeLastTokenToWhiteSpace() }
    else -> deque
  }
}

private fun ArrayDeque<TokenBufferItem>.changeLastTokenToWhiteSpace() {
  this.addLast(TokenBufferItem(
                           TokenType.WHITE_SPACE,
                           this.removeLast().size))
}

/**
 * Boundaries run 0, contentStart, lineEnd, … , length, so even-indexed gaps are whitespace and odd
 * ones content; zero-size gaps are dropped but still count, which keeps the parity. For "\n  ab\n
 * " with depth 2 the boundaries are 0,3,5,8, giving WS 3, content "ab" 2, WS 3.
 */
private fun CharSequence.tokenizeMultilineWhereTrailingWhiteSpaceMightBeContent(indentDepth: Int): ArrayDeque<TokenBufferItem> {
  val sizes = findIndexesWhereWhiteSpaceAndContentSplit(indentDepth).surroundedBy(0, this.length)
    .zipWithNext { previousOffset, nextOffset -> nextOffset - previousOffset }
  return sizes
    .foldIndexed(ArrayDeque()) { index, acc: ArrayDeque<TokenBufferItem>, sizeOfToken ->
      if (sizeOfToken > 0) {
        acc.add(TokenBufferItem(
                          when {
                            index % 2 == 0 -> TokenType.WHITE_SPACE
                            else -> SwiftParserTypes.REGEX_CONTENT
                          },
                          sizeOfToken))
      }
      acc
    }
}

/**
 * The depth is the smallest indent among lines with content, starting from the last line's length,
 * e.g. "\n ab\n  " gives depth 1 from content.
 */
private fun CharSequence.determineIndentDepthOf(): IndentInfo =
  this.lineSequence()
    .fold(IndentInfo(depth = this.lastLine().length, isFromEarlyContent = false)) { currentIndent, str ->
      val indentOfThisLineDueToContent = str.indexOfFirst { it.isWhitespace().not() }
      when {
        indentOfThisLineDueToContent != -1 && currentIndent.depth > indentOfThisLineDueToContent ->
          IndentInfo(indentOfThisLineDueToContent, isFromEarlyContent = true)
        else -> currentIndent
      }
    }

/**
 * Emits nothing for lines no longer than the indent, so those lines merge into the surrounding
 * whitespace.
 */
private fun CharSequence.findIndexesWhereWhiteSpaceAndContentSplit(indentDepth: Int): Sequence<Int> {
  return this
    .indices
    .asSequence()
    .filter { index -> this[index] == '\n' }
    .surroundedBy(-1, this.length)
    .zipWithNext { newLineOffset, lineEndOffset ->
      val lineStartOffset = newLineOffset + 1
      val expectedIndentIndex = lineStartOffset + indentDepth
      val indexOfContentBeforeIndent = (lineStartOffset until min(lineEndOffset, expectedIndentIndex))
        .firstOrNull { this[it].isWhitespace().not() }
      when {
        // Content that begins inside the indent splits at its first non-whitespace character.
        indexOfContentBeforeIndent != null -> listOf(indexOfContentBeforeIndent, lineEndOffset)
        lineEndOffset > expectedIndentIndex -> listOf(expectedIndentIndex,
                                                      lineEndOffset)
        else -> emptyList()
      }
    }
    .flatten()
}

/**
 * Returns the body length, excluding both slashes, or -1 when this is no regex.
 */
fun findLengthOfBareSlashRegexOrMinusOneIfItIsNotRegex(sourceText: CharSequence,
                                                       offset: Int): Int {
  val end = sourceText.length
  if (sourceText.containsIllegalRegexStartAt(offset)) return -1
  var parenthesesDepth = 0
  var customCharacterClassDepth = 0
  var i = offset + 1
  while (i < end) {
    when (sourceText[i]) {
      '\\' -> {
        // Skips the escaped character, so an escaped '/', '(' or '[' changes no state.
        i++
        if (i < end && sourceText[i] == '\n') return -1
      }
      '(' -> if (customCharacterClassDepth == 0) ++parenthesesDepth
      ')' -> if (customCharacterClassDepth == 0 && --parenthesesDepth < 0) return -1
      '[' -> ++customCharacterClassDepth
      ']' -> if (customCharacterClassDepth != 0) --customCharacterClassDepth
      '/' -> return when {
        // Whitespace right before the closing slash rejects the literal unless that whitespace is
        // escaped.
        sourceText.hasUnescapedWhitespaceAt(i - 1) -> -1
        i + 1 >= end -> i - offset - 1
        // A closing slash followed by '/' or '*' would read as a comment start, so it is rejected.
        sourceText[i + 1] == '/' || sourceText[i + 1] == '*' -> {
          -1 //this is visually a comment
        }
        else -> {
          //not visually comment
          i - offset - 1
        }
      }
      '\n' -> return -1
    }
    i++
  }
  return -1
}

private data class IndentInfo(val depth: Int, val isFromEarlyContent: Boolean)

private fun <E> Sequence<E>.surroundedBy(prefix: E, suffix: E): Sequence<E> = sequenceOf(prefix) + this + suffix
private fun CharSequence.lastLine(): CharSequence = this.takeLastWhile { it != '\n' }
private fun CharSequence.containsIllegalRegexStartAt(offset: Int): Boolean {
  // At least "/x/" is needed, i.e. offset + 3 characters.
  if (this.length < offset + 3) return true // too short
  val firstCharInContent = this[offset + 1]
  return firstCharInContent.isWhitespace()
    || firstCharInContent == '/'
    || firstCharInContent == '*'
}

private fun CharSequence.hasUnescapedWhitespaceAt(i: Int) =
  this[i].isWhitespace() && !this.isEscapedAt(i - 1)

/**
 * A backslash counts as escaping only when it is not itself escaped, checked backwards
 * recursively.
 */
private fun CharSequence.isEscapedAt(i: Int): Boolean {
  return i > 0
    && this[i] == '\\'
    && !this.isEscapedAt(i - 1)
}
