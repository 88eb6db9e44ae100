// Stands in for the platform's Version and NlsSafe.
package fleet.com.intellij.openapi.util

data class Version(val major: Int, val minor: Int, val bugfix: Int)

/** Marks a string that needs no translation. */
annotation class NlsSafe
