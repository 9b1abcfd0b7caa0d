/*
 * Parses filter lines into four collections: exact domains and plain substrings, each split into
 * blocking and allowing. add sorts a line into one of them. match checks the allowing side before
 * the blocking side; on each side it walks the URL's host up through its parent domains before
 * trying the substrings. Domain keys are lower-cased and map to the whole trimmed line, while a
 * substring hit returns only the substring.
 */
package app.adblock.rule;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Filter rules in the common list forms: hosts lines ("0.0.0.0 host"), domain anchors
 * ("||host^"), bare domains, and other text that a URL must contain. "@@" makes a rule an
 * exception that allows; "!" and "#" lines are comments. A domain rule also covers its subdomains.
 */
public class RuleSet {

    /**
     * Lower-cased domain to the trimmed line that produced it; a later line with the same domain
     * replaces the earlier one.
     */
    private final Map<String, String> blocked = new HashMap<>();

    private final Map<String, String> allowed = new HashMap<>();

    /**
     * Patterns without a domain shape, tried in insertion order by plain containment.
     */
    private final List<String> blockedParts = new ArrayList<>();

    private final List<String> allowedParts = new ArrayList<>();

    /**
     * Adds the rule of one line; false for a comment or a line that is no rule.
     */
    public boolean add(String line) {
        String rule = line.trim();
        // Lines opening with "[" are skipped as well.
        if (rule.isEmpty() || rule.startsWith("!") || rule.startsWith("#") || rule.startsWith("[")) {
            return false;
        }
        boolean exception = rule.startsWith("@@");
        String pattern = exception ? rule.substring(2) : rule;
        // Everything from the first "$" on is dropped, e.g. "||ads.com^$third-party" becomes
        // "||ads.com^".
        int options = pattern.indexOf('$');
        if (options >= 0) {
            pattern = pattern.substring(0, options);
        }
        String[] hostsLine = pattern.split("\\s+");
        if (hostsLine.length == 2 && (hostsLine[0].equals("0.0.0.0") || hostsLine[0].equals("127.0.0.1"))) {
            pattern = hostsLine[1];
        } else if (pattern.startsWith("||") && pattern.endsWith("^")) {
            pattern = pattern.substring(2, pattern.length() - 1);
        } else if (!pattern.matches("[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
            // An empty pattern here comes from a bare "@@" or a line starting with "$".
            if (pattern.isEmpty()) {
                return false;
            }
            (exception ? allowedParts : blockedParts).add(pattern);
            return true;
        }
        (exception ? allowed : blocked).put(pattern.toLowerCase(Locale.ROOT), rule);
        return true;
    }

    /**
     * The verdict of the rules on url, exceptions first; null when no rule matches.
     */
    public Verdict match(String url) {
        // A URL without a host gives null, and only the substring patterns are tried.
        String host = Uri.parse(url).getHost();
        String rule = find(allowed, allowedParts, host, url);
        if (rule != null) {
            return new Verdict(true, rule);
        }
        rule = find(blocked, blockedParts, host, url);
        return rule == null ? null : new Verdict(false, rule);
    }

    private static String find(Map<String, String> domains, List<String> parts, String host, String url) {
        // Tries the full host, then each parent: "a.b.ads.com" checks "b.ads.com", then "ads.com",
        // then "com"; a host with no dot ends after one lookup.
        for (String domain = host == null ? null : host.toLowerCase(Locale.ROOT); domain != null; ) {
            String rule = domains.get(domain);
            if (rule != null) {
                return rule;
            }
            int dot = domain.indexOf('.');
            domain = dot < 0 ? null : domain.substring(dot + 1);
        }
        for (String part : parts) {
            if (url.contains(part)) {
                // Returns the pattern itself, since the line it came from is not kept.
                return part;
            }
        }
        return null;
    }

}
