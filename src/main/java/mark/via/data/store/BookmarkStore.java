/*
 * Stores bookmarks and history as two SQLite tables of the same shape in browser.db, each holding
 * at most one row per url. Writes go through add, setTitle and remove, which take the table name.
 * Reads go through the private query, which orders rows by time, newest first, and turns each row
 * into a BookmarkRecord with the table's icon. Callers pass one of the two constants as table.
 */
package mark.via.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.andriod.weici.senior.spad.R;

import java.util.ArrayList;
import java.util.List;

import mark.via.data.model.BookmarkRecord;

/**
 * Bookmarks and history in SQLite, one row per URL in each table.
 */
public class BookmarkStore extends SQLiteOpenHelper {

    public static final String BOOKMARKS = "bookmarks";

    public static final String HISTORY = "history";

    public BookmarkStore(Context context) {
        super(context, "browser.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables share one schema; url is UNIQUE so that add can replace an existing row
        // rather than add a second one.
        for (String table : new String[] {BOOKMARKS, HISTORY}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " title TEXT, url TEXT UNIQUE NOT NULL, time INTEGER NOT NULL)");
        }
    }

    /**
     * The version passed to super is 1, so the framework calls this only after that number is
     * raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds url to table, or moves its row to now with the new title.
     */
    public void add(String table, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE deletes the row with the same url and inserts a fresh one, so the entry
        // gets a new _id and the current time and rises to the top of list.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setTitle(String table, String url, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // Only the title changes; time is kept, so the row keeps its place in the order.
        getWritableDatabase().update(table, values, "url = ?", new String[] {url});
    }

    public void remove(String table, String url) {
        // Deleting a url that is not in the table changes nothing.
        getWritableDatabase().delete(table, "url = ?", new String[] {url});
    }

    /**
     * The bookmark of url, or null.
     */
    public BookmarkRecord findRecord(String url) {
        // String.valueOf turns a null url into the text null, which is then looked up like any
        // URL; url is unique, so at most one row comes back.
        List<BookmarkRecord> records = query(BOOKMARKS, "url = ?", new String[] {String.valueOf(url)}, null);
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * The newest rows of table first.
     */
    public List<BookmarkRecord> list(String table) {
        return query(table, null, null, null);
    }

    /**
     * At most limit rows of table whose title or URL holds text, newest first.
     */
    public List<BookmarkRecord> search(String table, String text, int limit) {
        // Escapes the escape character first, then % and _, so that they match literally; for
        // 50%_off the pattern is %50\%\_off%. Empty text gives %% and matches every row.
        String like = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        return query(table, "title LIKE ? ESCAPE '\\' OR url LIKE ? ESCAPE '\\'", new String[] {like, like},
                String.valueOf(limit));
    }

    private List<BookmarkRecord> query(String table, String where, String[] args, String limit) {
        // All rows of one table share one icon: b0 for bookmarks, bk for any other table.
        int icon = BOOKMARKS.equals(table) ? R.drawable.b0 : R.drawable.bk;
        List<BookmarkRecord> records = new ArrayList<>();
        // try-with-resources closes the cursor even if a read fails; a null limit means no limit.
        try (Cursor cursor = getReadableDatabase().query(table, new String[] {"_id", "title", "url", "time"},
                where, args, null, null, "time DESC", limit)) {
            while (cursor.moveToNext()) {
                // Column indexes follow the order of the projection above.
                records.add(new BookmarkRecord(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), icon));
            }
        }
        return records;
    }

}
