/*
 * Converts dp to whole pixels, rounding to the nearest: 8 dp at density 2.75 gives 22.
 */
package lib.support.ui.util;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

}
