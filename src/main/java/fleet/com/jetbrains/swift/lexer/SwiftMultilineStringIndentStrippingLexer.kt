/*
 * Rewrites the token stream of a delegate lexer so that the leading indentation on lines of a
 * multiline string is reported as whitespace, while the rest of each line stays string content.
 * When a multiline string begins, it scans ahead through a look-ahead cache to find the smallest
 * content column and pushes that column on a stack. Each single-character indent token is then
 * classified against the top of that stack, and the matching end token pops it. Classification
 * happens inside the tokenType getter, so the per-token cache must be cleared on start and
 * advance.
 */
package fleet.com.jetbrains.swift.lexer

import fleet.com.intellij.lexer.DelegateLexer
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.util.containers.Stack
import fleet.com.intellij.util.text.CharArrayUtil
import fleet.com.jetbrains.swift.SwiftParserTypes
import kotlin.math.min

class SwiftMultilineStringIndentStrippingLexer(original: Lexer) :
    DelegateLexer(LookAheadDelegateLexer(original)) {
    private val lookAheadDelegate: LookAheadDelegateLexer
        get() = delegate as LookAheadDelegateLexer

    /**
     * Zero-based column of the current token start, found by subtracting the offset just after the
     * nearest preceding CR or LF; a token at offset 10 after a newline at offset 6 is column 3.
     */
    private val currentColumn: Int
        get() = tokenStart - CharArrayUtil.shiftBackwardUntil(
            getBufferSequence(),
            tokenStart - 1,
            "\n\r"
        ) - 1

    /**
     * Classified type of the current token, kept so the stack push or pop in tokenType runs once
     * per token even when the getter is read repeatedly; null means not yet computed.
     */
    private var cachedTokenType: IElementType? = null

    override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
        super.start(buffer, startOffset, endOffset, initialState)
        cachedTokenType = null
    }

    override fun advance() {
        super.advance()
        cachedTokenType = null
    }

    override val tokenType: IElementType? get() {
        cachedTokenType?.let { return it }
        var tokenType = super.tokenType
        when (tokenType) {
            SwiftParserTypes.IMULTILINE_STRING_BEGIN -> {
                indentColumn.push(findIndentColumn())
            }
            SwiftParserTypes.IMULTILINE_STRING_END -> {
                indentColumn.pop()
            }
            SwiftParserTypes.IMULTILINE_STRING_INDENT -> {
                // Indent tokens are expected to span exactly one character, so each one stands for
                // a single column.
                assert(tokenEnd - tokenStart == 1)
                // An indent character left of the string's indent column, or on the line holding
                // the closing delimiter, is stripped as whitespace; otherwise it is kept as
                // content.
                tokenType = if (isWhiteSpaceColumn()) {
                    TokenType.WHITE_SPACE
                } else {
                    SwiftParserTypes.ISTRING_CONTENT
                }
            }
        }
        cachedTokenType = tokenType
        return tokenType
    }

    private fun isWhiteSpaceColumn(): Boolean {
        return currentColumn < indentColumn.peek() || peekTokenAfterIndent() == SwiftParserTypes.IMULTILINE_STRING_END
    }

    // Returns the first token after the current run of indent tokens, filling the look-ahead cache as needed
    private fun peekTokenAfterIndent(): IElementType? {
        var result: IElementType? = null
        lookAheadDelegate.apply {
            // Index 0 is the current token, so scanning starts at 1; a null cached type ends the
            // scan and leaves the result null.
            var index = 1
            var keepScanning: Boolean
            while (true) {
                if (index < cacheSize) {
                    val tokenType = getCachedType(index)
                    keepScanning = false
                    if (tokenType != null) {
                        keepScanning = tokenType == SwiftParserTypes.IMULTILINE_STRING_INDENT
                        if (!keepScanning) {
                            result = tokenType
                        }
                    }
                } else {
                    // Past the end of the cache, extend it from the underlying lexer and retry the
                    // same index.
                    lookAhead(delegate)
                    continue
                }
                if (!keepScanning) break
                index++
            }
        }
        return result
    }

    // Computes the smallest indent of the lines inside the multiline string that starts at the current token
    private fun findIndentColumn(): Int {
        // Counts nested multiline strings so only lines of the string opened here are measured.
        var level = 1
        var currentIndent = Int.MAX_VALUE
        var result = currentIndent
        lookAheadDelegate.apply {
            var index = 1
            var keepScanning: Boolean
            while (true) {
                if (index < cacheSize) {
                    val tokenType = getCachedType(index)
                    keepScanning = false
                    if (tokenType != null) {
                        val start = getCachedOffset(index - 1)
                        val end = getCachedOffset(index)
                        // Column just after this token, found by adding its length to the column
                        // where it starts.
                        val nextIndent = currentIndent + (end - start)
                        when (tokenType) {
                            SwiftParserTypes.IMULTILINE_STRING_INDENT -> {
                                currentIndent = nextIndent
                                keepScanning = true
                            }
                            TokenType.WHITE_SPACE -> {
                                // A newline restarts the count: for whitespace "\n    " the last
                                // newline is at 0, so the indent becomes 5 - 0 - 1 = 4.
                                val lastNewline =
                                    this@SwiftMultilineStringIndentStrippingLexer.getBufferSequence().subSequence(start, end).lastIndexOf('\n')
                                currentIndent = if (lastNewline == -1) {
                                    nextIndent
                                } else {
                                    end - start - lastNewline - 1
                                }
                                keepScanning = true
                            }
                            SwiftParserTypes.IMULTILINE_STRING_BEGIN -> {
                                level++
                                currentIndent = nextIndent
                                keepScanning = true
                            }
                            SwiftParserTypes.IMULTILINE_STRING_END -> {
                                // This string's closing delimiter is a candidate like any line
                                // start and ends the scan.
                                if (level == 1) {
                                    result = min(result, currentIndent)
                                } else {
                                    level--
                                    currentIndent = nextIndent
                                    keepScanning = true
                                }
                            }
                            else -> {
                                // Any other token at the outer level is where content begins, so
                                // its start column is a candidate for the minimum.
                                if (level == 1) {
                                    result = min(result, currentIndent)
                                }
                                currentIndent = nextIndent
                                keepScanning = true
                            }
                        }
                    }
                } else {
                    lookAhead(delegate)
                    continue
                }
                if (!keepScanning) break
                index++
            }
        }

        // With no candidate found, the column of the opening token is used.
        return if (result == Int.MAX_VALUE) {
            currentColumn
        } else {
            result
        }
    }

    /**
     * One entry per open multiline string, innermost on top; indent tokens read the top, so they
     * rely on their begin token having been classified first.
     */
    private val indentColumn = Stack<Int>()

}
