/*
 * Holds the web view of a tab's current page inside one container view.
 */
package browser.tabs;

import android.content.Context;
import android.view.ViewGroup;

import app.tabs.TabWebView;

public interface TabHost {

    Context getContext();

    void addView(TabWebView view);

    void removeAllViews();

    ViewGroup getContainer();

}
