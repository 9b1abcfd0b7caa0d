/*
 * Wraps a RuleStore so a web view can ask whether a URL or request should be blocked, and edit,
 * export and import its rules. The static create method builds a CompositeRuleStore from a context
 * source, a subscription source, a custom-rule source and an enabled flag. Most methods forward
 * straight to that store. The setters and importJson call save only after the store reports a
 * change.
 */
package app.adblock;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.adblock.log.Logger;
import app.adblock.rule.Rule;
import app.adblock.rule.Verdict;
import app.adblock.rule.store.CompositeRuleStore;
import app.adblock.rule.store.RuleStore;
import app.adblock.rule.store.context.ContextRuleSource;
import app.adblock.rule.store.custom.CustomRuleSource;
import app.adblock.rule.store.subscription.SubscriptionSource;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdFilter {

    /**
     * An empty text/plain body that can be returned in place of a blocked resource; it is null
     * below Honeycomb.
     */
    public static final WebResourceResponse EMPTY_RESPONSE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
        ? new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes(Charset.forName("UTF-8"))))
        : null;

    private RuleStore store;

    public AdFilter(RuleStore store) {
        this.store = store;
    }

    public static AdFilter create(Context context, String subscription, String custom, boolean enabled) {
        return new AdFilter(new CompositeRuleStore(
            new ContextRuleSource(context),
            new SubscriptionSource(subscription),
            new CustomRuleSource(custom),
            enabled
        ));
    }

    /**
     * Null, empty and '!'-prefixed lines are dropped before they reach the store.
     */
    public void addRule(String rule) {
        if (rule == null || rule.isEmpty() || rule.charAt(0) == '!') return;
        store.addRule(rule);
    }

    public boolean isListed(String url) {
        return store.findRule(url) != null;
    }

    /**
     * The custom text is exported only when it is non-empty and strictly shorter than length. For
     * example, with length 100, a 120-character custom block is left out while subscriptions are
     * still written. A negative length always omits it.
     */
    public JSONObject toJson(int length) {
        JSONObject json = new JSONObject();
        try {
            String customRules = store.getCustomRule();
            if (!TextUtils.isEmpty(customRules) && length >= 0 && customRules.length() < length) {
                json.put("custom", customRules);
            }

            // Each subscription is rebuilt from its text alone and written on its own line.
            // Entries with null or empty text are skipped.
            List<Rule> active = store.getSubscriptions();
            if (!active.isEmpty()) {
                StringBuilder subscribed = new StringBuilder();
                for (Rule rule : active) {
                    if (rule.getText() == null || rule.getText().isEmpty()) continue;
                    subscribed.append(new Rule(rule.getText()).serialize());
                    subscribed.append("\n");
                }
                json.put("subscribed", subscribed.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public String findMatch(String url) { return store.findMatch(url); }

    public List<Rule> getSubscriptions() { return store.getSubscriptions(); }

    public boolean isEnabled() { return store.isEnabled(); }

    /**
     * Returns true if at least one of the two parts changed the store, and saves once in that
     * case. Missing or null keys are skipped rather than treated as errors.
     */
    public boolean importJson(String data) {
        if (TextUtils.isEmpty(data)) return false;

        int result = 0;
        try {
            JSONObject json = new JSONObject(data);

            // update custom rules
            if (!json.isNull("custom")) {
                if (store.setCustomRule(json.optString("custom"))) result++;
            }

            // import subscriptions
            if (!json.isNull("subscribed")) {
                List<Rule> subscribed = new ArrayList<>();

                // Lines that Rule.parse rejects (null) are dropped, so a partly malformed list
                // still imports its valid lines.
                for (String line : json.optString("subscribed").split("\n")) {
                    Rule rule = Rule.parse(line);
                    if (rule != null) subscribed.add(rule);
                }

                if (store.importSubscriptions(subscribed)) result++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result > 0) save();
        return result > 0;
    }

    public void save() { store.save(); }

    public Verdict matchRequest(WebResourceRequest request, String referer) {
        return store.matchRequest(request, referer);
    }

    public Verdict matchUrl(String url, String referer) {
        return store.matchUrl(url, referer);
    }

    /**
     * Uses the same null, empty and '!' filter as addRule before writing to the custom rules.
     */
    public void addCustomRule(String rule) {
        if (rule == null || rule.isEmpty() || rule.charAt(0) == '!') return;
        store.addCustomRule(rule);
    }

    /**
     * Persists only when the store reports that the list actually changed.
     */
    public void setSubscriptions(List<Rule> subscriptions) {
        if (!store.setSubscriptions(subscriptions)) return;
        store.save();
    }

    public void setEnabled(boolean enabled) {
        if (!store.setEnabled(enabled)) return;
        store.save();
    }

    /**
     * Sets a static switch on Logger, so it affects all filters, not just this one.
     */
    public AdFilter setDebugLogging(boolean enabled) {
        Logger.debugLogging = enabled;
        return this;
    }

    /**
     * A null verdict means no rule matched, and the request counts as not blocked.
     */
    public boolean isRequestBlocked(WebResourceRequest request, String initiator) {
        Verdict verdict = matchRequest(request, initiator);
        return verdict != null && !verdict.isAllowed();
    }

    public boolean isUrlBlocked(String url, String initiator) {
        Verdict verdict = matchUrl(url, initiator);
        return verdict != null && !verdict.isAllowed();
    }
}
