/*
 * Holds the per-page options as a map from short key to value, with defaults applied on read.
 * Every option except selected_index is a Boolean; selected_index is an Integer. Options without a
 * setter here can still hold a stored value, because the whole map is loaded and saved. A changed
 * value lasts only once the object is saved again.
 */
package mark.via.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The page settings that AppPreferences stores together: read with getContentSettings, changed
 * here, and written back with saveContentSettings.
 */
public class ContentSettings {

    /**
     * Package-private so AppPreferences can fill and save it directly, with keys lacking the
     * "content." prefix.
     */
    final Map<String, Object> values = new HashMap<>();

    private boolean get(String key, boolean def) {
        Object value = values.get(key);
        // A missing key gives def; a stored value of another type fails the cast.
        return value == null ? def : (Boolean) value;
    }

    private void set(String key, Object value) {
        // Each setter only replaces the value in the map; nothing reaches storage until the object
        // is saved.
        values.put(key, value);
    }

    /**
     * Cookies, JavaScript and form data are on until turned off.
     */
    public boolean isCookiesEnabled() { return get("cookies", true); }

    public boolean isJavaScriptEnabled() { return get("javascript", true); }

    public boolean isSaveFormData() { return get("form_data", true); }

    public void setSaveFormData(boolean value) { set("form_data", value); }

    public boolean isForceDarkEnabled() { return get("force_dark", false); }

    public boolean isPluginsEnabled() { return get("plugins", true); }

    public boolean isImagesHidden() { return get("images_hidden", false); }

    public void setImagesHidden(boolean value) { set("images_hidden", value); }

    public boolean isImagesLazy() { return get("images_lazy", false); }

    public boolean isZoomEnabled() { return get("zoom", true); }

    public boolean isDownloadPromptEnabled() { return get("download_prompt", true); }

    public boolean isTouchIconsEnabled() { return get("touch_icons", false); }

    public boolean isOverviewEnabled() { return get("overview", true); }

    public void setOverviewEnabled(boolean value) { set("overview", value); }

    public boolean isWideViewportEnabled() { return get("wide_viewport", true); }

    public boolean isGeolocationEnabled() { return get("location", true); }

    public void setGeolocationEnabled(boolean value) { set("location", value); }

    public boolean isDoNotTrackEnabled() { return get("do_not_track", false); }

    public void setDoNotTrackEnabled(boolean value) { set("do_not_track", value); }

    public boolean isSavePasswordsEnabled() { return get("save_passwords", false); }

    public void setSavePasswordsEnabled(boolean value) { set("save_passwords", value); }

    public boolean isClearOnExitEnabled() { return get("clear_on_exit", false); }

    public void setClearOnExitEnabled(boolean value) { set("clear_on_exit", value); }

    public boolean isDesktopUaEnabled() { return get("desktop_ua", false); }

    public void setDesktopUaEnabled(boolean value) { set("desktop_ua", value); }

    public boolean isPluginsFlagEnabled() { return get("plugins_flag", false); }

    /**
     * Third-party cookies and pop-ups start out blocked.
     */
    public boolean isThirdPartyCookiesBlocked() { return get("third_party_blocked", true); }

    public void setThirdPartyCookiesBlocked(boolean value) { set("third_party_blocked", value); }

    public boolean isPopupsBlocked() { return get("popups_blocked", true); }

    public boolean isWhiteList() { return get("white_list", false); }

    public void setWhiteList(boolean value) { set("white_list", value); }

    public boolean isBlacklist() { return get("blacklist", false); }

    public void setBlacklist(boolean value) { set("blacklist", value); }

    public int getSelectedIndex() {
        Object value = values.get("selected_index");
        // Index 0 until one is set; it is an Integer because saveContentSettings writes only
        // Integers with putInt.
        return value == null ? 0 : (Integer) value;
    }

    public void setSelectedIndex(int index) { set("selected_index", index); }

    public boolean isShowTwoLine() { return get("two_line", false); }

    public void setShowTwoLine(boolean value) { set("two_line", value); }

    public boolean isOptionTwo() { return get("option_two", false); }

    public void setOptionTwo(boolean value) { set("option_two", value); }

    public boolean isOptionFour() { return get("option_four", false); }

    public void setOptionFour(boolean value) { set("option_four", value); }

    public boolean isOptionFive() { return get("option_five", false); }

    public void setOptionFive(boolean value) { set("option_five", value); }

}
