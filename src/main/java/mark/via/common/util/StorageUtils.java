/*
 * Decides whether a saved file can be read and opens a stream for a new file in shared storage.
 * From Android 10 the file is inserted into the MediaStore Downloads collection and written
 * through the content resolver. Before that, it is written straight under the external storage
 * root, which needs the storage permission.
 */
package mark.via.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageUtils {

    /**
     * Whether the app can reach the file: one without a path is a download the app put in the
     * Downloads collection, its own from Android 10 on.
     */
    public static boolean canAccess(Context context, String path) {
        // A file with a path is tested by its read rights on that path.
        return path == null ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q : new File(path).canRead();
    }

    /**
     * A new file name in dir (relative to external storage) of the Downloads collection.
     */
    public static OutputStream openOutputStream(Context context, String dir, String name, String mimeType)
            throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, name);
            values.put(MediaStore.Downloads.MIME_TYPE, mimeType);
            values.put(MediaStore.Downloads.RELATIVE_PATH, dir);
            // insert returns null when the provider refuses the row; that null is passed to the
            // caller instead of an exception.
            Uri uri = context.getContentResolver().insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
            return uri == null ? null : context.getContentResolver().openOutputStream(uri);
        }
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // The result of mkdirs is not checked: an existing folder also returns false, and a real
        // failure surfaces as a FileNotFoundException on the next line.
        folder.mkdirs();
        // An existing file of that name is overwritten.
        return new FileOutputStream(new File(folder, name));
    }

}
