/*
 * Runs one browser tab as a list of pages, each owning a web view, so history spans both the
 * in-view back/forward list and separate pages. Navigations arrive through loadUrl or the
 * NavigationClient in the shared registry. When the tracker asks for a new page, addPage drops
 * pages ahead of the current one and appends a page, and selectPage swaps it into the host. A tab
 * built from a SavedTab, or released under memory pressure, holds only savedState, savedUrl and
 * savedTitle until activate rebuilds its pages, and pages far from the current one are suspended.
 */
package browser.tabs;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.browser.core.client.BaseViewClient;
import com.browser.core.client.TabChromeClient;
import com.browser.core.client.TabHook;
import com.browser.core.client.TabHooks;
import com.browser.core.client.TabRegistry;
import com.browser.core.client.TabStateTracker;
import com.browser.core.client.TabTrackerListener;
import com.browser.core.client.TabViewClient;
import com.browser.core.webview.TabPage;
import app.tabs.TabWebView;

import java.util.ArrayList;
import java.util.List;

public class TabController implements Tab {

    /**
     * Ordered history of pages. currentIndex points into it, and a fresh navigation drops every
     * page after it.
     */
    private final List<TabPage> pages = new ArrayList<>();

    private final TabHost host;

    private final TabStateTracker tracker;

    private final TabViewClient viewClient;

    private final TabChromeClient chromeClient;

    private final int tabId;

    private final TabRegistry registry;

    private final TabHooks hooks;

    /**
     * Non-null while the tab has no live pages, because it was built from a SavedTab or released.
     * saveState returns it as is, and activate restores from it.
     */
    protected Bundle savedState = null;

    /**
     * Together with savedTitle, answers getUrl and getTitle while no current view exists.
     */
    protected String savedUrl = null;

    protected String savedTitle = null;

    /**
     * -1 means no page is shown, so getCurrentView returns null and most calls return early.
     */
    protected int currentIndex = -1;

    /**
     * Gives each page built by newPage an id one higher than the last, starting at 1.
     */
    private int nextPageId = 1;

    /**
     * Set by activate and cleared by deactivate. releaseInactiveTabs uses it to choose between
     * suspending other pages and releasing the whole tab.
     */
    private boolean resumed = false;

    protected TabController(int tabId,
                            TabHost host,
                            TabStateTracker tracker,
                            TabRegistry registry,
                            TabHooks hooks,
                            UrlSource loader) {
        this.tabId = tabId;
        this.host = host;
        this.tracker = tracker;
        this.registry = registry;
        this.hooks = hooks;
        // Registers the client that handles link clicks and redirects, passing Integer.MAX_VALUE
        // as its second argument.
        registry.addClient(new NavigationClient(), Integer.MAX_VALUE);
        viewClient = new TabViewClient(registry);
        chromeClient = new TabChromeClient(hooks);
        String url = loader == null ? null : loader.getUrl();
        // A SavedTab with a non-empty URL stays unloaded until activate. Any other source with a
        // URL, even an empty one, gets a page now, and a null URL leaves the tab empty.
        if (url == null || url.isEmpty() || !(loader instanceof SavedTab)) {
            if (url != null) {
                addPage(url);
            }
        } else {
            savedUrl = url;
            savedState = ((SavedTab) loader).getState();
            savedTitle = ((SavedTab) loader).getTitle();
        }
    }

    private void trimForwardPages() {
        // Walks from the end so each removal does not shift the indices still to visit. With
        // currentIndex -1, every page goes.
        for (int index = pages.size() - 1; index > currentIndex; index--) {
            pages.get(index).destroy();
            pages.remove(index);
        }
    }

    private TabWebView createWebView() {
        // Every page's view gets this tab's id and the same two clients, and is attached to the
        // tracker.
        TabWebView view = new TabWebView(host.getContext());
        view.setTabId(tabId);
        view.setWebViewClient(viewClient);
        view.setWebChromeClient(chromeClient);
        attachTracker(view);
        return view;
    }

    private void goBackOrForward(boolean back) {
        TabWebView view = getCurrentView();
        if (view == null) {
            return;
        }
        // History inside the current view is used first. Only at its end does the tab move to the
        // neighbouring page; for example, going back from currentIndex 2 selects page 1.
        if ((back && view.canGoBack()) || (!back && view.canGoForward())) {
            if (back) {
                view.goBack();
            } else {
                view.goForward();
            }
        } else {
            int nextIndex = currentIndex + (back ? -1 : 1);
            if (nextIndex >= 0 && nextIndex < pages.size()) {
                selectPage(nextIndex);
            }
        }
    }

    private void notifyNavigationChanged() {
        TabWebView view = getCurrentView();
        if (view == null) {
            return;
        }
        tracker.notifyChanged(view, 63);
    }

    private void releaseInactiveTabs() {
        // Already released or never restored, so there is nothing to free.
        if (savedState != null) {
            return;
        }
        // The visible tab keeps only its current page live; pauseOutsideWindow(0, 0) suspends
        // every other page.
        if (resumed) {
            pauseOutsideWindow(0, 0);
        } else {
            // Title, URL and state are read before the pages are destroyed, since all three come
            // from the current view. Afterwards getCurrentView returns null and the tab answers
            // from the saved values.
            savedTitle = getTitle();
            savedUrl = getUrl();
            savedState = saveState();
            host.removeAllViews();
            for (TabPage item : pages) {
                item.destroy();
            }
            pages.clear();
            currentIndex = -1;
        }
    }

    private void trimPagesAroundCurrent() {
        // Keeps three pages behind and two ahead. For example, with eight pages and currentIndex
        // 5, pages 0 and 1 are suspended.
        pauseOutsideWindow(3, 2);
    }

    private void pauseOutsideWindow(int keepBack, int keepForward) {
        int size = pages.size();
        // When the list fits inside the window, no page lies outside it, so the scan is skipped.
        if (size < keepBack + keepForward + 1) {
            return;
        }
        for (int index = 0; index <  size; index++) {
            if (index < currentIndex - keepBack || index > currentIndex + keepForward) {
                TabPage item = pages.get(index);
                if (!item.isWebViewReleased()) {
                    item.suspendWebView();
                }
            }
        }
    }

    private void selectPage(int index) {
        WebView currentView = getCurrentView();
        if (currentView != null) {
            // An unfinished load in the outgoing view is stopped before the view is paused.
            if (currentView.getProgress() < 100) {
                currentView.stopLoading();
            }
            currentView.onPause();
        }
        TabWebView view = pages.get(index).getWebView();
        // currentIndex changes before trimming and notifying, since both read it to find the new
        // current page.
        currentIndex = index;
        host.removeAllViews();
        host.addView(view);
        view.onResume();
        trimPagesAroundCurrent();
        notifyNavigationChanged();
    }

    private void attachTracker(TabWebView view) {
        if (view == null) {
            return;
        }
        tracker.attach(view);
    }

    private void notifyUrlChanged(TabWebView view, String url) {
        if (view == null) {
            return;
        }
        tracker.updateUrl(view, url);
    }

    @Override
    public void loadUrl(String url) {
        TabWebView currentView = getCurrentView();
        // Null or empty URLs, and ones the view client claims, are dropped.
        if (url == null || url.isEmpty() || viewClient.shouldOverrideUrlLoading(null, url)) {
            return;
        }
        if (currentView == null) {
            addPage(url);
        } else {
            String currentUrl = getUrl();
            // The same URL reloads the view instead of adding history.
            if (url.equals(currentUrl)) {
                notifyUrlChanged(currentView, url);
                currentView.reload();
            } else if ((currentUrl != null)
                    && (!currentUrl.isEmpty())
                    && tracker.shouldOpenNewPage(currentView, url, false)
                    && !url.startsWith("javascript:")) {
                // A new page opens only when the tracker asks for it, the current page has a URL,
                // and the target is not a javascript: URL, which instead runs in the current view.
                addPage(url);
            } else {
                notifyUrlChanged(currentView, url);
                currentView.loadUrl(url);
                // javascript: URLs run without touching history. Real navigations block the view's
                // forward list and drop the pages ahead, which can no longer be reached.
                if (!url.startsWith("javascript:")) {
                    tracker.onNavigate(currentView, url);
                    currentView.blockForward();
                    trimForwardPages();
                }
            }
        }
    }

    protected void addPage(String url) {
        TabWebView currentView = getCurrentView();
        String referer = null;
        if (currentView != null) {
            currentView.blockForward();
            // The old page's URL becomes the new view's referer.
            referer = currentView.getUrl();
        }
        // After trimming, the list size equals currentIndex + 1, so the new page directly follows
        // the current one; in an empty tab its position is 0.
        trimForwardPages();
        TabPage item = newPage();
        int position = pages.size();
        TabWebView view = item.getWebView();
        pages.add(position, item);
        // The URL is trimmed in place. A blank one only reports a null URL and loads nothing.
        if (url == null || (url = url.trim()).isEmpty()) {
            notifyUrlChanged(view, null);
        } else {
            tracker.onNavigate(view, url);
            view.setReferer(referer);
            notifyUrlChanged(view, url);
            view.loadUrl(url);
        }
        selectPage(position);
    }

    protected TabPage newPage() {
        // The callback lets a page build its view through this controller and report the URL it
        // restores to the tracker.
        return new TabPage(nextPageId++, new TabPage.Callback() {
            @Override
            public void onRestored(TabWebView view, String url) {
                notifyUrlChanged(view, url);
            }
            @Override
            public TabWebView createWebView() {
                return TabController.this.createWebView();
            }
        });
    }

    public int getProgress() {
        WebView currentView = getCurrentView();
        // With no view the tab counts as fully loaded, so isLoading returns false.
        return currentView == null ? 100 : currentView.getProgress();
    }

    public void restorePages(Bundle state) {
        // Expects the layout written by saveState: LIST holds the page bundles and CUR holds the
        // current position within them.
        Parcelable[] states = state.getParcelableArray("LIST");
        if (states == null || states.length == 0) {
            return;
        }
        pages.clear();
        // CUR is read from the savedState field, which activate passes in as state. This local
        // shadows the field, and selectPage sets the field.
        int currentIndex = savedState.getInt("CUR", -1);
        for (int index = 0; index < states.length; index++) {
            TabPage item = newPage();
            // Null entries are skipped, and the target shifts left for each one at or before it.
            // With [A, null, B, C] and CUR 2, CUR becomes 1 and B is selected.
            if (states[index] == null) {
                if (index <= currentIndex) {
                    currentIndex--;
                }
            } else {
                item.setSavedState((Bundle) states[index]);
                pages.add(item);
            }
        }
        // Math.max turns a missing CUR of -1 into the first page.
        selectPage(Math.max(0, currentIndex));
    }

    @Override
    public void resume() {
        WebView view = getCurrentView();
        if (view == null) {
            return;
        }
        view.onResume();
    }

    @Override
    public String getUrl() {
        WebView view = getCurrentView();
        return view == null ? savedUrl : view.getUrl();
    }

    @Override
    public Bundle saveState() {
        // A tab that holds saved state returns that state unchanged, without rebuilding pages.
        if (savedState != null) {
            return savedState;
        }
        Bundle state = new Bundle();
        if (getCurrentView() == null) {
            return state;
        }
        state.putString("TITLE", getTitle());
        state.putString("URL", getUrl());
        // Keeps at most six pages behind and three ahead of the current one.
        int size = pages.size();
        // For example, currentIndex 8 with 15 pages gives start 2, end 12, ten bundles and CUR 6.
        int start = Math.max(0, currentIndex - 6);
        int end = Math.min(currentIndex + 4, size);
        int current = currentIndex - start;
        Bundle[] list = new Bundle[end - start];
        for (int index = start; index < end; index++) {
            list[index - start] = pages.get(index).getSavedState();
        }
        state.putParcelableArray("LIST", list);
        state.putInt("CUR", current);
        return state;
    }

    @Override
    public View getView() {
        return host.getContainer();
    }

    @Override
    public void pause() {
        WebView view = getCurrentView();
        if (view == null) {
            return;
        }
        view.onPause();
    }

    @Override
    public void findText(String text) {
        WebView view = getCurrentView();
        if (view == null) {
            return;
        }
        text = text == null ? "" : text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.findAllAsync(text);
        } else {
            view.findAll(text);
        }
    }

    @Override
    public boolean isLoading() {
        return getProgress() < 100;
    }

    @Override
    public void reload() {
        WebView view = getCurrentView();
        if (view == null) {
            return;
        }
        view.reload();
    }

    @Override
    public int getId() {
        return tabId;
    }

    @Override
    public void destroy() {
        // Clients, hooks and tracker are released before the views are removed and each page is
        // destroyed.
        registry.release();
        hooks.release();
        tracker.release();
        host.removeAllViews();
        for (TabPage item : pages) {
            item.destroy();
        }
        pages.clear();
    }

    @Override
    public boolean isResumed() {
        return resumed;
    }

    @Override
    public SslCertificate getCertificate() {
        WebView view = getCurrentView();
        return view == null ? null : view.getCertificate();
    }

    @Override
    public void resumeTimers() {
        WebView view = getCurrentView();
        if (view == null) {
            return;
        }
        view.resumeTimers();
    }

    @Override
    public void stopLoading() {
        WebView view = getCurrentView();
        if (view == null) {
            return;
        }
        view.stopLoading();
    }

    @Override
    public void goBack() {
        goBackOrForward(true);
    }

    @Override
    public void onTrimMemory(int level) {
        // Suspends pages outside a window around the current one; level 1 releases an inactive tab.
        if (level == 3) {
            // Level 3 keeps two pages behind and one ahead, level 2 keeps one behind, and levels
            // other than 1 to 3 do nothing.
            pauseOutsideWindow(2, 1);
        } else if (level == 2) {
            pauseOutsideWindow(1, 0);
        } else if (level == 1) {
            releaseInactiveTabs();
        }
    }

    @Override
    public void pauseTimers() {
        WebView view = getCurrentView();
        if (view == null) {
            return;
        }
        view.pauseTimers();
    }

    @Override
    public void goForward() {
        goBackOrForward(false);
    }

    @Override
    public boolean canGoForward() {
        // A later page in the list counts as forward history even when the view itself has none.
        if (pages.size() > currentIndex + 1) {
            return true;
        }
        WebView view = getCurrentView();
        return view != null && view.canGoForward();
    }

    @Override
    public void requestFocus() {
        WebView view = getCurrentView();
        if (view == null) {
            return;
        }
        view.requestFocus();
    }

    @Override
    public void reattachView() {
        String url = getUrl();
        TabWebView view = getCurrentView();
        if (view == null) {
            return;
        }
        attachTracker(view);
        // Sends the URL again so the freshly attached tracker learns the current page.
        notifyUrlChanged(view, url);
    }

    @Override
    public Bitmap getFavicon() {
        WebView view = getCurrentView();
        return view == null ? null : view.getFavicon();
    }

    @Override
    public String getTitle() {
        WebView view = getCurrentView();
        return view == null ? savedTitle : view.getTitle();
    }

    @Override
    public boolean canGoBack() {
        // Any earlier page counts as back history.
        if (currentIndex > 0) {
            return true;
        }
        WebView view = getCurrentView();
        return view != null && view.canGoBack();
    }

    @Override
    public void activate() {
        // resume does nothing while the tab has no pages; a restored page's view is resumed by
        // selectPage instead.
        resume();
        resumed = true;
        if (savedState != null) {
            restorePages(savedState);
            // Cleared only after restorePages, which reads CUR from savedState. From here on,
            // getUrl and getTitle read the live view and saveState builds a new bundle.
            savedState = null;
            savedUrl = null;
            savedTitle = null;
        }
    }

    @Override
    public void deactivate() {
        pause();
        resumed = false;
    }

    @Override
    public TabWebView getCurrentView() {
        // Out-of-range indices, including -1 before the first page or after release, yield null.
        if (currentIndex < 0 || currentIndex >= pages.size()) {
            return null;
        }
        return pages.get(currentIndex).peekWebView();
    }

    /**
     * Decides whether a link or redirect in a page's view opens a new page or stays in that view.
     */
    private class NavigationClient extends BaseViewClient {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(TabWebView view, WebResourceRequest request) {
            // A null view returns false and leaves the load alone.
            if (view == null) {
                return false;
            }
            return handleUrl(view, request, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(TabWebView view, String url) {
            if (view == null) {
                return false;
            }
            return handleUrl(view, null, url);
        }

        private boolean handleUrl(TabWebView view, WebResourceRequest request, String url) {
            // Redirects and navigations without a user gesture are treated as automatic.
            boolean automatic = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request != null) {
                automatic = request.isRedirect() || !request.hasGesture();
            } else if (view != null) {
                // Before API 24, or without a request, a load whose hit-test type is unknown is
                // taken as automatic.
                automatic = view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE;
            }
            // Returning true after addPage cancels the load in this view, since the new page loads
            // the URL itself.
            if (tracker.shouldOpenNewPage(view, url, automatic)) {
                addPage(url);
                return true;
            } else if (!automatic && view != null) {
                // A user navigation kept in this view drops the pages ahead of it and unblocks the
                // view's own forward list.
                notifyUrlChanged(view, url);
                view.unblockForward();
                trimForwardPages();
            }
            return false;
        }

    }

    /**
     * Each builder creates its own tracker, registry and hooks, which the built tab releases on
     * destroy. The host stays null until withContext is called, and creating any page reads the
     * host's context.
     */
    public static class TabControllerBuilder {

        private final TabStateTracker tracker;

        private final TabRegistry registry;

        private final TabHooks hooks;

        private final int tabId;

        private TabHost host;

        private UrlSource source = null;

        public TabControllerBuilder(int tabId) {
            this.tabId = tabId;
            this.tracker = new TabStateTracker();
            this.registry = new TabRegistry();
            this.hooks = new TabHooks();
        }

        public TabControllerBuilder withHook(TabHook hook) {
            hooks.addHook(hook);
            return this;
        }

        public TabControllerBuilder withTracker(TabTrackerListener listener) {
            tracker.addListener(listener);
            return this;
        }

        /**
         * Interceptors go into the same registry that the controller later adds its
         * NavigationClient to.
         */
        public TabControllerBuilder withInterceptor(BaseViewClient client) {
            registry.addClient(client);
            return this;
        }

        public TabController build() {
            return new TabController(tabId, host, tracker, registry, hooks, source);
        }

        public TabControllerBuilder withContext(Context context) {
            host = new FrameTabHost(context);
            return this;
        }

        public TabControllerBuilder withSource(UrlSource source) {
            this.source = source;
            return this;
        }

    }

}
