/*
 * Shows the app's short toasts and simple dialogs: confirmations with OK and Cancel, read-only
 * messages, and a text dialog whose button copies it. Each dialog is built and shown in one chain
 * through DialogBuilder, and Cancel and OK buttons given null have no action of their own.
 */
package lib.common.ui.util;

import android.content.Context;
import android.widget.Toast;

import com.tuyafeng.support.dialog.DialogBuilder;

import lib.support.common.util.ClipboardUtils;

/**
 * Short messages to the user.
 */
public class Prompts {

    /**
     * Takes a string resource id; toastText takes the text itself.
     */
    public static void toast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks to confirm what message says; listener runs on OK.
     */
    public static void confirm(Context context, int title, String message, DialogBuilder.OnClickListener listener) {
        // Only OK runs the listener; Cancel has none.
        DialogBuilder.with(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void confirm(Context context, int title, int message, DialogBuilder.OnClickListener listener) {
        // Resolves the message resource, then goes through the String form, so both show the same
        // dialog.
        confirm(context, title, context.getString(message), listener);
    }

    public static void confirmText(Context context, String title, String message, DialogBuilder.OnClickListener listener) {
        // Takes the title as text, where confirm takes a resource id.
        DialogBuilder.with(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .setTitle(title)
                .show();
    }

    /**
     * Needs an Activity, unlike the other helpers here, which take any Context.
     */
    public static void showMessage(android.app.Activity activity, String title, String message) {
        DialogBuilder.with(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The title is a resource id and the body raw text, such as text built at run time.
     */
    public static void showText(Context context, int title, String text) {
        DialogBuilder.with(context).setTitle(title).setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows text with a button that copies it, telling the user with copied.
     */
    public static void showDialog(Context context, String text, int copied) {
        // The copy button puts the whole text on the clipboard, and ClipboardUtils shows the
        // copied message as a toast.
        DialogBuilder.with(context).setMessage(text)
                .setPositiveButton(android.R.string.copy, (button, result) -> ClipboardUtils.copy(context, text, copied))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

}
