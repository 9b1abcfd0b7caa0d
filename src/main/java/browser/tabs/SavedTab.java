/*
 * Wraps a saved tab Bundle, reading its URL and TITLE keys once, so a controller can show them
 * before it restores the pages on activation.
 */
package browser.tabs;

import android.os.Bundle;

public class SavedTab implements UrlSource {

    private final Bundle state;

    private final String url;

    private final String title;

    public SavedTab(Bundle state) {
        this.state = state;
        this.url = state.getString("URL", null);
        this.title = state.getString("TITLE", null);
    }

    public Bundle getState() {
        return state;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

}
