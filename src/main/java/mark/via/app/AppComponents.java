/*
 * Static access to objects held by the one BrowserApp instance: the preferences, the bookmark
 * store and the site settings store, plus a view-model factory tied to that application. Every
 * call goes through BrowserApp.getInstance(), so none of them can run before the application
 * object exists.
 */
package mark.via.app;

import androidx.lifecycle.ViewModelProvider;

import mark.via.BrowserApp;
import mark.via.config.AppPreferences;
import mark.via.data.store.BookmarkStore;
import mark.via.data.store.SiteSettingsStore;

/**
 * The app's shared objects, made once by BrowserApp.
 */
public class AppComponents {

    public static AppPreferences getPreferences() {
        return BrowserApp.getInstance().getPreferences();
    }

    public static BookmarkStore getBookmarks() {
        return BrowserApp.getInstance().getBookmarks();
    }

    /**
     * Makes the app's view models.
     */
    public static ViewModelProvider.Factory factory() {
        // Each call builds a new factory, but all of them share the same application.
        return new ViewModelProvider.AndroidViewModelFactory(BrowserApp.getInstance());
    }

    public static SiteSettingsStore getSiteSettingsStore() {
        return BrowserApp.getInstance().getSiteSettingsStore();
    }

}
