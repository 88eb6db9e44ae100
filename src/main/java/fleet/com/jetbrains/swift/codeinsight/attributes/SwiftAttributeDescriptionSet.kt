package fleet.com.jetbrains.swift.codeinsight.attributes

class SwiftAttributeDescriptionSet(vararg descriptions: SwiftAttributeDescription) {
  /** Name to description, in the order given; a later description of a name replaces an earlier one. */
  val attributes: Map<String, SwiftAttributeDescription> = descriptions.associateBy { it.name }

  /** A set holding the descriptions of both. */
  operator fun plus(other: SwiftAttributeDescriptionSet) =
    SwiftAttributeDescriptionSet(*(attributes.values + other.attributes.values).toTypedArray())

  operator fun get(name: String): SwiftAttributeDescription? = attributes[name]

  fun contains(name: String): Boolean = name in attributes
}
