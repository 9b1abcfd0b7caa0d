/*
 * Keeps one site's overrides, where a null Boolean or a null user agent means the site sets
 * nothing and the getter returns the default the caller passes. serialize and deserialize turn it
 * to and from JSON text, which SiteSettingsStore keeps per domain. equals, hashCode and isDefault
 * all compare that text rather than the fields.
 */
package mark.via.data.site;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * The settings of one site. A value the site does not set falls back to the global one that the
 * getter is given. A site that is switched off, or has no value of its own, is at the default and
 * needs no keeping.
 */
public class SiteSettings {

    /**
     * A switched-off site counts as default whatever else it holds, per isDefault.
     */
    private boolean enabled = true;

    private int userAgentMode = 0;

    private String userAgent = null;

    /**
     * Each Boolean override has three states: null for unset, true or false; the setters take a
     * primitive, so none of them can make it null again.
     */
    private Boolean useDesktopUa = null;

    private Boolean forceDarkMode = null;

    private Boolean useWideViewport = null;

    private Boolean saveFormData = null;

    private Boolean useOverviewMode = null;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * 0 when the site follows the global mode.
     */
    public int getUserAgentMode() { return userAgentMode; }

    public void setUserAgentMode(int mode) { userAgentMode = mode; }

    public String getUserAgent(String def) { return userAgent == null ? def : userAgent; }

    public void setUserAgent(String agent) { userAgent = agent; }

    public boolean getUseDesktopUa(boolean def) { return useDesktopUa == null ? def : useDesktopUa; }

    public void setUseDesktopUa(boolean value) { useDesktopUa = value; }

    public boolean getForceDarkMode(boolean def) { return forceDarkMode == null ? def : forceDarkMode; }

    public void setForceDarkMode(boolean value) { forceDarkMode = value; }

    public boolean getUseWideViewport(boolean def) { return useWideViewport == null ? def : useWideViewport; }

    public void setUseWideViewport(boolean value) { useWideViewport = value; }

    public boolean getSaveFormData(boolean def) { return saveFormData == null ? def : saveFormData; }

    public void setSaveFormData(boolean value) { saveFormData = value; }

    public boolean getUseOverviewMode(boolean def) { return useOverviewMode == null ? def : useOverviewMode; }

    public void setUseOverviewMode(boolean value) { useOverviewMode = value; }

    /**
     * Example: fresh settings with only setUseDesktopUa(false) are not default, since false is
     * stored and serialized while a new instance leaves desktop out; after setEnabled(false) they
     * are default.
     */
    public boolean isDefault() {
        return !enabled || equals(new SiteSettings());
    }

    /**
     * putOpt leaves out a key whose value is null, so unset overrides are absent from the text and
     * deserialize reads an absent key back as null. A site with only dark set gives the keys
     * enabled, ua_mode and dark.
     */
    public String serialize() {
        try {
            return new JSONObject()
                    .put("enabled", enabled)
                    .put("ua_mode", userAgentMode)
                    .putOpt("ua", userAgent)
                    .putOpt("desktop", useDesktopUa)
                    .putOpt("dark", forceDarkMode)
                    .putOpt("wide", useWideViewport)
                    .putOpt("form", saveFormData)
                    .putOpt("overview", useOverviewMode)
                    .toString();
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one, so callers need not catch it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null for text that is not a serialized SiteSettings.
     */
    public static SiteSettings deserialize(String text) {
        // enabled and ua_mode are required: text lacking either, or text that is not JSON, ends in
        // the catch. SiteSettingsStore.get passes null for a domain with no entry; that also lands
        // in the catch, whichever of the two exceptions the parser throws.
        try {
            JSONObject json = new JSONObject(text);
            SiteSettings settings = new SiteSettings();
            settings.enabled = json.getBoolean("enabled");
            settings.userAgentMode = json.getInt("ua_mode");
            settings.userAgent = json.has("ua") ? json.getString("ua") : null;
            settings.useDesktopUa = json.has("desktop") ? json.getBoolean("desktop") : null;
            settings.forceDarkMode = json.has("dark") ? json.getBoolean("dark") : null;
            settings.useWideViewport = json.has("wide") ? json.getBoolean("wide") : null;
            settings.saveFormData = json.has("form") ? json.getBoolean("form") : null;
            settings.useOverviewMode = json.has("overview") ? json.getBoolean("overview") : null;
            return settings;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality by serialized text, so two settings are equal only when every field matches,
        // including whether an override is unset.
        return o instanceof SiteSettings && serialize().equals(((SiteSettings) o).serialize());
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, so equal settings hash alike.
        return Objects.hash(serialize());
    }

}
