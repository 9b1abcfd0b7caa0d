/*
 * Base of per-tab clients, with defaults that change nothing: both shouldOverrideUrlLoading forms
 * return false and shouldInterceptRequest returns null. Subclasses override only the callbacks
 * they need.
 */
package com.browser.core.client;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.tabs.TabWebView;

/**
 * A client registered in a tab's TabRegistry; TabViewClient asks each one in turn.
 */
public abstract class BaseViewClient {

    /**
     * false leaves the navigation to the WebView.
     */
    public boolean shouldOverrideUrlLoading(TabWebView view, WebResourceRequest request) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(TabWebView view, String url) {
        return false;
    }

    /**
     * A response in place of the request's, or null to load it.
     */
    public WebResourceResponse shouldInterceptRequest(TabWebView view, WebResourceRequest request) {
        return null;
    }

}
