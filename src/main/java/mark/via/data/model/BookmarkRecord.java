/*
 * Holds one row read from the bookmark or history table, fixed at construction;
 * BookmarkStore.query makes these and gives every row of one table the same icon.
 */
package mark.via.data.model;

/**
 * A bookmark or history entry; its icon tells which of the two it is.
 */
public class BookmarkRecord {

    private final long id;

    private final String title;

    private final String url;

    /**
     * Milliseconds since the epoch at which BookmarkStore.add last wrote this URL.
     */
    private final long time;

    /**
     * A drawable resource id: b0 for bookmark rows and bk for history rows, as BookmarkStore.query
     * sets it.
     */
    private final int icon;

    public BookmarkRecord(long id, String title, String url, long time, int icon) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.time = time;
        this.icon = icon;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }

    public int getIcon() {
        return icon;
    }

}
