/*
 * Passes a tab's page events to its listeners in the order they were added. Each event method
 * calls the matching listener method on every listener. shouldOpenNewPage instead returns at the
 * first listener that answers true. After release every event is dropped, and shouldOpenNewPage
 * returns false.
 */
package com.browser.core.client;

import java.util.ArrayList;
import java.util.List;

import app.tabs.TabWebView;

/**
 * Hands the state events of a tab's pages to its listeners.
 */
public class TabStateTracker {

    /**
     * Duplicates are kept, so a listener added twice hears each event twice.
     */
    private final List<TabTrackerListener> listeners = new ArrayList<>();

    public void addListener(TabTrackerListener listener) {
        listeners.add(listener);
    }

    public void attach(TabWebView view) {
        for (TabTrackerListener listener : listeners) {
            listener.onAttached(view);
        }
    }

    public void updateUrl(TabWebView view, String url) {
        for (TabTrackerListener listener : listeners) {
            listener.onUrlChanged(view, url);
        }
    }

    public void onNavigate(TabWebView view, String url) {
        for (TabTrackerListener listener : listeners) {
            listener.onNavigate(view, url);
        }
    }

    public void notifyChanged(TabWebView view, int flags) {
        for (TabTrackerListener listener : listeners) {
            listener.onStateChanged(view, flags);
        }
    }

    /**
     * True as soon as one listener wants a new page; with none, every URL stays in view.
     */
    public boolean shouldOpenNewPage(TabWebView view, String url, boolean automatic) {
        for (TabTrackerListener listener : listeners) {
            if (listener.shouldOpenNewPage(view, url, automatic)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Later events reach no one until addListener is called again.
     */
    public void release() {
        listeners.clear();
    }

}
