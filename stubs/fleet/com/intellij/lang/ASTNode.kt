// Stands in for the platform's ASTNode.
package fleet.com.intellij.lang

import fleet.com.intellij.psi.tree.IElementType

interface ASTNode {
  val elementType: IElementType
}
