/*
 * Small helpers for resources and views: a bounds-checked read from a string array resource, a
 * check for missing or blank inputs, and padding that is the same on opposite sides.
 */
package lib.support.ui.util;

import android.content.Context;
import android.view.View;

public class CommonUtils {

    /**
     * Item index of a string array resource, or an empty string outside it.
     */
    public static String getArrayItem(Context context, int arrayId, int index) {
        String[] items = context.getResources().getStringArray(arrayId);
        // An index of -1, or one at or past the array's length, gives an empty string instead of
        // throwing.
        return index >= 0 && index < items.length ? items[index] : "";
    }

    /**
     * True when there are fewer than count inputs or one of them is blank.
     */
    public static boolean isEmpty(String[] inputs, int count) {
        // A null array, or one shorter than count, is empty without its values being read; for
        // example, two inputs with count 3 give true.
        if (inputs == null || inputs.length < count) {
            return true;
        }
        // Every element in the array is checked, and a single null or whitespace-only one makes
        // the result true.
        for (String input : inputs) {
            if (input == null || input.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static void setPadding(View view, int horizontal, int vertical) {
        view.setPadding(horizontal, vertical, horizontal, vertical);
    }

}
