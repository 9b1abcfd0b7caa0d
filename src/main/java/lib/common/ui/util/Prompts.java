package lib.common.ui.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class Prompts {

    public static void toast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
