/*
 * A TabHook that relays each event to a list of hooks, so TabChromeClient needs only one target.
 */
package com.browser.core.client;

import java.util.ArrayList;
import java.util.List;

import app.tabs.TabWebView;

/**
 * The hooks of one tab, told in the order they were added.
 */
public class TabHooks implements TabHook {

    /**
     * Duplicates are kept, so a hook added twice is told twice.
     */
    private final List<TabHook> hooks = new ArrayList<>();

    public void addHook(TabHook hook) {
        hooks.add(hook);
    }

    public void release() {
        // After this, no hook hears further events until new ones are added.
        hooks.clear();
    }

    @Override
    public void onProgressChanged(TabWebView view, int progress) {
        // A hook must not add hooks while it is being told an event: changing the list during this
        // loop throws ConcurrentModificationException.
        for (TabHook hook : hooks) {
            hook.onProgressChanged(view, progress);
        }
    }

    @Override
    public void onReceivedTitle(TabWebView view, String title) {
        for (TabHook hook : hooks) {
            hook.onReceivedTitle(view, title);
        }
    }

}
