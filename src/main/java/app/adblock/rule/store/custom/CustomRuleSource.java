/*
 * Keeps the custom rule text and a RuleSet built from it, rebuilding the set whenever the text
 * changes. add appends a line through setText, so the text and the set stay in step.
 */
package app.adblock.rule.store.custom;

import app.adblock.rule.RuleSet;

/**
 * The user's own filter rules, one per line.
 */
public class CustomRuleSource {

    private String text;

    private RuleSet rules;

    public CustomRuleSource(String text) {
        // Runs while text is still null, so even empty input builds a RuleSet.
        setText(text);
    }

    public String getText() {
        return text;
    }

    /**
     * False when text is what the rules already are.
     */
    public boolean setText(String text) {
        // Null is stored as the empty string.
        String value = text == null ? "" : text;
        if (value.equals(this.text)) {
            return false;
        }
        this.text = value;
        rules = new RuleSet();
        // Splits on "\n" only; RuleSet.add trims each line.
        for (String line : value.split("\n")) {
            rules.add(line);
        }
        return true;
    }

    public void add(String rule) {
        setText(text.isEmpty() ? rule : text + "\n" + rule);
    }

    public RuleSet getRules() {
        return rules;
    }

}
