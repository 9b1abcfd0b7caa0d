package mark.via;

import android.app.Application;

import mark.via.base.LogArchive;
import mark.via.config.AppPreferences;
import mark.via.config.GlobalConfig;
import mark.via.data.store.BookmarkStore;
import mark.via.data.store.SiteSettingsStore;
import timber.log.Timber;

/**
 * The application: makes the shared objects once and reads the settings into GlobalConfig.
 */
public class BrowserApp extends Application {

    private static BrowserApp instance;

    private AppPreferences preferences;

    private BookmarkStore bookmarks;

    private SiteSettingsStore siteSettingsStore;

    public static BrowserApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Timber.uprootAll();
        Timber.plant(new Timber.DebugTree());
        preferences = AppPreferences.getInstance(this);
        bookmarks = new BookmarkStore(this);
        siteSettingsStore = new SiteSettingsStore(this, bookmarks);
        try {
            GlobalConfig.configure(this);
        } catch (RuntimeException e) {
            // Reading WebView's default user agent fails without WebView; the Shell shows why.
            Timber.e(e);
        }
        applyLogging();
    }

    /**
     * Keeps log files while logging is on.
     */
    public void applyLogging() {
        LogArchive archive = null;
        for (Timber.Tree tree : Timber.forest()) {
            if (tree instanceof LogArchive) {
                archive = (LogArchive) tree;
            }
        }
        if (GlobalConfig.clearOnExit && archive == null) {
            Timber.plant(new LogArchive(this));
        } else if (!GlobalConfig.clearOnExit && archive != null) {
            Timber.uproot(archive);
        }
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    public BookmarkStore getBookmarks() {
        return bookmarks;
    }

    public SiteSettingsStore getSiteSettingsStore() {
        return siteSettingsStore;
    }

}
