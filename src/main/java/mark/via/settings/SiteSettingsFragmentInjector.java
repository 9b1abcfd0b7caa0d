/*
 * Lets the injector set the store field on SiteSettingsFragment from outside the class.
 */
package mark.via.settings;

import mark.via.data.store.SiteSettingsStore;

public final class SiteSettingsFragmentInjector {
    public static void setStore(SiteSettingsFragment fragment, SiteSettingsStore store) {
        fragment.store = store;
    }
}
