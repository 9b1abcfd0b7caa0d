/*
 * Stands in for the media store provider in tests. install registers it under the MediaStore
 * authority; insert keeps each values row and returns the given URI with the row's index appended;
 * openFile maps that index to a file in the cache folder; query lists matching rows newest first.
 * A row's id is its index in rows and file(row) holds its content, so a URI from insert is what
 * openFile and query expect.
 */
package mark.via;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The host's part: a device's media store, keeping inserted downloads as files. */
public class FakeMediaStore extends ContentProvider {

    public final List<ContentValues> rows = new ArrayList<>();

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    public File file(int row) {
        return new File(getContext().getCacheDir(), "media" + row);
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The id equals the row's index, so the id, the last URI segment and file(row) all agree.
        values.put(MediaStore.Downloads._ID, rows.size());
        // Seconds now plus one plus the row count, so each new row dates later than the ones
        // before, e.g. rows 0 and 1 added within the same second get now+1 and now+2.
        values.put(MediaStore.Downloads.DATE_ADDED, System.currentTimeMillis() / 1000 + 1 + rows.size());
        rows.add(values);
        return Uri.withAppendedPath(uri, String.valueOf(rows.size() - 1));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // The last segment is parsed as the row index; a segment that is not a number throws
        // NumberFormatException.
        return ParcelFileDescriptor.open(file(Integer.parseInt(uri.getLastPathSegment())),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Walks from the last row to the first, so the newest inserts come first in the cursor.
        for (int i = rows.size() - 1; i >= 0; i--) {
            ContentValues row = rows.get(i);
            // The size is read from the file on each query, so it reflects what was written since
            // insert; a file never opened reads as 0.
            row.put(MediaStore.Downloads.SIZE, file(i).length());
            // Only the first argument is used: its % signs are dropped and the rest must start the
            // row's relative path, e.g. "Download/%" matches "Download/app/". The selection string
            // itself is ignored.
            if (row.getAsString(MediaStore.Downloads.RELATIVE_PATH).startsWith(args[0].replace("%", ""))) {
                Object[] values = new Object[projection.length];
                // Columns the row does not hold come out as null.
                for (int c = 0; c < projection.length; c++) {
                    values[c] = row.get(projection[c]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override public String getType(Uri uri) { return null; }

    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
