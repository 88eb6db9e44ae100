package fleet.com.jetbrains.swift.lexer

import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.swift.SwiftParserTypes.*

object SwiftTokenTypes {
  /** Swift's reserved keywords; words reserved only in some contexts lex as IDENTIFIER. */
  @JvmField
  val KEYWORDS: TokenSet = TokenSet.create(
    ASSOCIATEDTYPE, CLASS, DEINIT, ENUM, EXTENSION, FILEPRIVATE, FUNC, IMPORT, INIT, INOUT,
    INTERNAL, LET, OPERATOR_KEYWORD, PRIVATE, PRECEDENCEGROUP, PROTOCOL, PUBLIC, RETHROWS, STATIC,
    STRUCT, SUBSCRIPT, TYPEALIAS, VAR, BREAK, CASE, CATCH, CONTINUE, DEFAULT, DEFER, DO, ELSE,
    FALLTHROUGH, FOR, GUARD, IF, IN, REPEAT, RETURN, THROW, SWITCH, WHERE, WHILE, ANY, AS, AWAIT,
    FALSE, IS, NIL, INSTANCE_SELF, SELF_TYPE, SUPER, THROWS, TRUE, TRY, WILDCARD,
  )
}
