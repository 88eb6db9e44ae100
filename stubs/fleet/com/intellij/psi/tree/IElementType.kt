// Stands in for the platform's IElementType and TokenSet.
package fleet.com.intellij.psi.tree

/** The type of a token or of a node; toString shows its debug name. */
open class IElementType(private val debugName: String) {
  override fun toString() = debugName
}

class TokenSet private constructor(private val types: Set<IElementType>) {
  operator fun contains(type: IElementType?) = type in types

  companion object {
    @JvmStatic
    fun create(vararg types: IElementType) = TokenSet(types.toSet())
  }
}
