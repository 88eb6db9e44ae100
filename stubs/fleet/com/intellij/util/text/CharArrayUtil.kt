// Stands in for the platform's CharArrayUtil.
package fleet.com.intellij.util.text

object CharArrayUtil {
  /** The offset of the nearest character at or before [offset] that is one of [chars], or -1. */
  @JvmStatic
  fun shiftBackwardUntil(buffer: CharSequence, offset: Int, chars: String): Int {
    var i = offset
    while (i >= 0 && chars.indexOf(buffer[i]) < 0) i--
    return i
  }
}
