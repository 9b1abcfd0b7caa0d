/*
 * Maps between MIME types and file extensions through the platform's MimeTypeMap, turning null
 * input into null or a caller's default.
 */
package core.common.base.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeUtils {

    public static String getExtensionFromMimeType(String mimeType) {
        // A null type returns null without asking the map.
        return mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * The type of extension, or def when it is not known.
     */
    public static String getMimeTypeFromExtension(String extension, String def) {
        String type = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        return type == null ? def : type;
    }

}
