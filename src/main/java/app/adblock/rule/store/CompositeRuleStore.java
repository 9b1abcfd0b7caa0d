/*
 * Implements RuleStore over a CustomRuleSource and a SubscriptionSource; ContextRuleSource is used
 * only by save, which persists both along with the switch. findRule asks both rule sets on every
 * call and chooses between their verdicts. matchUrl and matchRequest add the on/off check and a
 * debug log line. getSubscriptions hands out a new list over the same Rule objects.
 */
package app.adblock.rule.store;

import android.webkit.WebResourceRequest;

import java.util.ArrayList;
import java.util.List;

import app.adblock.log.Logger;
import app.adblock.rule.Rule;
import app.adblock.rule.Verdict;
import app.adblock.rule.store.context.ContextRuleSource;
import app.adblock.rule.store.custom.CustomRuleSource;
import app.adblock.rule.store.subscription.SubscriptionSource;

/**
 * The store over its sources: matching asks the custom rules, then the subscriptions; an exception
 * in either allows. Nothing matches while the switch is off.
 */
public class CompositeRuleStore implements RuleStore {

    private final ContextRuleSource context;

    private final SubscriptionSource subscriptions;

    private final CustomRuleSource custom;

    /**
     * Kept in memory until save; findRule ignores it, and only matchUrl checks it.
     */
    private boolean enabled;

    public CompositeRuleStore(ContextRuleSource context, SubscriptionSource subscriptions,
                              CustomRuleSource custom, boolean enabled) {
        this.context = context;
        this.subscriptions = subscriptions;
        this.custom = custom;
        this.enabled = enabled;
    }

    @Override
    public void addRule(String rule) {
        // Goes straight into the loaded subscription rules; the next setSubscriptions rebuilds
        // that set without it, and save does not write it.
        subscriptions.add(rule);
    }

    @Override
    public void addCustomRule(String rule) {
        custom.add(rule);
    }

    @Override
    public String getCustomRule() {
        return custom.getText();
    }

    @Override
    public boolean setCustomRule(String rules) {
        return custom.setText(rules);
    }

    @Override
    public Verdict findRule(String url) {
        Verdict own = custom.getRules().match(url);
        Verdict listed = subscriptions.getRules().match(url);
        // A custom allow beats anything, and a custom block beats a list block or no list match;
        // only a list exception overrides a custom block.
        if (own != null && (own.isAllowed() || listed == null || !listed.isAllowed())) {
            return own;
        }
        return listed;
    }

    @Override
    public String findMatch(String url) {
        Verdict verdict = findRule(url);
        return verdict == null ? null : verdict.getRule();
    }

    @Override
    public Verdict matchUrl(String url, String referer) {
        // referer is not used here.
        if (!enabled || url == null) {
            return null;
        }
        Verdict verdict = findRule(url);
        if (verdict != null) {
            Logger.debug("%s %s by %s", verdict.isAllowed() ? "allowed" : "blocked", url, verdict.getRule());
        }
        return verdict;
    }

    @Override
    public Verdict matchRequest(WebResourceRequest request, String referer) {
        return matchUrl(request.getUrl().toString(), referer);
    }

    @Override
    public List<Rule> getSubscriptions() {
        return new ArrayList<>(subscriptions.getSubscriptions());
    }

    @Override
    public boolean setSubscriptions(List<Rule> list) {
        return subscriptions.setSubscriptions(list);
    }

    /**
     * Adds the subscriptions whose URL is not there yet.
     */
    @Override
    public boolean importSubscriptions(List<Rule> list) {
        // A copy, so the loop can append without touching the source's own list.
        List<Rule> merged = getSubscriptions();
        for (Rule rule : list) {
            boolean known = false;
            for (Rule existing : merged) {
                known |= existing.getUrl().equalsIgnoreCase(rule.getUrl());
            }
            if (!known) {
                merged.add(rule);
            }
        }
        // setSubscriptions runs only when something was added, so importing only known URLs
        // returns false without reloading any rules.
        return merged.size() > subscriptions.getSubscriptions().size() && setSubscriptions(merged);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean setEnabled(boolean enabled) {
        // Reports whether the value flipped; nothing is persisted until save.
        boolean changed = this.enabled != enabled;
        this.enabled = enabled;
        return changed;
    }

    @Override
    public void save() {
        // Writes the source's live list, the custom text and the switch together.
        context.save(subscriptions.getSubscriptions(), custom.getText(), enabled);
    }

}
