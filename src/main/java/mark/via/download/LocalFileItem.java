/*
 * A DownloadItem subclass used only to mark rows built from files on disk, which the fragment
 * detects with instanceof.
 */
package mark.via.download;

import android.net.Uri;

import core.common.download.DownloadItem;

/**
 * 本地已下载文件条目，与下载记录 DownloadItem 作区分
 */
public class LocalFileItem extends DownloadItem {

    public LocalFileItem(long id, int state, long size, long sizeOnDisk, String name,
                         String path, Uri uri, String contentType, long dateCreated) {
        super(id, state, size, sizeOnDisk, name, path, uri, contentType, dateCreated);
    }
}
