/*
 * A WebView for one tab that adds optional privacy headers to page loads and keeps per-tab
 * metadata: an id, an accent colour and an empty-tab flag. A forward-navigation budget lets
 * callers disable forward until the user goes back. The accent colour is saved and restored
 * alongside the WebView state bundle.
 */
package app.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.util.HashMap;

public class TabWebView extends WebView {

    /**
     * A bitmask: 1 adds the dnt header, 2 adds save-data and 4 adds Sec-GPC in loadUrl.
     */
    private int flags = 0;
    private int navBudget = Integer.MAX_VALUE; // to prevent the forward navigation
    private String pendingReferer = null;
    private int accentColor = 0;
    private int tabId = 0;

    private boolean emptyTab = false;

    public TabWebView(Context context) {
        super(context);
    }

    public void addFlags(int flag) {
        this.flags |= flag;
    }

    public void removeFlags(int flag) {
        this.flags &= ~flag;
    }

    public boolean isEmptyTab() {
        return emptyTab;
    }

    @Override
    public boolean canGoForward() {
        return navBudget > 0 && super.canGoForward();
    }

    public void blockForward() {
        navBudget = 0;
    }

    public void unblockForward() {
        navBudget = Integer.MAX_VALUE;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getFlags() {
        return flags;
    }

    public int getTabId() {
        return tabId;
    }

    @Override
    public void goBack() {
        // After blockForward the budget is 0. Each back step raises it by one, so the user can go
        // forward exactly as far as they went back. For example: block, goBack (budget 1),
        // goForward (budget 0), and forward is disabled again.
        if (navBudget < Integer.MAX_VALUE && canGoBack()) {
            navBudget++;
        }
        super.goBack();
    }

    @Override
    public void goForward() {
        // Moves and decrements only when forward is allowed, so the budget never drops below zero.
        if (canGoForward()) {
            navBudget--;
            super.goForward();
        }
    }

    @Override
    public void loadUrl(String url) {
        // With no flags set, the plain load is used and any pending referer is not sent. It stays
        // queued for a later flagged load.
        if (flags == 0) {
            super.loadUrl(url);
            return;
        }

        HashMap<String, String> headers = new HashMap<>();
        if ((flags & 1) == 1) {
            headers.put("dnt", "1");
        }
        if ((flags & 2) == 2) {
            headers.put("save-data", "on");
        }
        if ((flags & 4) == 4) {
            headers.put("Sec-GPC", "1");
        }
        if (pendingReferer != null) {
            // The referer applies to one load only and is cleared once sent.
            headers.put("referer", pendingReferer);
            pendingReferer = null;
        }
        super.loadUrl(url, headers);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // A horizontally clamped overscroll while attached marks the tab as empty.
        if (clampedX && this.getParent() != null) {
            emptyTab = true;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each touch-down recomputes the flag, resetting it to whether any page is loaded.
            emptyTab = getUrl() == null;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        // If the bundle has no COLOR entry, the current accent colour is kept.
        setAccentColor(inState.getInt("COLOR", accentColor));
        return super.restoreState(inState);
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        WebBackForwardList list = super.saveState(outState);
        // The colour is written only when the WebView actually saved its history.
        if (list != null) {
            outState.putInt("COLOR", getAccentColor());
        }
        return list;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setReferer(String referer) {
        // Only http(s) referers are kept. Anything else, including null, clears the pending value.
        this.pendingReferer = URLUtil.isNetworkUrl(referer) ? referer : null;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }
}
