/*
 * Routes the WebView callbacks of a tab's pages through the clients of a TabRegistry, in the
 * registry's priority order. Both URL-override callbacks return true at the first client that
 * claims the URL, and shouldInterceptRequest returns the first non-null response. When no client
 * acts, the WebView handles the load itself.
 */
package com.browser.core.client;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.tabs.TabWebView;

/**
 * The WebViewClient of every page of a tab: a URL is claimed as soon as one registered client
 * claims it.
 */
public class TabViewClient extends WebViewClient {

    /**
     * Read on every callback, so clients added to or released from the registry take effect on the
     * next load.
     */
    private final TabRegistry registry;

    public TabViewClient(TabRegistry registry) {
        this.registry = registry;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        for (BaseViewClient client : registry.getClients()) {
            // A view that is not a TabWebView makes this cast throw ClassCastException.
            if (client.shouldOverrideUrlLoading((TabWebView) view, request)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        for (BaseViewClient client : registry.getClients()) {
            WebResourceResponse response = client.shouldInterceptRequest((TabWebView) view, request);
            // A null response passes the request on to the next client; later clients are not
            // asked once one answers.
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    /**
     * The deprecated String form of the callback follows the same first-claim rule, giving clients
     * the URL instead of the request.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        for (BaseViewClient client : registry.getClients()) {
            if (client.shouldOverrideUrlLoading((TabWebView) view, url)) {
                return true;
            }
        }
        return false;
    }

}
