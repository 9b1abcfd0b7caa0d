/*
 * Static helper that assigns the given AdFilter to a GeneralSettingsFragment's controller field.
 */
package mark.via.settings;

import app.adblock.AdFilter;

public final class FieldInjector {
  public static void setController(GeneralSettingsFragment fragment, AdFilter controller) {
    fragment.controller = controller;
  }
}
