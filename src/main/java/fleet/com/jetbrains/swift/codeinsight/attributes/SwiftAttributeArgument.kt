package fleet.com.jetbrains.swift.codeinsight.attributes

/** What an attribute takes in its parentheses. */
sealed interface SwiftAttributeArgument

/** Any arguments; [optional] where the parentheses may be left out. */
class SwiftAttributeArgumentAny(val optional: Boolean) : SwiftAttributeArgument

/** One string. */
class SwiftAttributeArgumentString : SwiftAttributeArgument

/** One integer. */
class SwiftAttributeArgumentInt : SwiftAttributeArgument

/** One of fixed [words]. */
class SwiftAttributeArgumentLiteral(val optional: Boolean, words: Collection<String>) : SwiftAttributeArgument {
  val words: Set<String> = words.toSet()

  constructor(optional: Boolean, vararg words: String) : this(optional, words.asList())
}
