/*
 * Contract for the ad blocker's state: adding rules, editing the custom rule text, getting
 * verdicts for URLs and requests, managing the subscription list and the switch, and persisting
 * through save. The boolean setters and importSubscriptions report whether state changed.
 */
package app.adblock.rule.store;

import android.webkit.WebResourceRequest;

import java.util.List;

import app.adblock.rule.Rule;
import app.adblock.rule.Verdict;

/**
 * The ad blocker's state: its switch, subscriptions and custom rules, and the rules they hold.
 * Setters answer whether anything changed; save keeps the state.
 */
public interface RuleStore {

    void addRule(String rule);

    void addCustomRule(String rule);

    String getCustomRule();

    boolean setCustomRule(String rules);

    Verdict findRule(String url);

    String findMatch(String url);

    Verdict matchUrl(String url, String referer);

    Verdict matchRequest(WebResourceRequest request, String referer);

    List<Rule> getSubscriptions();

    boolean setSubscriptions(List<Rule> subscriptions);

    boolean importSubscriptions(List<Rule> subscriptions);

    boolean isEnabled();

    boolean setEnabled(boolean enabled);

    void save();

}
