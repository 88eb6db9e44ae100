// Stands in for the platform's BundleHelper.
package fleet.com.intellij.util

import java.text.MessageFormat
import java.util.ResourceBundle

object BundleHelper {
  /** The bundle's text for [key], formatted with [params]; throws MissingResourceException for an unknown key. */
  @JvmStatic
  fun message(bundle: ResourceBundle, key: String, vararg params: Any?): String {
    val text = bundle.getString(key)
    return if (params.isEmpty()) text else MessageFormat.format(text, *params)
  }
}
