/*
 * Checks isKeywordUsedAsIdentifier in both forms, on a token type with its parent's type and on a
 * PsiElement, and checks the message lookup of SwiftLanguageBundle. The element helper builds a
 * bare PsiElement whose node reports the given type and whose parent is given, which is all the
 * element form reads here.
 */
package fleet.com.jetbrains.swift.parser

import fleet.com.intellij.lang.ASTNode
import fleet.com.intellij.psi.PsiElement
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.swift.SwiftLanguageBundle
import fleet.com.jetbrains.swift.SwiftParserTypes.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.MissingResourceException

class SwiftParserUtilTest {
  private fun element(type: IElementType, parent: PsiElement?) = object : PsiElement {
    override val node = object : ASTNode {
      override val elementType = type
    }
    override val parent = parent
  }

  @Test
  fun `keywords used as identifiers`() {
    assertTrue(isKeywordUsedAsIdentifier(CLASS, ARGUMENT_LABEL))
    assertFalse(isKeywordUsedAsIdentifier(INIT, REFERENCE_EXPRESSION))
    assertTrue(isKeywordUsedAsIdentifier(DEFAULT, REFERENCE_EXPRESSION))
    assertFalse(isKeywordUsedAsIdentifier(IDENTIFIER, ARGUMENT_LABEL))
    // A null or unrelated parent type gives false even for a keyword.
    assertFalse(isKeywordUsedAsIdentifier(CLASS, null))
    assertFalse(isKeywordUsedAsIdentifier(CLASS, LPAR))

    assertTrue(isKeywordUsedAsIdentifier(element(CLASS, element(ARGUMENT_LABEL, null))))
    assertFalse(isKeywordUsedAsIdentifier(element(INIT, element(IMPLICIT_MEMBER_EXPRESSION, null))))
    // An element with no parent is expected to give false.
    assertFalse(isKeywordUsedAsIdentifier(element(CLASS, null)))
  }

  @Test
  fun `bundle messages`() {
    assertEquals("Swift", SwiftLanguageBundle.message("language.name"))
    // An unknown key throws rather than yielding a fallback text.
    assertThrows<MissingResourceException> { SwiftLanguageBundle.message("no.such.key") }
  }
}
