/*
 * Reads and writes the persistent state. The switch and the custom rule text live under the keys
 * enabled and custom in a private preferences file named adblock. The subscriptions live as
 * serialized lines in a file whose directory and name come from FileUtils and Settings. The
 * getters supply starting values, and save writes all three together.
 */
package app.adblock.rule.store.context;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.adblock.log.Logger;
import app.adblock.rule.Rule;
import mark.via.common.util.FileUtils;
import mark.via.common.util.Settings;

/**
 * Where the ad blocker's state is kept: its switch and custom rules in the app's preferences, its
 * subscriptions a line each in the rules file that RuleLoader reads.
 */
public class ContextRuleSource {

    private final Context context;

    private final SharedPreferences prefs;

    public ContextRuleSource(Context context) {
        // Keeping the application context means holding this object does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("adblock", Context.MODE_PRIVATE);
    }

    private File getRulesFile() {
        return new File(FileUtils.getFile(context, null), Settings.getRulesName(context));
    }

    public boolean isEnabled() {
        // Defaults to on when nothing was saved, as Rule does.
        return prefs.getBoolean("enabled", true);
    }

    public String getCustomRules() {
        return prefs.getString("custom", "");
    }

    /**
     * The saved subscriptions, their text forms a line each.
     */
    public String getSubscriptionText() {
        try {
            return String.join("\n", FileUtils.readLines(getRulesFile().getPath()));
        } catch (IOException e) {
            // A missing or unreadable file reads as no subscriptions.
            return "";
        }
    }

    public void save(List<Rule> subscriptions, String custom, boolean enabled) {
        // apply commits the preferences in the background.
        prefs.edit().putBoolean("enabled", enabled).putString("custom", custom).apply();
        StringBuilder text = new StringBuilder();
        for (Rule rule : subscriptions) {
            // Each subscription becomes one JSON line, the form Rule.parse reads back.
            text.append(rule.serialize()).append('\n');
        }
        try {
            FileUtils.writeText(getRulesFile(), text.toString());
        } catch (IOException e) {
            // A failed write is only logged; the preferences above are already applied by then.
            Logger.log(e);
        }
    }

}
