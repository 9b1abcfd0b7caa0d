/*
 * Assigns an AdFilter directly to a HostListFragment's package-private store field.
 */
package mark.via.hosts;

import app.adblock.AdFilter;

public final class HostListFragmentInjector {

  public static void injectStore(HostListFragment target,
                                 AdFilter store) {
    target.store = store;
  }
}
