/*
 * Decides whether a keyword token stands in an identifier position, judged by the element type of
 * its parent node.
 */
package fleet.com.jetbrains.swift.parser

import fleet.com.intellij.psi.PsiElement
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.swift.SwiftParserTypes
import fleet.com.jetbrains.swift.lexer.SwiftTokenTypes

/**
 * Non-keywords and a null parent give false; inside reference and implicit member expressions
 * every keyword counts as an identifier except init, self and super.
 */
fun isKeywordUsedAsIdentifier(type: IElementType?, parentType:IElementType?): Boolean {
    if (!SwiftTokenTypes.KEYWORDS.contains(type) || parentType == null) {
        return false
    }
    return when (parentType) {
        SwiftParserTypes.IDENTIFIER_PATTERN, SwiftParserTypes.TUPLE_TYPE_ITEM, SwiftParserTypes.ARGUMENT_NAME,
        SwiftParserTypes.ARGUMENT_LABEL, SwiftParserTypes.ATTRIBUTE_ARGUMENT_VALUE -> {
            true
        }
        SwiftParserTypes.REFERENCE_EXPRESSION, SwiftParserTypes.IMPLICIT_MEMBER_EXPRESSION -> {
            listOf(SwiftParserTypes.INIT, SwiftParserTypes.INSTANCE_SELF, SwiftParserTypes.SUPER).contains(type).not()
        }
        else -> {
            false
        }
    }
}

/**
 * Reads both element types from the PSI tree, so an element with no parent node gives false.
 */
fun isKeywordUsedAsIdentifier(element: PsiElement): Boolean {
    val type = element.node?.elementType
    val parentType = element.parent?.node?.elementType
    return isKeywordUsedAsIdentifier(type, parentType)
}
