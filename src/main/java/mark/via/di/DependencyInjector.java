/*
 * Builds nothing itself: builder, application and build return one instance holding the
 * BrowserApp. Each inject overload then passes the app's AdFilter or SiteSettingsStore to a screen
 * through a setter class in that screen's package. application must be called before any inject,
 * or app is null when inject reads it.
 */
package mark.via.di;

import mark.via.BrowserApp;
import mark.via.hosts.HostListFragment;
import mark.via.hosts.HostListFragmentInjector;
import mark.via.settings.DomainListFragment;
import mark.via.settings.DomainListFragmentInjector;
import mark.via.settings.FieldInjector;
import mark.via.settings.GeneralSettingsFragment;
import mark.via.settings.SiteSettingsFragment;
import mark.via.settings.SiteSettingsFragmentInjector;
import mark.via.settings.SyncFragment;
import mark.via.settings.SyncFragmentBinder;

/**
 * Hands the app's shared objects to the screens that ask for them.
 */
public class DependencyInjector {

    private BrowserApp app;

    public static DependencyInjector builder() {
        return new DependencyInjector();
    }

    public DependencyInjector application(BrowserApp app) {
        this.app = app;
        return this;
    }

    /**
     * Returns the same object; there is no separate built instance.
     */
    public DependencyInjector build() {
        return this;
    }

    public void inject(HostListFragment fragment) {
        HostListFragmentInjector.injectStore(fragment, app.getAdFilter());
    }

    public void inject(GeneralSettingsFragment fragment) {
        FieldInjector.setController(fragment, app.getAdFilter());
    }

    public void inject(DomainListFragment fragment) {
        DomainListFragmentInjector.setStore(fragment, app.getSiteSettingsStore());
    }

    public void inject(SiteSettingsFragment fragment) {
        SiteSettingsFragmentInjector.setStore(fragment, app.getSiteSettingsStore());
    }

    public void inject(SyncFragment fragment) {
        SyncFragmentBinder.setHelper(fragment, app.getAdFilter());
    }

}
