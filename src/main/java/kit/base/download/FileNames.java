/*
 * Names a download file with the platform's URLUtil.guessFileName.
 */
package kit.base.download;

import android.webkit.URLUtil;

public class FileNames {

    /**
     * The file name a download gets: the Content-Disposition's, or one from the address and type.
     */
    public static String guess(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

}
