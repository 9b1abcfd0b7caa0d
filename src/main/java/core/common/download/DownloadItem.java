/*
 * Holds the fields of one download as fixed values and answers whether its stored file still
 * exists. DownloadStore builds these from a DownloadManager row plus its own saved type and date.
 * Nothing here changes after construction.
 */
package core.common.download;

import android.app.DownloadManager;
import android.net.Uri;

/**
 * A download: the store's record of one, or a file found in the download folder. Its status is
 * DownloadManager's STATUS_ values.
 */
public class DownloadItem {

    private final long id;

    private final int status;

    private final long totalBytes;

    private final long downloadedBytes;

    private final String fileName;

    private final String path;

    /**
     * Null while the system has no local file for the download; hasFile then reports false.
     */
    private final Uri uri;

    private final String contentType;

    /**
     * Milliseconds since the epoch, or 0 when no date was saved.
     */
    private final long date;

    /**
     * path is where the download came from, uri where it is kept.
     */
    public DownloadItem(long id, int status, long totalBytes, long downloadedBytes, String fileName,
                        String path, Uri uri, String contentType, long date) {
        this.id = id;
        this.status = status;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        // A null name becomes an empty string, so getFileName never returns null.
        this.fileName = fileName == null ? "" : fileName;
        this.path = path;
        this.uri = uri;
        this.contentType = contentType;
        this.date = date;
    }

    public long getId() { return id; }

    public int getStatus() { return status; }

    public long getTotalBytes() { return totalBytes; }

    public long getDownloadedBytes() { return downloadedBytes; }

    public String getFileName() { return fileName; }

    public String getPath() { return path; }

    /**
     * Returns the same value as getPath, the source address.
     */
    public String getUrl() { return path; }

    public Uri getUri() { return uri; }

    public String getContentType() { return contentType; }

    public long getDate() { return date; }

    /**
     * Whether the downloaded file is still there.
     */
    public boolean hasFile() {
        if (uri == null) {
            return false;
        }
        // Only a file: URI is checked on disk; any other scheme, such as content:, counts as
        // present without a check.
        return !"file".equals(uri.getScheme()) || new java.io.File(uri.getPath()).exists();
    }

    /**
     * A finished download whose file is gone.
     */
    public boolean isFlagged() {
        return status == DownloadManager.STATUS_SUCCESSFUL && !hasFile();
    }

}
