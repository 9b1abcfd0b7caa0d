/*
 * Wraps the system DownloadManager: it queues downloads with the page's cookies, reads rows back
 * as DownloadItem, removes them and builds the intent that opens one. Each download's id is the
 * key for its saved type and date in a private SharedPreferences file, and for its place in a
 * comma-separated id list in AppPreferences, newest first. enqueue, redownload and delete keep the
 * three stores in step, and listeners keyed by an int are told which id changed. A
 * finished-download action notifies every listed id.
 */
package core.common.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mark.via.config.AppPreferences;
import mark.via.download.FileEntry;
import mark.via.receiver.ActionReceiver;

/**
 * The app's downloads, kept by the system's DownloadManager. The app remembers each record's
 * type and date, and the ids of its records in AppPreferences; its listeners hear of every change.
 */
public class DownloadStore implements ActionReceiver.ActionListener {

    /**
     * One shared store; getInstance rebuilds it when called with a different application context.
     */
    private static DownloadStore instance;

    private final Context context;

    private final DownloadManager manager;

    private final SharedPreferences records;

    /**
     * Keyed so a caller can replace or remove its own listener; adding under a used key replaces
     * the earlier one.
     */
    private final Map<Integer, Listener> listeners = new HashMap<>();

    private DownloadStore(Context context) {
        this.context = context.getApplicationContext();
        manager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Holds "<id>.type" and "<id>.date" for each queued download.
        records = this.context.getSharedPreferences("downloads", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadStore(context);
        }
        return instance;
    }

    /**
     * Starts the download of a confirmed prompt: its address, name, type and user agent.
     */
    public long add(FileEntry entry) {
        return enqueue(entry.getUrl(), entry.getName(), entry.getMimeType(), entry.getUserAgent());
    }

    private long enqueue(String url, String name, String type, String userAgent) {
        // Saves under a fixed subfolder of the public Downloads directory, keeping the given name,
        // and shows a notification while running and after it completes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(name)
                .setMimeType(type)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "mark.via/files/" + name);
        // The WebView's cookies for the address go with the request, so a download that needs the
        // page's session can still succeed.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            request.addRequestHeader("Cookie", cookie);
        }
        if (userAgent != null) {
            request.addRequestHeader("User-Agent", userAgent);
        }
        long id = manager.enqueue(request);
        // The type and the enqueue time in milliseconds are saved under the id the system
        // returned, because get reads them back from here.
        records.edit().putString(id + ".type", type).putLong(id + ".date", System.currentTimeMillis()).apply();
        AppPreferences prefs = AppPreferences.getInstance(context);
        String ids = prefs.getSelectedIds();
        // The new id goes in front; with "5,3" and new id 7 the list becomes "7,5,3", and an empty
        // list becomes "7".
        prefs.setSelectedIds(ids.isEmpty() ? String.valueOf(id) : id + "," + ids);
        notifyChanged(id);
        return id;
    }

    /**
     * The records of the comma-separated ids that the system still has.
     */
    public List<DownloadItem> list(String ids) {
        List<DownloadItem> items = new ArrayList<>();
        // Blank pieces are skipped, and ids the system no longer knows come back null from get and
        // are left out, so the result can be shorter than the id list.
        for (String id : ids.split(",")) {
            DownloadItem item = id.trim().isEmpty() ? null : get(Long.parseLong(id.trim()));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public DownloadItem get(long id) {
        // Try-with-resources closes the cursor; a null cursor or no row for the id gives null.
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // The local URI is null until the system has a file for the download.
            String local = string(cursor, DownloadManager.COLUMN_LOCAL_URI);
            return new DownloadItem(id,
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)),
                    cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
                    cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)),
                    string(cursor, DownloadManager.COLUMN_TITLE),
                    string(cursor, DownloadManager.COLUMN_URI),
                    local == null ? null : Uri.parse(local),
                    records.getString(id + ".type", null),
                    records.getLong(id + ".date", 0));
        }
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column gives a negative index, read here as null instead of an error.
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * Downloads the record's address again; the new record takes its place. -1 when it can't.
     */
    public long redownload(DownloadItem item) {
        // Without a source address nothing can be queued again.
        if (item.getUrl() == null) {
            return -1;
        }
        try {
            // Queued with the same name and type but no user agent, so that header is left out;
            // the old record is removed only after this succeeds, so a failure keeps it.
            long id = enqueue(item.getUrl(), item.getFileName(), item.getContentType(), null);
            delete(item.getId());
            return id;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Removes the record and its file.
     */
    public void delete(long id) {
        // DownloadManager.remove also deletes the downloaded file.
        manager.remove(id);
        // delete tells no listener itself.
        records.edit().remove(id + ".type").remove(id + ".date").apply();
        AppPreferences prefs = AppPreferences.getInstance(context);
        // Rebuilds the id list without this id; "7,5,3" minus 5 gives "7,3", and an absent id
        // leaves the list as it was.
        List<String> ids = new ArrayList<>(List.of(prefs.getSelectedIds().split(",")));
        ids.remove(String.valueOf(id));
        prefs.setSelectedIds(String.join(",", ids));
    }

    /**
     * 0 with the intent that opens a finished download, 1 while it is not finished, 2 when its file
     * is gone.
     */
    public Pair<Integer, Intent> getOpenIntent(DownloadItem item) {
        // Code 1 covers every status other than successful: pending, running, paused and failed.
        if (item.getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
            return new Pair<>(1, null);
        }
        if (!item.hasFile()) {
            return new Pair<>(2, null);
        }
        // The read grant lets the receiving app open a content URI, and the new-task flag lets the
        // intent start from a non-activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(item.getUri(), item.getContentType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return new Pair<>(0, intent);
    }

    public void addListener(int key, Listener listener) {
        listeners.put(key, listener);
    }

    public void removeListener(int key) {
        listeners.remove(key);
    }

    private void notifyChanged(long id) {
        // Iterates over a copy, so a listener may add or remove listeners during the call.
        for (Listener listener : new ArrayList<>(listeners.values())) {
            listener.onChanged(id);
        }
    }

    /**
     * A download finished: each record may have changed.
     */
    @Override
    public void onAction(String action) {
        // The action does not say which download changed, so every listed id is reported.
        for (String id : AppPreferences.getInstance(context).getSelectedIds().split(",")) {
            if (!id.isEmpty()) {
                notifyChanged(Long.parseLong(id));
            }
        }
    }

    public interface Listener {
        void onChanged(long id);
    }

}
