package fleet.com.jetbrains.swift.codeinsight.availability

/** The platforms that Swift's @available names. */
object SwiftAvailabilityPlatforms {
  private val PLATFORMS = listOf("iOS", "macOS", "macCatalyst", "watchOS", "tvOS", "visionOS")
  private val LEGACY_NAMES = listOf("OSX", "OSXApplicationExtension")

  /** Each platform, also with "ApplicationExtension", and the legacy names. */
  @JvmStatic
  fun getAllWithLegacyNames(): Set<String> =
    (PLATFORMS.flatMap { listOf(it, it + "ApplicationExtension") } + LEGACY_NAMES).toSet()
}
