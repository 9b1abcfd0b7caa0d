/*
 * Hosts a tab's web views inside one FrameLayout that fills its parent. Each added view is
 * stretched to fill it too, and the container is what a tab hands out as its view.
 */
package browser.tabs;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.tabs.TabWebView;

public class FrameTabHost implements TabHost {

    /**
     * Shared by the container and every child, so both match the parent's width and height.
     */
    private final static FrameLayout.LayoutParams FILL_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

    private final FrameLayout container;

    public FrameTabHost(Context context) {
        container = new FrameLayout(context);
        container.setLayoutParams(FILL_PARAMS);
    }

    @Override
    public Context getContext() {
        return container.getContext();
    }

    @Override
    public void addView(TabWebView view) {
        container.addView(view, FILL_PARAMS);
    }

    @Override
    public void removeAllViews() {
        container.removeAllViews();
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }

}
