package mark.via.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.andriod.weici.senior.spad.R;

import java.util.Map;

/**
 * The app's settings, one stored value each, in one SharedPreferences file.
 */
public class AppPreferences {

    private static final String CONTENT = "content.";

    private static AppPreferences instance;

    private final Context context;

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public ContentSettings getContentSettings() {
        ContentSettings settings = new ContentSettings();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(CONTENT)) {
                settings.values.put(entry.getKey().substring(CONTENT.length()), (Boolean) entry.getValue());
            }
        }
        return settings;
    }

    public void saveContentSettings(ContentSettings settings) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Boolean> entry : settings.values.entrySet()) {
            editor.putBoolean(CONTENT + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public String getHomeUrl() {
        return prefs.getString("home_url", context.getString(R.string.home_url));
    }

    /**
     * 1 to 5, from the largest text to the smallest; 3 is 100 %.
     */
    public int getTextZoomIndex() {
        return prefs.getInt("text_zoom", 3);
    }

    public int getUserAgentMode() {
        return prefs.getInt("ua_mode", 1);
    }

    public void setUserAgentMode(int mode) {
        put("ua_mode", mode);
    }

    public String getUserAgentString(String def) {
        return prefs.getString("ua_string", def);
    }

    public void setUserAgentString(String agent) {
        put("ua_string", agent);
    }

    public boolean getRestoreTabs() {
        return prefs.getBoolean("restore_tabs", true);
    }

    public boolean getClearOnExit(boolean def) {
        return prefs.getBoolean("clear_on_exit", def);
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
        return engine == 0 || engine >= urls.length ? getCustomSearchUrl() : urls[engine];
    }

}
