/*
 * Converts between local data and the sync payload. exportData builds a field map from the
 * bookmark store and, on request, the AdFilter export; importData parses a JSON response with the
 * same field names and merges it back. Bookmarks are matched by URL alone, so an import only adds
 * and never removes or renames.
 */
package mark.via.common.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adblock.AdFilter;
import mark.via.app.AppComponents;
import mark.via.data.model.BookmarkRecord;
import mark.via.data.store.BookmarkStore;
import timber.log.Timber;

/**
 * What sync uploads and downloads: the bookmarks as a JSON list, and the ad-block state as its
 * JSON export.
 */
public class BookmarkSync {

    /**
     * "bookmark" and, with adBlock, "adblock" as the upload's fields.
     */
    public static Map<String, String> exportData(Context context, AdFilter filter, boolean adBlock) {
        JSONArray bookmarks = new JSONArray();
        List<BookmarkRecord> records = AppComponents.getBookmarks().list(BookmarkStore.BOOKMARKS);
        try {
            for (BookmarkRecord record : records) {
                bookmarks.put(new JSONObject().put("title", record.getTitle()).put("url", record.getUrl()));
            }
        } catch (JSONException e) {
            // Rethrown as an unchecked exception, so exportData declares no checked exception.
            throw new IllegalStateException(e);
        }
        Map<String, String> data = new HashMap<>();
        data.put("bookmark", bookmarks.toString());
        if (adBlock) {
            data.put("adblock", filter.toJson(Integer.MAX_VALUE).toString());
        }
        return data;
    }

    /**
     * Adds the downloaded bookmarks that are new and takes the ad-block state.
     */
    public static void importData(Context context, String response, AdFilter filter) {
        try {
            JSONObject data = new JSONObject(response);
            BookmarkStore store = AppComponents.getBookmarks();
            // The bookmark field holds a JSON string that has to be parsed again, which matches
            // how exportData stores it; a missing field reads as an empty list.
            JSONArray bookmarks = new JSONArray(data.optString("bookmark", "[]"));
            for (int i = 0; i < bookmarks.length(); i++) {
                JSONObject bookmark = bookmarks.getJSONObject(i);
                // A URL that is already stored is skipped, so importing the same response twice
                // adds nothing. An entry with no url throws: the bookmarks before it stay added,
                // and the ad-block state is not imported.
                if (store.findRecord(bookmark.getString("url")) == null) {
                    store.add(BookmarkStore.BOOKMARKS, bookmark.optString("title"), bookmark.getString("url"));
                }
            }
            filter.importJson(data.optString("adblock"));
        } catch (JSONException e) {
            // Any parse failure is only logged, and the caller gets no signal.
            Timber.e(e);
        }
    }

}
