/*
 * Checks the built-in attribute table through its two lookups: by syntactic position, where
 * validAttributes gives the descriptions offered there, and by name, through findAttribute and
 * contains. The assertions pin the version, argument kind and presence of particular entries.
 */
package fleet.com.jetbrains.swift.codeinsight.attributes

import fleet.com.intellij.openapi.util.Version
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SwiftBuiltInAttributesTest {
  /**
   * Names only, so a position's result can be compared with a list or searched for one name.
   */
  private fun names(kind: SwiftAttributeKind) = SwiftBuiltInAttributes.validAttributes(kind).map { it.name }

  @Test
  fun `attributes offered for a position`() {
    val struct = SwiftBuiltInAttributes.validAttributes(SwiftAttributeKind.STRUCT_DECL).associateBy { it.name }
    assertEquals(Version(5, 1, 0), struct.getValue("frozen").swiftVersion)
    assertTrue(struct.getValue("_alignment").argument is SwiftAttributeArgumentInt)
    assertTrue("available" in struct)
    // PARAMETER is expected to offer no attributes at all.
    assertEquals(emptyList<String>(), names(SwiftAttributeKind.PARAMETER))
    assertFalse("unchecked" in names(SwiftAttributeKind.OTHER) || "unknown" in names(SwiftAttributeKind.OTHER))
  }

  @Test
  fun `attributes found by name`() {
    assertEquals(Version(5, 5, 0), SwiftBuiltInAttributes.findAttribute("unchecked")?.swiftVersion)
    val available = SwiftBuiltInAttributes.findAttribute("available")?.argument as SwiftAttributeArgumentLiteral
    assertTrue(available.words.containsAll(listOf("iOS", "OSX", "deprecated")))
    // noescape is expected to be absent from both lookups, so findAttribute and contains agree on
    // it.
    assertNull(SwiftBuiltInAttributes.findAttribute("noescape"))
    assertFalse(SwiftBuiltInAttributes.contains("noescape"))
  }
}
