/*
 * Supplies the fixed name of the file that holds the subscription list; the context argument does
 * not change it.
 */
package mark.via.common.util;

import android.content.Context;

public class Settings {

    /**
     * The name of the file that lists subscriptions, both the saved ones and the presets.
     */
    public static String getRulesName(Context context) {
        return "subscriptions.txt";
    }

}
