/*
 * Holds the subscription list and one RuleSet filled from the downloaded files of the enabled
 * entries. The constructor parses JSON lines into subscriptions. Every setSubscriptions rebuilds
 * the set from scratch by reading those files. Rules given directly to add last only until the
 * next rebuild.
 */
package app.adblock.rule.store.subscription;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.adblock.log.Logger;
import app.adblock.rule.Rule;
import app.adblock.rule.RuleSet;

/**
 * The subscriptions, given as their text forms a line each, and the rules of the downloaded files
 * of those that are on.
 */
public class SubscriptionSource {

    private List<Rule> subscriptions = new ArrayList<>();

    private RuleSet rules = new RuleSet();

    public SubscriptionSource(String text) {
        List<Rule> list = new ArrayList<>();
        for (String line : (text == null ? "" : text).split("\n")) {
            Rule rule = Rule.parse(line);
            if (rule != null) {
                list.add(rule);
            }
        }
        setSubscriptions(list);
    }

    public List<Rule> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Takes a copy of the list and loads again the rules of its subscriptions that are on; false
     * when the list is the same as before.
     */
    public boolean setSubscriptions(List<Rule> list) {
        // Text forms from before the change, compared at the end.
        List<String> before = texts(subscriptions);
        List<Rule> copy = new ArrayList<>();
        for (Rule rule : list) {
            // Round-trips each entry through its text form, so later edits to the caller's Rule
            // objects do not reach this list.
            copy.add(new Rule(rule.serialize()));
        }
        subscriptions = copy;
        rules = new RuleSet();
        for (Rule rule : copy) {
            // Disabled entries and entries without a file add no rules.
            if (rule.isEnabled() && rule.getFile() != null) {
                load(rule.getFile());
            }
        }
        // Compares text forms in order, so a reorder or a changed rule count alone counts as a
        // change.
        return !before.equals(texts(copy));
    }

    private void load(String file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Every line goes to RuleSet.add, which skips blanks and comments.
                rules.add(line);
            }
        } catch (IOException e) {
            // A missing or unreadable file contributes nothing, and says so only while debug
            // logging is on.
            Logger.debug("no rules in %s", file);
        }
    }

    private static List<String> texts(List<Rule> list) {
        List<String> texts = new ArrayList<>();
        for (Rule rule : list) {
            texts.add(rule.serialize());
        }
        return texts;
    }

    public void add(String rule) {
        rules.add(rule);
    }

    public RuleSet getRules() {
        return rules;
    }

}
