/*
 * Static helpers for subscription files. download fetches a list over HTTP into a file. countRules
 * parses that file with a throwaway RuleSet and sets the subscription's rule count. Because
 * download writes to a side file and renames it, a failed fetch leaves the previous file in place.
 */
package app.core.adblock.source;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.adblock.log.Logger;
import app.adblock.rule.Rule;
import app.adblock.rule.RuleSet;
import mark.via.common.util.FileUtils;

/**
 * Keeps the downloads of the subscriptions' lists.
 */
public class RuleCache {

    /**
     * Fetches url into file; true when the list arrived whole.
     */
    public static boolean download(String url, String file) {
        File target = new File(file);
        // The body goes to file + ".part" and replaces the target only after it has been read in
        // full.
        File part = new File(file + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds for connecting and 15 for each read wait.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                // getInputStream already throws for error statuses, so this catches other replies
                // that are not 200, such as 204.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // False when the part file could not replace the target.
            return part.renameTo(target);
        } catch (IOException e) {
            Logger.log(e);
            // Removes the partial file so a broken download leaves no .part behind.
            part.delete();
            return false;
        }
    }

    /**
     * Counts the rules of the subscription's downloaded list.
     */
    public static void countRules(Rule rule) {
        int count = 0;
        try {
            RuleSet rules = new RuleSet();
            for (String line : FileUtils.readLines(rule.getFile())) {
                // Only lines that add accepts are counted: blanks and comments are not, while
                // repeated domains are.
                if (rules.add(line)) {
                    count++;
                }
            }
        } catch (IOException e) {
            Logger.log(e);
        }
        // Set even after a read error, to the lines counted so far, or zero if the file could not
        // be opened.
        rule.setRuleCount(count);
    }

}
