/*
 * Holds one page of a tab as a WebView that is created lazily and can be dropped and rebuilt,
 * keeping its history in a Bundle between lives. getWebView builds the view through the Callback,
 * gives it the page id and restores the saved state. suspendWebView saves the state and then
 * destroys the view, and getSavedState refreshes the bundle from a live view. setSavedState swaps
 * in a new bundle and drops the view, so the next getWebView restores from that bundle.
 */
package com.browser.core.webview;

import android.os.Bundle;
import android.webkit.WebBackForwardList;

import app.tabs.TabWebView;
import core.base.android.webview.WebViewCleaner;

public class TabPage {

    /**
     * Supplies fresh views, and after every restore is told which URL the view ended on; that URL
     * is null when none is known.
     */
    public interface Callback {
        TabWebView createWebView();
        void onRestored(TabWebView view, String url);
    }

    private final int pageId;
    private final Callback callback;

    /**
     * Null while the page has no live view; peekWebView and isWebViewReleased read it without
     * creating one.
     */
    private TabWebView webView;
    private Bundle savedState = new Bundle();

    public TabPage(int pageId, Callback callback) {
        this.pageId = pageId;
        this.callback = callback;
    }

    private TabWebView createWebView() { return callback.createWebView(); }

    private void destroyWebView() {
        // Repeated calls do nothing once the view is gone.
        if (webView == null) return;
        WebViewCleaner.clean(webView);
        webView = null;
    }

    private void restoreState() {
        if (webView == null) return;
        // An empty bundle means nothing was saved; the callback still gets a null URL so it can set
        // up the fresh view.
        if (savedState.isEmpty()) {
            callback.onRestored(webView, null);
            return;
        }

        WebBackForwardList list = webView.restoreState(savedState);
        // Takes the URL of the current history entry; a null list or a null current entry leaves
        // targetUrl null.
        String targetUrl = list != null && list.getCurrentItem() != null
                ? list.getCurrentItem().getUrl()
                : null;

        // When the restored history has no current URL, fall back to the stored "url" and load it
        // explicitly, after the callback has seen it.
        boolean needLoad = false;
        if (targetUrl == null || targetUrl.isEmpty()) {
            targetUrl = savedState.getString("url");
            needLoad = targetUrl != null && !targetUrl.isEmpty();
        }

        callback.onRestored(webView, targetUrl);
        if (needLoad) webView.loadUrl(targetUrl);
    }

    private void saveState() {
        if (webView == null) return;
        // Clear first so keys from an older save, such as a stale url, do not survive.
        savedState.clear();
        webView.saveState(savedState);
        String url = webView.getUrl();
        // The url key backs restoreState's fallback for when the restored history has no current
        // entry.
        if (url != null && !url.isEmpty()) savedState.putString("url", url);
    }

    public TabWebView getWebView() {
        if (webView != null) return webView;
        webView = createWebView();
        // The id is set before restoreState runs, so the callback already sees a view that carries
        // the page id.
        webView.setId(pageId);
        restoreState();
        return webView;
    }

    public TabWebView peekWebView() { return webView; }

    public Bundle getSavedState() {
        // With no live view, this returns the bundle from the last save or from setSavedState,
        // unchanged.
        if (webView != null) saveState();
        return savedState;
    }

    public boolean isWebViewReleased() { return webView == null; }

    public void destroy() { destroyWebView(); }

    public void suspendWebView() {
        if (webView == null) return;
        // Save before destroying: destroyWebView nulls the view, and saveState does nothing
        // without one.
        saveState();
        destroyWebView();
    }

    public void setSavedState(Bundle bundle) {
        // The bundle is kept by reference, so later saves clear the caller's object and write into
        // it.
        savedState = bundle;
        // Dropping the live view makes the next getWebView restore from this bundle; the old
        // view's unsaved state is lost.
        destroyWebView();
    }
}
