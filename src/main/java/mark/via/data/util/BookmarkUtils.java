/*
 * Answers two yes-or-no questions about a URL for callers that hold a Context; a null URL gets
 * false from both.
 */
package mark.via.data.util;

import android.content.Context;

import mark.via.app.AppComponents;
import mark.via.config.AppPreferences;

public class BookmarkUtils {

    public static boolean isRecord(Context context, String url) {
        return url != null && AppComponents.getBookmarks().findRecord(url) != null;
    }

    /**
     * An exact string match, so a URL that differs only by a trailing slash is not the home page.
     */
    public static boolean isHomePage(Context context, String url) {
        return url != null && url.equals(AppPreferences.getInstance(context).getHomeUrl());
    }

}
