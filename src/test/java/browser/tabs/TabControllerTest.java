/*
 * Builds TabController instances with a recording tracker and checks loading, reload, back and
 * forward across page views and within one view, saving a window of pages, and memory trimming.
 * The tracker collects every view it sees attached and, when asked, has each user navigation open
 * a new page view. Since the shadow WebView keeps no history, every navigation reported to the
 * tracker is pushed into that view's history, which is what makes back and forward work here. Tabs
 * are built with id 1 and the application context, and must be activated before they are given
 * URLs.
 */
package browser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.browser.core.client.TabTrackerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.tabs.TabWebView;

@RunWith(RobolectricTestRunner.class)
public class TabControllerTest {

    /** Records the page views a tab creates; opens every user navigation as a new page if asked. */
    private static class Pages implements TabTrackerListener {
        /**
         * Each view is kept once, in attach order, so when every load opens a new page, index i
         * holds the view of page i.
         */
        final List<TabWebView> views = new ArrayList<>();
        final boolean newPages;

        Pages(boolean newPages) {
            this.newPages = newPages;
        }

        @Override public void onAttached(TabWebView view) { if (!views.contains(view)) views.add(view); }
        @Override public void onUrlChanged(TabWebView view, String url) { }
        // The host's WebView keeps no history of its own: the test commits each navigation.
        @Override public void onNavigate(TabWebView view, String url) { shadowOf(view).pushEntryToHistory(url); }
        @Override public void onStateChanged(TabWebView view, int flags) { }
        /**
         * Only navigations not marked automatic open new pages; automatic ones stay in the current
         * view.
         */
        @Override public boolean shouldOpenNewPage(TabWebView view, String url, boolean automatic) {
            return newPages && !automatic;
        }
    }

    private TabController build(Pages pages, UrlSource source) {
        return new TabController.TabControllerBuilder(1)
                .withContext(RuntimeEnvironment.getApplication())
                .withTracker(pages)
                .withSource(source)
                .build();
    }

    /**
     * Activates first, then loads example.com/0 up to example.com/(count - 1), leaving the last
     * one current.
     */
    private TabController tabWithPages(Pages pages, int count) {
        TabController tab = build(pages, null);
        tab.activate();
        for (int i = 0; i < count; i++) {
            tab.loadUrl("https://example.com/" + i);
        }
        return tab;
    }

    @Test
    public void loadsAUrlAndReloadsTheSameOne() {
        Pages pages = new Pages(true);
        // With a URL source the tab has a view right after build, without activate, unlike the
        // restored tab below.
        TabController tab = build(pages, new UrlHolder("https://example.com/"));
        TabWebView view = tab.getCurrentView();
        assertEquals("https://example.com/", tab.getUrl());
        assertSame(view, ((android.view.ViewGroup) tab.getView()).getChildAt(0));

        // Loading the URL already shown reloads the same view instead of making a new page, so
        // there is still one view and no back step.
        tab.loadUrl("https://example.com/");
        assertSame(view, tab.getCurrentView());
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertEquals(1, pages.views.size());
        assertFalse(tab.canGoBack());
    }

    @Test
    public void backAndForwardAcrossPages() {
        TabController tab = tabWithPages(new Pages(true), 2);
        assertTrue(tab.canGoBack());
        tab.goBack();
        assertEquals("https://example.com/0", tab.getUrl());
        assertTrue(tab.canGoForward());
        tab.goForward();
        assertEquals("https://example.com/1", tab.getUrl());
        assertFalse(tab.canGoForward());
    }

    @Test
    public void backAndForwardWithinAView() {
        Pages pages = new Pages(false);
        TabController tab = tabWithPages(pages, 2);
        assertEquals(1, pages.views.size());
        tab.goBack();
        assertEquals("https://example.com/0", tab.getUrl());
        tab.goForward();
        assertEquals("https://example.com/1", tab.getUrl());
        // The budget that the back step gave is spent.
        assertFalse(tab.canGoForward());
    }

    @Test
    public void savesAWindowOfPagesAndRestoresItOnActivate() {
        // Twelve pages with one back step make page 10 current; the saved window holds 8 pages, 4
        // to 11, with page 10 at index 6.
        TabController tab = tabWithPages(new Pages(true), 12);
        tab.goBack();
        Bundle state = tab.saveState();
        assertEquals(8, state.getParcelableArray("LIST").length);
        assertEquals(6, state.getInt("CUR"));

        Pages pages = new Pages(true);
        TabController restored = build(pages, new SavedTab(state));
        // The restored tab has no view until activate, yet already reports the current URL from
        // the saved state.
        assertNull(restored.getCurrentView());
        assertEquals("https://example.com/10", restored.getUrl());
        restored.activate();
        assertEquals("https://example.com/10", restored.getCurrentView().getUrl());
        restored.goBack();
        assertEquals("https://example.com/9", restored.getUrl());
    }

    @Test
    public void trimMemorySuspendsPagesOutsideTheWindow() {
        Pages pages = new Pages(true);
        TabController tab = tabWithPages(pages, 12);
        // Selecting page 11 kept pages 8 to 11 live.
        assertTrue(shadowOf(pages.views.get(7)).wasDestroyCalled());
        assertFalse(shadowOf(pages.views.get(8)).wasDestroyCalled());
        // Trimming with 3 destroys page 8 and keeps page 9 live.
        tab.onTrimMemory(3);
        assertTrue(shadowOf(pages.views.get(8)).wasDestroyCalled());
        assertFalse(shadowOf(pages.views.get(9)).wasDestroyCalled());
        // Trimming with 2 goes one page further, destroying page 9 while pages 10 and 11 stay
        // live.
        tab.onTrimMemory(2);
        assertTrue(shadowOf(pages.views.get(9)).wasDestroyCalled());
        assertFalse(shadowOf(pages.views.get(10)).wasDestroyCalled());
        // A suspended page comes back from its saved state.
        tab.goBack();
        tab.goBack();
        assertEquals("https://example.com/9", tab.getCurrentView().getUrl());
    }
}
