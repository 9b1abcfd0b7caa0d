/*
 * Forwards progress and title events from the WebView to a TabHooks, which passes them to each
 * hook.
 */
package com.browser.core.client;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.tabs.TabWebView;

/**
 * The WebChromeClient of every page of a tab, handing its events to the tab's hooks.
 */
public class TabChromeClient extends WebChromeClient {

    private final TabHooks hooks;

    public TabChromeClient(TabHooks hooks) {
        this.hooks = hooks;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The cast expects every view this client serves to be a TabWebView; any other WebView
        // throws ClassCastException.
        hooks.onProgressChanged((TabWebView) view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        hooks.onReceivedTitle((TabWebView) view, title);
    }

}
