/*
 * Holds one subscription and converts it to and from a JSON object with the keys url, title, file,
 * enabled and count. The string constructor fills the fields from that object. parse wraps the
 * constructor and rejects lines without a URL. serialize writes the same keys back.
 */
package app.adblock.rule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscription: a filter list's URL and title, the file its download is kept in, whether it is
 * on, and how many rules it held. Its one-line text form (JSON) is what the store saves, the ad
 * block export writes and parse reads back.
 */
public class Rule {

    private String url;

    private String title;

    private String file;

    /**
     * Defaults to on, the same fallback the text form uses when it has no enabled key.
     */
    private boolean enabled = true;

    private int ruleCount;

    public Rule() {
    }

    /**
     * The subscription of a text form; text that isn't one gives an empty subscription.
     */
    public Rule(String text) {
        try {
            // Missing keys fall back to null, on and zero, so a partial object still yields a
            // subscription. Text that is not JSON leaves every field at its default.
            JSONObject json = new JSONObject(text);
            url = json.optString("url", null);
            title = json.optString("title", null);
            file = json.optString("file", null);
            enabled = json.optBoolean("enabled", true);
            ruleCount = json.optInt("count", 0);
        } catch (JSONException e) {
            // Left empty.
        }
    }

    /**
     * The subscription of a line, or null when the line holds none.
     */
    public static Rule parse(String line) {
        // A null line is read as empty text, which fails JSON parsing and so leaves url null.
        Rule rule = new Rule(line == null ? "" : line.trim());
        // An empty URL counts as missing too, so {"url":""} gives null.
        return rule.url == null || rule.url.isEmpty() ? null : rule;
    }

    public String serialize() {
        try {
            // putOpt leaves out title and file while they are null.
            return new JSONObject()
                    .put("url", url)
                    .putOpt("title", title)
                    .putOpt("file", file)
                    .put("enabled", enabled)
                    .put("count", ruleCount)
                    .toString();
        } catch (JSONException e) {
            // Rethrown unchecked, so serialize declares no checked exception to its callers.
            throw new IllegalStateException(e);
        }
    }

    public String getText() {
        // Null for a subscription without a URL, otherwise the same text as serialize.
        return url == null ? null : serialize();
    }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getTitle() { return title; }

    public String getFile() { return file; }

    public void setFile(String file) { this.file = file; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getRuleCount() { return ruleCount; }

    public void setRuleCount(int count) { ruleCount = count; }

}
