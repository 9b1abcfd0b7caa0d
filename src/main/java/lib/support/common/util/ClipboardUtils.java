/*
 * Copies plain text to the system clipboard and confirms it with a short toast.
 */
package lib.support.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class ClipboardUtils {

    /**
     * Puts text on the clipboard and shows the message that says what was copied.
     */
    public static void copy(Context context, String text, int messageId) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip; the clip has no label.
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
        // messageId must be a string resource id.
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

}
