/*
 * Keeps each site's settings as serialized JSON under its domain in the private sites preferences
 * file, and passes bookmark and history searches on to BookmarkStore. get always returns an
 * object, falling back to fresh defaults when nothing valid is stored.
 */
package mark.via.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.data.model.BookmarkRecord;
import mark.via.data.site.SiteSettings;

/**
 * The settings of each site, by domain, and the bookmark and history search that the URL input
 * suggests from.
 */
public class SiteSettingsStore {

    private final SharedPreferences prefs;

    private final BookmarkStore bookmarks;

    public SiteSettingsStore(Context context, BookmarkStore bookmarks) {
        prefs = context.getSharedPreferences("sites", Context.MODE_PRIVATE);
        this.bookmarks = bookmarks;
    }

    /**
     * The stored settings of domain, or new default ones.
     */
    public SiteSettings get(String domain) {
        SiteSettings settings = SiteSettings.deserialize(prefs.getString(domain, null));
        return settings == null ? new SiteSettings() : settings;
    }

    public void put(String domain, SiteSettings settings) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a get right after sees the new value.
        prefs.edit().putString(domain, settings.serialize()).apply();
    }

    public void remove(String domain) {
        prefs.edit().remove(domain).apply();
    }

    public boolean contains(String domain) {
        // True for any stored key, even one whose text get would discard.
        return prefs.contains(domain);
    }

    public List<String> getDomains() {
        // Every key in the sites file, sorted as strings.
        List<String> domains = new ArrayList<>(prefs.getAll().keySet());
        Collections.sort(domains);
        return domains;
    }

    public List<BookmarkRecord> searchBookmarks(String text, int limit) {
        return bookmarks.search(BookmarkStore.BOOKMARKS, text, limit);
    }

    public List<BookmarkRecord> searchHistory(String text, int limit) {
        return bookmarks.search(BookmarkStore.HISTORY, text, limit);
    }

}
