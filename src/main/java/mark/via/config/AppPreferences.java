/*
 * Stores the app's settings in a private SharedPreferences file named "settings", reached through
 * one shared instance. Each getter reads its key with a default; each setter goes through put,
 * which picks the editor method by type and writes with apply. The page settings are kept under
 * keys starting with "content." and move as a whole in a ContentSettings object. The sync URLs are
 * built from a per-server base address.
 */
package mark.via.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.andriod.weici.senior.spad.R;

import mark.via.BrowserApp;

import java.util.Map;

/**
 * The app's settings, one stored value each, in one SharedPreferences file.
 */
public class AppPreferences {

    /**
     * Keeps the page-setting keys apart from the others in the same file, so cookies is stored as
     * "content.cookies".
     */
    private static final String CONTENT = "content.";

    /**
     * Shared by getDefault and getInstance and replaced only under getInstance's lock.
     */
    private static AppPreferences instance;

    private final Context context;

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        // The application context is kept, so the instance never holds on to an activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static AppPreferences getDefault() {
        return getInstance(BrowserApp.getInstance());
    }

    public static synchronized AppPreferences getInstance(Context context) {
        // A new instance is made only on first use or when a different application context is
        // passed; both read the same file.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * value must be a Boolean, an Integer or a String. Any other type fails the String cast, and a
     * null goes to putString, which removes the key.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public ContentSettings getContentSettings() {
        ContentSettings settings = new ContentSettings();
        // Only prefixed keys are copied, with the prefix stripped, so "content.zoom" becomes
        // "zoom". Keys never saved stay absent, and the ContentSettings getters fall back to their
        // defaults.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(CONTENT)) {
                settings.values.put(entry.getKey().substring(CONTENT.length()), entry.getValue());
            }
        }
        return settings;
    }

    public void saveContentSettings(ContentSettings settings) {
        SharedPreferences.Editor editor = prefs.edit();
        // Integers are stored as ints and every other value is cast to Boolean, so only those two
        // types may be put in a ContentSettings.
        for (Map.Entry<String, Object> entry : settings.values.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                editor.putInt(CONTENT + entry.getKey(), (Integer) entry.getValue());
            } else {
                editor.putBoolean(CONTENT + entry.getKey(), (Boolean) entry.getValue());
            }
        }
        editor.apply();
    }

    public String getHomeUrl() {
        // Falls back to the home_url string resource until a home URL is stored.
        return prefs.getString("home_url", context.getString(R.string.home_url));
    }

    /**
     * 1 to 5, from the largest text to the smallest; 3 is 100 %.
     */
    public int getTextZoomIndex() {
        return prefs.getInt("text_zoom", 3);
    }

    public int getUserAgentMode() {
        // Defaults to 1, which UserAgentBuilder treats as the WebView's own agent.
        return prefs.getInt("ua_mode", 1);
    }

    public void setUserAgentMode(int mode) {
        put("ua_mode", mode);
    }

    public String getUserAgentString(String def) {
        // def is returned until a custom agent has been stored.
        return prefs.getString("ua_string", def);
    }

    public void setUserAgentString(String agent) {
        put("ua_string", agent);
    }

    public boolean getRestoreTabs() {
        return prefs.getBoolean("restore_tabs", true);
    }

    /**
     * Whether the app keeps log files; read into GlobalConfig.loggingEnabled.
     */
    public boolean isLogEnabled(boolean def) {
        return prefs.getBoolean("log_enabled", def);
    }

    public void setLogEnabled(boolean enabled) {
        put("log_enabled", enabled);
    }

    /**
     * The shade's alpha over the page, 0 to 154.
     */
    public int getBrightness() {
        // The default of 77 is half of the 154 maximum.
        return prefs.getInt("brightness", 77);
    }

    public void setBrightness(int level) {
        put("brightness", level);
    }

    public boolean isFeatureEnabled() {
        return prefs.getBoolean("feature", false);
    }

    public void setFeatureEnabled(boolean enabled) {
        put("feature", enabled);
    }

    public boolean isGestureEnabled() {
        return prefs.getBoolean("gesture", true);
    }

    public void setGestureEnabled(boolean enabled) {
        put("gesture", enabled);
    }

    public boolean isGestureFeedbackEnabled() {
        return prefs.getBoolean("gesture_feedback", true);
    }

    public void setGestureFeedbackEnabled(boolean enabled) {
        put("gesture_feedback", enabled);
    }

    /**
     * The action of a gesture, an index of R.array.i: buttons 1 to 5, then drag down and drag up.
     */
    private int getGestureAction(String gesture) {
        // Every gesture defaults to action 0 while unset. "drag_up" reads "gesture_drag_up", the
        // same key that setDragUpAction writes.
        return prefs.getInt("gesture_" + gesture, 0);
    }

    public int getFirstButtonAction() { return getGestureAction("button1"); }

    public void setFirstButtonAction(int action) { put("gesture_button1", action); }

    public int getSecondButtonAction() { return getGestureAction("button2"); }

    public void setSecondButtonAction(int action) { put("gesture_button2", action); }

    public int getThirdButtonAction() { return getGestureAction("button3"); }

    public void setThirdButtonAction(int action) { put("gesture_button3", action); }

    public int getFourthButtonAction() { return getGestureAction("button4"); }

    public void setFourthButtonAction(int action) { put("gesture_button4", action); }

    public int getFifthButtonAction() { return getGestureAction("button5"); }

    public void setFifthButtonAction(int action) { put("gesture_button5", action); }

    public int getDragDownAction() { return getGestureAction("drag_down"); }

    public void setDragDownAction(int action) { put("gesture_drag_down", action); }

    public int getDragUpAction() { return getGestureAction("drag_up"); }

    public void setDragUpAction(int action) { put("gesture_drag_up", action); }

    /**
     * The ids of the app's download records, newest first, comma-separated.
     */
    public String getSelectedIds() {
        return prefs.getString("download_ids", "");
    }

    public void setSelectedIds(String ids) {
        put("download_ids", ids);
    }

    /**
     * Lists with less room per row; no page sets it.
     */
    public boolean isCompactMode() {
        return prefs.getBoolean("compact", false);
    }

    /**
     * Whether the system shows its dark theme.
     */
    public boolean isNightMode() {
        // Read from the current configuration rather than the stored settings, so it has no
        // setter.
        return (context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        put("logged_in", loggedIn);
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    /**
     * The hash of the sync password.
     */
    public String getPassword() {
        return prefs.getString("password", "");
    }

    public void setPassword(String password) {
        put("password", password);
    }

    /**
     * The chosen sync server, an index of R.array.c.
     */
    public int getSyncServer() {
        return prefs.getInt("sync_server", 0);
    }

    public void setSyncServer(int server) {
        put("sync_server", server);
    }

    /**
     * The address of the chosen server that its pages and calls are under, ending in "/".
     */
    public String getSyncServerUrl() {
        int server = getSyncServer();
        // Each server index has its own override key: server 1 reads "sync_server_url_1" and falls
        // back to entry 1 of R.array.sync_servers.
        return prefs.getString("sync_server_url_" + server, context.getResources().getStringArray(R.array.sync_servers)[server]);
    }

    public void setSyncServerUrl(int server, String url) {
        put("sync_server_url_" + server, url);
    }

    public String getLoginUrl() {
        // The trailing "?" lets the caller append the query string directly; getSyncDownloadUrl
        // does the same.
        return getSyncServerUrl() + "login?";
    }

    public String getSyncDownloadUrl() {
        return getSyncServerUrl() + "sync?";
    }

    public String getSyncUploadUrl() {
        return getSyncServerUrl() + "upload";
    }

    public String getTermsUrl() {
        return getSyncServerUrl() + "terms";
    }

    public String getPrivacyUrl() {
        return getSyncServerUrl() + "privacy";
    }

    /**
     * The shade over the page.
     */
    public boolean isQuickToggleEnabled() {
        return prefs.getBoolean("shade", false);
    }

    public void setQuickToggleEnabled(boolean enabled) {
        put("shade", enabled);
    }

    public boolean isSaveHistory() {
        return prefs.getBoolean("save_history", true);
    }

    public void setSaveHistory(boolean save) {
        put("save_history", save);
    }

    public static String[] getSearchEngineNames(Context context) {
        return context.getResources().getStringArray(R.array.search_engines);
    }

    /**
     * 0 is the custom search URL, the others index R.array.search_urls.
     */
    public int getSearchEngine() {
        // Engine 1, the first built-in entry, is the default.
        return prefs.getInt("search_engine", 1);
    }

    public void setSearchEngine(int engine) {
        put("search_engine", engine);
    }

    public String getCustomSearchUrl() {
        return prefs.getString("custom_search_url", "");
    }

    public void setCustomSearchUrl(String url) {
        put("custom_search_url", url);
    }

    /**
     * The search URL with "%s" where the query goes.
     */
    public String getSearchUrl() {
        int engine = getSearchEngine();
        String[] urls = context.getResources().getStringArray(R.array.search_urls);
        // 0 and any index past the end of the list both use the custom URL, so a shortened array
        // never causes an out-of-range read.
        return engine == 0 || engine >= urls.length ? getCustomSearchUrl() : urls[engine];
    }

}
