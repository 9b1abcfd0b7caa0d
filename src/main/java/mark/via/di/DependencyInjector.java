package mark.via.di;

import mark.via.BrowserApp;
import mark.via.hosts.HostListFragment;
import mark.via.hosts.HostListFragmentInjector;
import mark.via.settings.FieldInjector;
import mark.via.settings.GeneralSettingsFragment;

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

    public DependencyInjector build() {
        return this;
    }

    public void inject(HostListFragment fragment) {
        HostListFragmentInjector.injectStore(fragment, app.getAdFilter());
    }

    public void inject(GeneralSettingsFragment fragment) {
        FieldInjector.setController(fragment, app.getAdFilter());
    }

}
