package fleet.com.jetbrains.swift.codeinsight.attributes

import fleet.com.intellij.openapi.util.Version

/**
 * An attribute that Swift knows: its [name] without "@", the [argument] it takes (null for none),
 * and the [swiftVersion] it exists from (null for every version).
 */
class SwiftAttributeDescription(
  val name: String,
  val argument: SwiftAttributeArgument? = null,
  val swiftVersion: Version? = null,
)
