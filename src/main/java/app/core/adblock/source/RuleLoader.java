/*
 * Parses a file of JSON lines into subscriptions through Rule.parse, skipping lines without a URL.
 * This is the form ContextRuleSource.save writes.
 */
package app.core.adblock.source;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.adblock.rule.Rule;
import mark.via.common.util.FileUtils;

/**
 * Reads a list of subscriptions, a text form a line, from a file.
 */
public class RuleLoader {

    /**
     * The subscriptions in file name of dir; none when it can't be read.
     */
    public static List<Rule> load(String dir, String name) {
        List<Rule> rules = new ArrayList<>();
        try {
            for (String line : FileUtils.readLines(new File(dir, name).getPath())) {
                Rule rule = Rule.parse(line);
                if (rule != null) {
                    rules.add(rule);
                }
            }
        } catch (IOException e) {
            // No list yet.
        }
        // An unreadable file gives an empty, modifiable list rather than null.
        return rules;
    }

}
