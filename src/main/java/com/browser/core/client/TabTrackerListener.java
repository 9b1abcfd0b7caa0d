/*
 * Defines the callbacks through which TabStateTracker forwards a tab's page events: attachment,
 * URL changes, navigations and state-flag changes. It also collects a vote on whether a URL opens
 * as a new page.
 */
package com.browser.core.client;

import app.tabs.TabWebView;

/**
 * Receives the state events of the pages of a tab from its TabStateTracker.
 */
public interface TabTrackerListener {

    /**
     * A page view was created, or reattached, for the tab.
     */
    void onAttached(TabWebView view);

    /**
     * Called from TabStateTracker.updateUrl with the URL it was given, on every listener in turn.
     */
    void onUrlChanged(TabWebView view, String url);

    /**
     * A navigation to url starts in view and enters its history.
     */
    void onNavigate(TabWebView view, String url);

    /**
     * flags tells which parts of the tab's state changed; 63 is all of them.
     */
    void onStateChanged(TabWebView view, int flags);

    /**
     * Whether url is to open as a new page of the tab, leaving view behind it; automatic is true
     * for redirects and navigations without a user gesture.
     */
    boolean shouldOpenNewPage(TabWebView view, String url, boolean automatic);

}
