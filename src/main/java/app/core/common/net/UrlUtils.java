/*
 * URL checks built on Android's Uri and URLUtil: validation, lower-casing the scheme and
 * authority, and host extraction. Each trims its input first.
 */
package app.core.common.net;

import android.net.Uri;
import android.webkit.URLUtil;

import java.util.Locale;

public class UrlUtils {

    /**
     * An http or https address with a host.
     */
    public static boolean isValid(String url) {
        String value = url == null ? "" : url.trim();
        return URLUtil.isNetworkUrl(value) && getHost(value) != null;
    }

    /**
     * The address trimmed, with its scheme and host in lower case.
     */
    public static String normalize(String url) {
        Uri uri = Uri.parse(url.trim());
        // Text without a scheme or authority, e.g. "example.com/x", is only trimmed.
        if (uri.getScheme() == null || uri.getAuthority() == null) {
            return url.trim();
        }
        return uri.buildUpon()
                .scheme(uri.getScheme().toLowerCase(Locale.ROOT))
                .encodedAuthority(uri.getEncodedAuthority().toLowerCase(Locale.ROOT))
                .build().toString();
    }

    /**
     * The host in lower case, as the WebView gives it.
     */
    public static String getHost(String url) {
        String host = url == null ? null : Uri.parse(url.trim()).getHost();
        // An empty host counts as none.
        return host == null || host.isEmpty() ? null : host.toLowerCase(Locale.ROOT);
    }

}
