/*
 * Shows simple dialogs built from string resource ids, each with one OK button that has no action
 * of its own.
 */
package core.lib.ui.util;

import android.content.Context;

import com.tuyafeng.support.dialog.DialogBuilder;

public class DialogUtils {

    public static void showInfoDialog(Context context, int title, int message) {
        DialogBuilder.with(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * The same dialog with no title, only the message.
     */
    public static void showWarningDialog(Context context, int message) {
        DialogBuilder.with(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

}
