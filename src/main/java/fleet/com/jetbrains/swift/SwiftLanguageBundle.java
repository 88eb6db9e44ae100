/*
 * Resolves Swift message keys against one resource bundle, loaded once at class initialization,
 * and leaves formatting with parameters to BundleHelper.
 */
package fleet.com.jetbrains.swift;

import fleet.com.intellij.util.BundleHelper;

import java.util.ResourceBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class SwiftLanguageBundle {

  @NonNls public static final String BUNDLE = "messages.SwiftLanguageBundle";
  /**
   * A missing bundle makes getBundle throw, so class initialization fails.
   */
  private static final ResourceBundle INSTANCE = ResourceBundle.getBundle(BUNDLE);

  private SwiftLanguageBundle() {}

  @NotNull
  @Nls
  public static String message(@NotNull String key, Object @NotNull ... params) {
    return BundleHelper.message(INSTANCE, key, params);
  }
}
