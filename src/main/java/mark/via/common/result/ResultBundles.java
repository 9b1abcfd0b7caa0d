/*
 * Packs an optional URL and open mode into a Bundle under the keys "url" and "mode". A null result
 * gives an empty bundle, so a reader must expect both keys to be absent.
 */
package mark.via.common.result;

import android.os.Bundle;

/**
 * The bundle a screen hands back to the browser: a page to open, and how.
 */
public class ResultBundles {

    /**
     * An empty bundle when nothing was chosen.
     */
    public static Bundle create(Result result) {
        Bundle bundle = new Bundle();
        if (result != null) {
            bundle.putString("url", result.url);
            bundle.putInt("mode", result.mode);
        }
        return bundle;
    }

    /**
     * A page to open: mode 0 in the current tab, 1 in a new tab, 2 in a new tab behind it.
     */
    public static class Result {

        final String url;

        /**
         * The mode is not checked here; any int is stored as given.
         */
        final int mode;

        public Result(String url, int mode) {
            this.url = url;
            this.mode = mode;
        }

    }

}
