/*
 * Assigns SyncFragment's package-private syncHelper field directly, bypassing injection.
 */
package mark.via.settings;

import app.adblock.AdFilter;

public final class SyncFragmentBinder {

    public static void setHelper(SyncFragment instance, AdFilter helper) {
        instance.syncHelper = helper;
    }

}
