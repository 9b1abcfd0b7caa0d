/*
 * Creates the process-wide objects once and exposes them through getInstance: the preferences, the
 * bookmark store, the site settings store (which is given the bookmark store) and the ad filter.
 * On first run, onCreate also copies the bundled preset list into the app's files. It then builds
 * the ad filter from the saved rule source, fills GlobalConfig, and plants or removes the log
 * archive tree. Shell calls applyLogging again whenever GlobalConfig is rebuilt.
 */
package mark.via;

import android.app.Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import app.adblock.AdFilter;
import app.adblock.rule.Rule;
import app.adblock.rule.store.context.ContextRuleSource;

import mark.via.base.LogArchive;
import mark.via.common.util.FileUtils;
import mark.via.common.util.Settings;
import mark.via.config.AppPreferences;
import mark.via.config.GlobalConfig;
import mark.via.data.store.BookmarkStore;
import mark.via.data.store.SiteSettingsStore;
import timber.log.Timber;

/**
 * The application: makes the shared objects once and reads the settings into GlobalConfig.
 */
public class BrowserApp extends Application {

    /**
     * Set at the start of onCreate, so getInstance returns null before the application has been
     * created.
     */
    private static BrowserApp instance;

    private AppPreferences preferences;

    private BookmarkStore bookmarks;

    private SiteSettingsStore siteSettingsStore;

    private AdFilter adFilter;

    public static BrowserApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Removes any trees already planted before adding one debug tree, so each log is printed
        // only once.
        Timber.uprootAll();
        Timber.plant(new Timber.DebugTree());
        preferences = AppPreferences.getInstance(this);
        bookmarks = new BookmarkStore(this);
        // Made after the bookmark store, because it takes that store.
        siteSettingsStore = new SiteSettingsStore(this, bookmarks);
        copyPresets();
        ContextRuleSource saved = new ContextRuleSource(this);
        // The filter starts from the saved subscription text, the custom rules and the saved on or
        // off state.
        adFilter = AdFilter.create(this, saved.getSubscriptionText(), saved.getCustomRules(), saved.isEnabled());
        try {
            GlobalConfig.configure(this);
        } catch (RuntimeException e) {
            // Reading WebView's default user agent fails without WebView; the Shell shows why.
            Timber.e(e);
        }
        // Runs after configure, so it reads the loggingEnabled value that configure has just set.
        applyLogging();
    }

    /**
     * Keeps log files while logging is on.
     */
    public void applyLogging() {
        // Finds a LogArchive that is already planted, so repeated calls never plant a second one.
        LogArchive archive = null;
        for (Timber.Tree tree : Timber.forest()) {
            if (tree instanceof LogArchive) {
                archive = (LogArchive) tree;
            }
        }
        // Only the two mismatched cases act: logging on with no archive plants one, and logging
        // off with an archive uproots it; the matching states leave the forest as it is.
        if (GlobalConfig.loggingEnabled && archive == null) {
            Timber.plant(new LogArchive(this));
        } else if (!GlobalConfig.loggingEnabled && archive != null) {
            Timber.uproot(archive);
        }
    }

    /**
     * The lists that the ad-block page offers come with the app, each naming the file its
     * download goes to. A copy in the app's files, with those files' paths, is what the page reads,
     * so that the lists' addresses can be set like any other setting.
     */
    private void copyPresets() {
        File presets = new File(FileUtils.getDir(this), Settings.getRulesName(this));
        // An existing copy is never overwritten, so later edits to it survive restarts.
        if (presets.exists()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("presets.txt")))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Lines that Rule.parse rejects come back as null and are left out of the copy.
                Rule rule = Rule.parse(line);
                if (rule != null) {
                    // The file name from the preset is replaced by FileUtils.getFile's result for
                    // it, so the copy points into the app's own files.
                    rule.setFile(FileUtils.getFile(this, rule.getFile()));
                    text.append(rule.serialize()).append('\n');
                }
            }
            // The copy is written only after every line has been read. A read error skips the
            // write, so the file still does not exist and the next start tries again.
            FileUtils.writeText(presets, text.toString());
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    public AdFilter getAdFilter() {
        return adFilter;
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
