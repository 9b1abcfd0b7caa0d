package mark.via.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The page settings that AppPreferences stores together: read with getContentSettings, changed
 * here, and written back with saveContentSettings.
 */
public class ContentSettings {

    final Map<String, Boolean> values = new HashMap<>();

    private boolean get(String key, boolean def) {
        Boolean value = values.get(key);
        return value == null ? def : value;
    }

    private void set(String key, boolean value) {
        values.put(key, value);
    }

    public boolean isCookiesEnabled() { return get("cookies", true); }

    public boolean isJavaScriptEnabled() { return get("javascript", true); }

    public boolean isSaveFormData() { return get("form_data", true); }

    public boolean isForceDarkEnabled() { return get("force_dark", false); }

    public boolean isPluginsEnabled() { return get("plugins", true); }

    public boolean isImagesEnabled() { return get("images", true); }

    public boolean isImagesLazy() { return get("images_lazy", false); }

    public boolean isZoomEnabled() { return get("zoom", true); }

    public boolean isDownloadPromptEnabled() { return get("download_prompt", true); }

    public boolean isTouchIconsEnabled() { return get("touch_icons", false); }

    public boolean isOverviewEnabled() { return get("overview", true); }

    public void setOverviewEnabled(boolean value) { set("overview", value); }

    public boolean isWideViewportEnabled() { return get("wide_viewport", true); }

    public boolean isLocationDisabled() { return get("location_disabled", false); }

    public boolean isDesktopUaEnabled() { return get("desktop_ua", false); }

    public void setDesktopUaEnabled(boolean value) { set("desktop_ua", value); }

    public boolean isPluginsFlagEnabled() { return get("plugins_flag", false); }

    public boolean isThirdPartyAllowed() { return get("third_party", false); }

    public boolean isPopupsBlocked() { return get("popups_blocked", true); }

    public boolean isWhiteList() { return get("white_list", false); }

    public void setWhiteList(boolean value) { set("white_list", value); }

    public boolean isBlacklist() { return get("blacklist", false); }

    public void setBlacklist(boolean value) { set("blacklist", value); }

}
