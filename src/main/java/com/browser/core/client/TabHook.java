/*
 * Listener for two page events: loading progress from 0 to 100, as WebChromeClient reports it, and
 * a new title.
 */
package com.browser.core.client;

import app.tabs.TabWebView;

/**
 * Receives the page events of a tab's TabChromeClient.
 */
public interface TabHook {

    void onProgressChanged(TabWebView view, int progress);

    void onReceivedTitle(TabWebView view, String title);

}
