// Stands in for the platform's TokenType and PsiElement.
package fleet.com.intellij.psi

import fleet.com.intellij.lang.ASTNode
import fleet.com.intellij.psi.tree.IElementType

object TokenType {
  @JvmField val WHITE_SPACE = IElementType("WHITE_SPACE")
  @JvmField val BAD_CHARACTER = IElementType("BAD_CHARACTER")
}

/** An element of the caller's syntax tree. */
interface PsiElement {
  val node: ASTNode?
  val parent: PsiElement?
}
