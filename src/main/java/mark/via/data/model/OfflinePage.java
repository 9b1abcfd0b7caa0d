/*
 * Describes one file in the offline directory; OfflineViewModel builds these with the file name,
 * less its extension, as the title and the file's modification time as the time.
 */
package mark.via.data.model;

/**
 * A page saved for offline reading: a web archive or a PDF file.
 */
public class OfflinePage {

    private final String title;

    private final String path;

    private final long time;

    public OfflinePage(String title, String path, long time) {
        this.title = title;
        this.path = path;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public boolean isPdf() {
        // Case is folded with the root locale, so report.PDF counts as a PDF too.
        return path.toLowerCase(java.util.Locale.ROOT).endsWith(".pdf");
    }

}
