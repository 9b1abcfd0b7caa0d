/*
 * Opens a write stream to a content Uri through the context's ContentResolver; the caller must
 * close it.
 */
package app.support.core.util;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public class UriStreams {

    public static OutputStream openOutputStream(Context context, Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(uri);
    }

}
