/*
 * Immutable pair of the outcome and the rule text behind it: the whole filter line for a domain
 * match, just the pattern for a substring match.
 */
package app.adblock.rule;

/**
 * What a matching filter rule says of a URL: blocked, or allowed by an exception.
 */
public class Verdict {

    private final boolean allowed;

    private final String rule;

    public Verdict(boolean allowed, String rule) {
        this.allowed = allowed;
        this.rule = rule;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public String getRule() {
        return rule;
    }

}
