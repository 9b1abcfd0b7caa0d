/*
 * Opens an address in whatever app handles it, or copies it to the clipboard when none does.
 */
package kit.base.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import lib.support.common.util.ClipboardUtils;

public class ExternalOpener {

    /**
     * Opens url in another app; with none to open it, copies it and says so with copied.
     */
    public static void open(Context context, String url, int copied) {
        try {
            // The new-task flag lets a non-activity context start the viewer.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            ClipboardUtils.copy(context, url, copied);
        }
    }

}
