/*
 * Runs the browser window: the list of tabs with the index of the current one, the top bar, and
 * the screens stacked over the tab in R.id.overlay. addTab creates tabs with this activity as
 * tracker and hook, selectTab shows them and closeTab removes them, and each of these tells the
 * tab listeners. Callbacks from pages update the bar only for the current tab's page. Screens
 * reply through fragment results and listener interfaces handled here. Settings changes dispatch
 * event 158, which rebuilds GlobalConfig and applies it again to every tab's page.
 */
package mark.via;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.andriod.weici.senior.spad.R;
import com.browser.core.client.BaseViewClient;
import com.browser.core.client.TabHook;
import com.browser.core.client.TabTrackerListener;
import com.tuyafeng.support.dialog.DialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.adblock.AdFilter;
import app.tabs.TabWebView;
import browser.tabs.SavedTab;
import browser.tabs.Tab;
import browser.tabs.TabController;
import browser.tabs.TabListener;
import browser.tabs.UrlHolder;
import browser.tabs.UrlSource;
import core.base.android.webview.WebViewCleaner;
import core.common.download.DownloadStore;
import app.core.common.net.UrlUtils;
import lib.common.ui.util.Prompts;
import lib.support.ui.event.EventDispatcher;
import mark.via.common.util.ThreadUtils;
import mark.via.common.util.UserAgentBuilder;
import mark.via.config.AppPreferences;
import mark.via.config.ContentSettings;
import mark.via.config.GlobalConfig;
import mark.via.data.site.SiteSettings;
import mark.via.data.store.BookmarkStore;
import mark.via.download.DownloadDialog;
import mark.via.download.DownloadHelper;
import mark.via.download.FileEntry;
import mark.via.offline.OfflineTabsFragment;
import mark.via.offline.OfflineViewModel;
import mark.via.receiver.ActionReceiver;
import mark.via.settings.SettingsFragment;
import mark.via.settings.SiteSettingsFragment;
import mark.via.settings.ShadeSettingsFragment;
import mark.via.sheet.HostSheet;
import mark.via.sheet.InputSheet;
import mark.via.sheet.ListSheet;
import mark.via.sheet.MenuSheet;
import mark.via.sheet.SheetArgs;
import mark.via.sheet.UrlInfoDialog;
import mark.via.suggest.UrlInputFragment;
import mark.via.ui.menu.MenuDialog;
import mark.via.webview.WebViewMissingFragment;

/**
 * The browser window: a bar (address, tabs, menu) over the current tab, and the screens opened
 * over both with a back stack.
 */
public class Shell extends FragmentActivity implements TabTrackerListener, TabHook,
        ListSheet.ListCallback, MenuSheet.MenuListener, InputSheet.InputListener,
        UrlInfoDialog.Listener, ActionReceiver.ActionListener, EventDispatcher.Listener, DownloadListener {

    /**
     * Tabs in the order the tab list shows them; current and the positions given to listeners
     * index into this list.
     */
    private final List<Tab> tabs = new ArrayList<>();

    /**
     * Added and removed by the tab list sheet. Each notice goes to a copy of this list, so a
     * listener may unregister during the call.
     */
    private final List<TabListener> tabListeners = new ArrayList<>();

    /**
     * Receives every action that ActionReceiver passes to onAction; DownloadStore is added in
     * onCreate.
     */
    private final List<ActionReceiver.ActionListener> actionListeners = new ArrayList<>();

    private AppPreferences prefs;

    private BookmarkStore bookmarks;

    private ActionReceiver receiver;

    private TextView address;

    private TextView tabsButton;

    private ViewGroup tabContainer;

    private View shade;

    /**
     * -1 means no tab is selected, and currentTab treats any index outside the list the same way.
     */
    private int current = -1;

    /**
     * Grows with each tab created and is never reused, so tab ids stay unique for this activity.
     */
    private int nextTabId = 1;

    /**
     * toggleMenu reads this to decide between closing the menu sheet and opening one; only setBusy
     * changes it.
     */
    private boolean menuOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageInfo webView = WebViewCleaner.getWebViewPackage(this);
        // When the WebView package is missing, or its application is disabled, the whole window is
        // replaced by WebViewMissingFragment and onCreate returns before any field is set.
        // onDestroy relies on receiver still being null in that case.
        if (webView == null || (webView.applicationInfo != null && !webView.applicationInfo.enabled)) {
            // Code 1 offers to install WebView, 0 to enable it in the settings.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    WebViewMissingFragment.class, WebViewMissingFragment.newArguments(webView == null ? 1 : 0))
                    .commit();
            return;
        }
        setContentView(R.layout.shell);
        prefs = BrowserApp.getInstance().getPreferences();
        bookmarks = BrowserApp.getInstance().getBookmarks();
        address = findViewById(R.id.address);
        tabsButton = findViewById(R.id.tabs_button);
        tabContainer = findViewById(R.id.tab_container);
        shade = findViewById(R.id.shade);
        address.setOnClickListener(v -> openUrlInput());
        tabsButton.setOnClickListener(v -> showTabList());
        findViewById(R.id.menu_button).setOnClickListener(v -> toggleMenu());
        FragmentManager manager = getSupportFragmentManager();
        // Screens shown over the tab return their outcome as fragment results under these keys;
        // the listeners are tied to this activity's lifecycle.
        manager.setFragmentResultListener("input", this, (key, result) -> onInput(result.getString("input")));
        manager.setFragmentResultListener("result", this, (key, result) -> onResult(result));
        manager.setFragmentResultListener("menu_result", this,
                (key, result) -> onMenuEntry(result.getInt("id"), result.getBoolean("long_pressed")));
        EventDispatcher.getInstance().addListener(this);
        // DownloadStore gets the same actions as the other action listeners through onAction.
        addActionListener(DownloadStore.getInstance(this));
        receiver = new ActionReceiver(this);
        // ActionReceiver is given this activity as its ActionListener, and onAction passes each
        // action on to actionListeners.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                ContextCompat.RECEIVER_EXPORTED);
        // The shade follows the saved preferences from the start.
        applyShade();
        Parcelable[] saved = savedInstanceState == null ? null : savedInstanceState.getParcelableArray("tabs");
        // With no saved tabs, one tab opens at the default home page. Otherwise each tab is
        // rebuilt from the Bundle that onSaveInstanceState wrote for it, in the same order.
        if (saved == null || saved.length == 0) {
            openTab(GlobalConfig.defaultHomeUrl);
        } else {
            for (Parcelable state : saved) {
                addTab(new SavedTab((Bundle) state));
            }
            // The saved index is capped at the last restored tab: with a saved index of 4 and 3
            // tabs, tab 2 is selected.
            selectTab(Math.min(savedInstanceState.getInt("current"), tabs.size() - 1));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each tab writes its own Bundle. The array keeps the tab order, so the saved current
        // index still points at the same tab on restore.
        Bundle[] states = new Bundle[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            states[i] = tabs.get(i).saveState();
        }
        outState.putParcelableArray("tabs", states);
        outState.putInt("current", current);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the tab on screen is resumed and paused; selectTab keeps the others deactivated.
        if (currentTab() != null) {
            currentTab().resume();
        }
    }

    @Override
    protected void onPause() {
        if (currentTab() != null) {
            currentTab().pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // receiver is null only when onCreate stopped in the missing-WebView branch. Nothing after
        // that branch was set up, so there is nothing to unregister or destroy.
        if (receiver != null) {
            unregisterReceiver(receiver);
            EventDispatcher.getInstance().removeListener(this);
            for (Tab tab : tabs) {
                tab.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Critical memory releases every page but the current one of each tab; lighter levels keep a
     * window of pages around it.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_RUNNING_CRITICAL and every higher level, including UI_HIDDEN and the
        // background levels, give 1. RUNNING_LOW gives 2, and anything lower, such as
        // RUNNING_MODERATE, gives 3.
        int tabLevel = level >= TRIM_MEMORY_RUNNING_CRITICAL ? 1 : level >= TRIM_MEMORY_RUNNING_LOW ? 2 : 3;
        for (Tab tab : tabs) {
            tab.onTrimMemory(tabLevel);
        }
    }

    @Override
    public void onBackPressed() {
        Tab tab = currentTab();
        // Back first closes screens on the back stack. Only when none is open does it go back
        // within the tab's history, and with no history left it falls through to the default,
        // which finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && tab != null && tab.canGoBack()) {
            tab.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key shows the menu as a dialog, separate from the sheet that the menu
        // button toggles; with no tab, the key is passed on.
        if (keyCode == KeyEvent.KEYCODE_MENU && currentTab() != null) {
            MenuDialog.newInstance(currentTab().getUrl(), currentTab().getTitle(),
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM).show(getSupportFragmentManager(), "menu_dialog");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    public Tab currentTab() {
        // Any index outside the list, including -1, means there is no current tab.
        return current < 0 || current >= tabs.size() ? null : tabs.get(current);
    }

    public void addActionListener(ActionReceiver.ActionListener listener) {
        actionListeners.add(listener);
    }

    /**
     * Leaves every screen opened over the browser.
     */
    public void openShellEntry() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void openTab(String url) {
        // openTab adds the tab at the end and shows it; addTab alone never changes the selection.
        addTab(new UrlHolder(url));
        selectTab(tabs.size() - 1);
    }

    private void addTab(UrlSource source) {
        // Every tab gets this activity as its tracker and hook, so page events from all tabs,
        // shown or not, reach the TabTrackerListener and TabHook methods below.
        Tab tab = new TabController.TabControllerBuilder(nextTabId++)
                .withContext(this)
                .withTracker(this)
                .withHook(this)
                .withInterceptor(new BaseViewClient() {
                    // Runs off the main thread, so the page's address comes from the referer.
                    @Override
                    public WebResourceResponse shouldInterceptRequest(TabWebView view, WebResourceRequest request) {
                        // The app-wide filter is fetched for each request. A blocked request gets
                        // AdFilter.EMPTY_RESPONSE, and null lets the WebView load the request
                        // normally.
                        AdFilter filter = BrowserApp.getInstance().getAdFilter();
                        return filter.isRequestBlocked(request, request.getRequestHeaders().get("Referer"))
                                ? AdFilter.EMPTY_RESPONSE : null;
                    }
                })
                .withSource(source)
                .build();
        tabs.add(tab);
        // Listeners receive tabs.size() - 1, the position of the new last tab: 2 after a third tab
        // is added.
        for (TabListener listener : new ArrayList<>(tabListeners)) {
            listener.onTabCountChanged(tabs.size() - 1);
        }
    }

    private void selectTab(int index) {
        // The old index is kept so listeners can hear about the old tab as well, after current has
        // moved on.
        int previous = current;
        if (currentTab() != null) {
            // The old tab is deactivated before current changes. When closeTab has already set
            // current to -1, nothing is deactivated.
            currentTab().deactivate();
        }
        current = index;
        Tab tab = tabs.get(index);
        tab.activate();
        // The container holds one tab view at a time. The view is first detached from any earlier
        // parent, because a view can have only one parent and addView would otherwise throw.
        tabContainer.removeAllViews();
        if (tab.getView().getParent() != null) {
            ((ViewGroup) tab.getView().getParent()).removeView(tab.getView());
        }
        tabContainer.addView(tab.getView());
        updateBar();
        for (TabListener listener : new ArrayList<>(tabListeners)) {
            // Each listener hears first about the old tab, if it still exists at a different
            // index, and then about the new one. After closeTab resets current, only the new tab
            // is reported.
            if (previous >= 0 && previous < tabs.size() && previous != index) {
                listener.onTabActivated(tabs.get(previous), previous);
            }
            listener.onTabActivated(tab, index);
        }
    }

    private void closeTab(int index) {
        // The tab is destroyed and listeners told of its removal before the selection is fixed up.
        Tab tab = tabs.remove(index);
        tab.destroy();
        for (TabListener listener : new ArrayList<>(tabListeners)) {
            listener.onTabRemoved(tab, index);
        }
        // Closing the last tab always opens a fresh one at the default home page, so the window is
        // never left without a tab.
        if (tabs.isEmpty()) {
            current = -1;
            tabContainer.removeAllViews();
            openTab(GlobalConfig.defaultHomeUrl);
        } else if (index == current) {
            current = -1;
            selectTab(Math.min(index, tabs.size() - 1));
        } else if (index < current) {
            current--;
        }
        // Refreshes the tab count even when the selection did not change.
        updateBar();
    }

    private void updateBar() {
        Tab tab = currentTab();
        if (tab != null) {
            // The address shows the page title when there is one, and the URL otherwise.
            address.setText(TextUtils.isEmpty(tab.getTitle()) ? tab.getUrl() : tab.getTitle());
        }
        tabsButton.setText(String.valueOf(tabs.size()));
    }

    private boolean isCurrent(TabWebView view) {
        // Compares against the tab's current page view, so events from background tabs, or from
        // other pages of the same tab, leave the bar alone.
        return currentTab() != null && currentTab().getCurrentView() == view;
    }

    private void showOver(Fragment fragment, String tag) {
        // Every screen over the tab goes into R.id.overlay with a back stack entry named by its
        // tag, which is the name that close pops.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.overlay, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    private void showSheet(Fragment sheet, int gravity, Bundle extras, String tag) {
        // Every sheet gets its gravity and full width; the extras are merged in afterwards, so an
        // extra that uses a SheetArgs key replaces that value.
        Bundle args = SheetArgs.create()
                .setGravity(gravity)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .build();
        args.putAll(extras);
        sheet.setArguments(args);
        showOver(sheet, tag);
    }

    private void close(String tag) {
        // Pops the entry named by tag and everything above it; when no entry has that name,
        // nothing is popped.
        getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void openUrlInput() {
        Tab tab = currentTab();
        UrlInputFragment fragment = new UrlInputFragment();
        // The input screen starts from the current tab's URL, or from null with no tab; its text
        // comes back as the "input" result that onInput handles.
        fragment.setArguments(UrlInputFragment.createArguments(null, tab == null ? null : tab.getUrl(), true, 0));
        showOver(fragment, "input");
    }

    /**
     * Text that names an address is loaded, anything else is searched for.
     */
    private void onInput(String input) {
        String text = input == null ? "" : input.trim();
        if (text.isEmpty() || currentTab() == null) {
            return;
        }
        String url;
        // Text that has a scheme, or starts with about: or javascript:, is loaded exactly as
        // typed.
        if (text.contains("://") || text.startsWith("about:") || text.startsWith("javascript:")) {
            url = text;
        } else if (!text.contains(" ") && text.contains(".")) {
            url = URLUtil.guessUrl(text);
        } else {
            String searchUrl = prefs.getSearchUrl();
            // Any other text is encoded into the search URL, at %s when the URL has one and
            // appended otherwise; "red fox" becomes red%20fox.
            url = searchUrl.contains("%s") ? searchUrl.replace("%s", Uri.encode(text)) : searchUrl + Uri.encode(text);
        }
        currentTab().loadUrl(url);
    }

    private void showTabList() {
        ListSheet sheet = new ListSheet();
        Bundle extras = new Bundle();
        // The sheet may take at most two thirds of the screen height: 1600 pixels on a 2400-pixel
        // screen.
        extras.putInt("max_height", getResources().getDisplayMetrics().heightPixels * 2 / 3);
        showSheet(sheet, Gravity.BOTTOM, extras, "tabs");
        // The callback and items are set after the transaction is only queued, because commit runs
        // later on the main thread, so both are in place before the sheet builds its views.
        sheet.setCallback(this);
        sheet.setItems(tabs, current);
    }

    private void toggleMenu() {
        Tab tab = currentTab();
        if (menuOpen) {
            close("menu");
            return;
        }
        MenuSheet sheet = new MenuSheet();
        Bundle extras = new Bundle();
        extras.putString("url", tab == null ? null : tab.getUrl());
        extras.putString("title", tab == null ? null : tab.getTitle());
        showSheet(sheet, Gravity.BOTTOM, extras, "menu");
        sheet.setListener(this);
    }

    private void onMenuEntry(int id, boolean longPressed) {
        Tab tab = currentTab();
        if (tab == null) {
            return;
        }
        // The content settings are read once here; each case that changes them saves through
        // saveContent, so GlobalConfig and the open pages follow.
        ContentSettings content = prefs.getContentSettings();
        switch (id) {
            case 1:
                if (longPressed) {
                    showOver(new ShadeSettingsFragment(), "shade");
                } else {
                    // A tap on entry 1 turns the shade on or off, and a long press opens the shade
                    // settings instead.
                    prefs.setQuickToggleEnabled(!prefs.isQuickToggleEnabled());
                    applyShade();
                }
                break;
            case 2:
            case 3:
            case 13:
                OfflineTabsFragment data = new OfflineTabsFragment();
                // Entries 2, 3 and 13 open the same screen, with modes 1, 2 and 3 in that order.
                data.setArguments(OfflineTabsFragment.newArguments(true, id == 2 ? 1 : id == 3 ? 2 : 3));
                showOver(data, "data");
                break;
            case 4:
                Bundle height = new Bundle();
                // The host sheet gets two thirds of the screen height under the "height" key.
                height.putInt("height", getResources().getDisplayMetrics().heightPixels * 2 / 3);
                showSheet(new HostSheet(), Gravity.BOTTOM, height, "downloads");
                break;
            case 5:
                content.setOverviewEnabled(!content.isOverviewEnabled());
                saveContent(content);
                break;
            case 6:
                onShare();
                break;
            case 7:
                toggleBookmark(tab);
                break;
            case 8:
                if (longPressed) {
                    openSiteSettings(false);
                    break;
                }
                // A tap flips the desktop agent setting and reloads, so the page is fetched again
                // under the new setting. A long press opens the site's settings and leaves this
                // setting unchanged.
                content.setDesktopUaEnabled(!content.isDesktopUaEnabled());
                saveContent(content);
                tab.reload();
                break;
            case 10:
                showOver(new SettingsFragment(), "settings");
                break;
            case 11:
                showPageInfo(tab);
                break;
            case 15:
                saveForOffline(tab);
                break;
            case 16:
                prefs.setSaveHistory(!prefs.isSaveHistory());
                break;
            case 17:
                // On, then off, then the second toggle alone, then on again.
                boolean first = content.isWhiteList();
                boolean second = content.isBlacklist();
                // The two flags go through three states: (off, off) becomes (off, on), then (on,
                // off), then (off, off) again; (on, on) becomes (off, off).
                content.setWhiteList(!first && second);
                content.setBlacklist(!first && !second);
                saveContent(content);
                break;
            case 18:
                InputSheet find = new InputSheet();
                // The find bar opens at the top of the window. Typing and the next and previous
                // buttons come back through onInputChanged and onNavigate.
                showSheet(find, Gravity.TOP, new Bundle(), "find");
                find.setListener(this);
                break;
            case 19:
                chooseUserAgent();
                break;
            default:
                // 9 is the second page of the menu; the others only close it.
                break;
        }
    }

    /**
     * Opens a page that a screen chose: mode 0 in this tab, 1 in a new tab, 2 in a new tab behind
     * this one.
     */
    private void onResult(Bundle result) {
        String url = result.getString("url");
        if (url == null || currentTab() == null) {
            return;
        }
        // getInt gives 0 when no mode was put, so a result without a mode loads in the current
        // tab.
        int mode = result.getInt("mode");
        if (mode == 0) {
            currentTab().loadUrl(url);
        } else if (mode == 1) {
            openTab(url);
        } else {
            // A tab added behind the current one is not selected; updateBar refreshes the bar,
            // which mainly changes the tab count.
            addTab(new UrlHolder(url));
            updateBar();
        }
    }

    /**
     * Keeps the page as a web archive where the saved pages list reads it.
     */
    private void saveForOffline(Tab tab) {
        if (tab.getCurrentView() == null) {
            return;
        }
        // An untitled page is named after the current time in milliseconds.
        String title = TextUtils.isEmpty(tab.getTitle()) ? String.valueOf(System.currentTimeMillis()) : tab.getTitle();
        // Backslash, slash, colon, *, ?, quote, <, > and | become underscores: the title "a/b: c"
        // gives the file "a_b_ c.mht".
        File file = new File(OfflineViewModel.getDirectory(this), title.replaceAll("[\\\\/:*?\"<>|]", "_") + ".mht");
        tab.getCurrentView().saveWebArchive(file.getPath());
        Prompts.toast(this, R.string.saved_offline);
    }

    private void saveContent(ContentSettings content) {
        prefs.saveContentSettings(content);
        // Dispatching 158 reaches onEvent, which rebuilds GlobalConfig and applies it again to
        // every tab's page.
        EventDispatcher.getInstance().dispatch(158);
    }

    private void applyShade() {
        shade.setVisibility(prefs.isQuickToggleEnabled() ? View.VISIBLE : View.GONE);
        // Brightness is used as the alpha of a black overlay, from 0 (clear) to 255 (fully black).
        shade.setBackgroundColor(Color.argb(prefs.getBrightness(), 0, 0, 0));
    }

    private void toggleBookmark(Tab tab) {
        String url = tab.getUrl();
        if (url == null) {
            return;
        }
        // When findRecord finds the URL, it is removed from BOOKMARKS. Otherwise it is added under
        // the page title, or under the URL itself when the page has no title.
        if (bookmarks.findRecord(url) != null) {
            bookmarks.remove(BookmarkStore.BOOKMARKS, url);
        } else {
            bookmarks.add(BookmarkStore.BOOKMARKS, TextUtils.isEmpty(tab.getTitle()) ? url : tab.getTitle(), url);
        }
    }

    /**
     * Mode 6 asks for the custom agent first.
     */
    private void chooseUserAgent() {
        DialogBuilder.with(this)
                .setTitle(R.string.au)
                .setSingleChoiceItems(R.array.o, prefs.getUserAgentMode() - 1, (parent, view, position, id) -> {
                    // The choices are numbered from 0 and the modes from 1. The saved mode minus
                    // one preselects a choice, so mode 3 preselects position 2, and choosing
                    // position p sets mode p + 1.
                    if (position + 1 == 6) {
                        DialogBuilder.with(this)
                                .setTitle(R.string.au)
                                .addInput(prefs.getUserAgentString(""), R.string.au, 3)
                                .setPositiveButton(android.R.string.ok, (button, result) -> {
                                    // A blank custom agent is ignored and the mode stays as it
                                    // was; a non-blank one is saved trimmed.
                                    if (!result.inputs[0].trim().isEmpty()) {
                                        prefs.setUserAgentString(result.inputs[0].trim());
                                        setUserAgentMode(6);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    } else {
                        setUserAgentMode(position + 1);
                    }
                })
                .show();
    }

    private void setUserAgentMode(int mode) {
        prefs.setUserAgentMode(mode);
        // Dispatches the same event as saveContent, so onEvent applies the settings again to every
        // tab; only the current tab reloads.
        EventDispatcher.getInstance().dispatch(158);
        if (currentTab() != null) {
            currentTab().reload();
        }
    }

    private void showPageInfo(Tab tab) {
        String url = tab.getUrl();
        String host = url == null ? null : Uri.parse(url).getHost();
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", tab.getTitle());
        boolean site = host != null && BrowserApp.getInstance().getSiteSettingsStore().contains(host);
        // The flag holds two bits: 1 when the page has a certificate and 2 when its host has
        // stored site settings, so both together give 3.
        extras.putInt("flag", (tab.getCertificate() != null ? 1 : 0) | (site ? 2 : 0));
        UrlInfoDialog dialog = new UrlInfoDialog();
        showSheet(dialog, Gravity.BOTTOM, extras, "info");
        dialog.setListener(this);
    }

    /**
     * Applies GlobalConfig's values to a page of a tab.
     */
    private void applySettings(TabWebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(GlobalConfig.javaScriptEnabled);
        // With popups blocked, pages cannot open windows on their own.
        settings.setJavaScriptCanOpenWindowsAutomatically(!GlobalConfig.popupsBlocked);
        settings.setLoadsImagesAutomatically(GlobalConfig.imagesEnabled);
        // Turning images off both stops automatic image loading and blocks images fetched from the
        // network.
        settings.setBlockNetworkImage(!GlobalConfig.imagesEnabled);
        settings.setSupportZoom(GlobalConfig.enableZoom);
        settings.setBuiltInZoomControls(GlobalConfig.enableZoom);
        // Zoom keeps pinch gestures but never shows the on-screen zoom buttons.
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(GlobalConfig.useWideViewport);
        settings.setLoadWithOverviewMode(GlobalConfig.useOverviewMode);
        settings.setTextZoom(GlobalConfig.textZoom);
        settings.setUserAgentString(GlobalConfig.userAgent);
        settings.setSaveFormData(GlobalConfig.saveFormData);
        settings.setGeolocationEnabled(GlobalConfig.allowLocation);
        // DOM storage is always on, whatever GlobalConfig holds.
        settings.setDomStorageEnabled(true);
        // Flag 1 sends the Do Not Track header with the page's loads.
        view.setFlags(prefs.getContentSettings().isDoNotTrackEnabled() ? 1 : 0);
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(GlobalConfig.cookiesEnabled);
        // Cookie acceptance applies to the whole process through CookieManager, but the
        // third-party setting is made for each view separately.
        cookies.setAcceptThirdPartyCookies(view, !GlobalConfig.blockThirdPartyCookies);
    }

    /**
     * The settings of the page's site, where it has its own and they are on, replace the global
     * ones.
     */
    private void applySiteSettings(TabWebView view, String url) {
        // The global settings go on first, so a site without its own settings, or with them turned
        // off, gets exactly the global values and none of a previous site's values remain.
        applySettings(view);
        String host = UrlUtils.getHost(url);
        SiteSettings site = host == null ? null : BrowserApp.getInstance().getSiteSettingsStore().get(host);
        // A host with no entry, or with an entry that is disabled or default, keeps the global
        // values.
        if (site == null || !site.isEnabled() || site.isDefault()) {
            return;
        }
        WebSettings settings = view.getSettings();
        // A site mode of 0 means the site follows the global agent mode.
        int mode = site.getUserAgentMode() == 0 ? GlobalConfig.userAgentMode : site.getUserAgentMode();
        // The site's getters are each handed the matching global value: the stored custom agent
        // for the agent text and the global desktop choice for the desktop flag.
        settings.setUserAgentString(UserAgentBuilder.build(mode, site.getUserAgent(prefs.getUserAgentString(null)),
                GlobalConfig.defaultUserAgent, site.getUseDesktopUa(GlobalConfig.useDesktopUa)));
        settings.setUseWideViewPort(site.getUseWideViewport(GlobalConfig.useWideViewport));
        settings.setSaveFormData(site.getSaveFormData(GlobalConfig.saveFormData));
        settings.setLoadWithOverviewMode(site.getUseOverviewMode(GlobalConfig.useOverviewMode));
        // Force dark is either turned on or left to the WebView's automatic choice, and only for
        // sites that have their own settings.
        settings.setForceDark(site.getForceDarkMode(GlobalConfig.forceDarkMode)
                ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_AUTO);
    }

    @Override
    public void onEvent(int event) {
        // Only event 158, which saveContent and setUserAgentMode dispatch, is handled; all other
        // events are ignored.
        if (event != 158) {
            return;
        }
        // GlobalConfig is rebuilt before logging and the shade are refreshed, because applyLogging
        // reads it.
        GlobalConfig.configure(this);
        BrowserApp.getInstance().applyLogging();
        applyShade();
        // Only each tab's current page is updated, and only with applySettings. Site values come
        // back on that page's next URL change, through onUrlChanged.
        for (Tab tab : tabs) {
            if (tab.getCurrentView() != null) {
                applySettings(tab.getCurrentView());
            }
        }
    }

    // TabTrackerListener

    @Override
    public void onAttached(TabWebView view) {
        // Every new page gets the global settings and this activity as its download listener.
        applySettings(view);
        view.setDownloadListener(this);
    }

    /**
     * A page starts a download: the prompt shows it, and a confirmed one is saved (data: URIs) or
     * handed to the downloads.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                long contentLength) {
        FileEntry entry = new FileEntry.Builder()
                .setUrl(url)
                .setUserAgent(userAgent)
                .setContentDisposition(contentDisposition)
                .setMimeType(mimeType)
                .setSize(contentLength)
                .build();
        // Nothing is downloaded until the dialog calls onDownloadConfirmed.
        DownloadDialog dialog = DownloadDialog.newInstance(entry);
        dialog.setCallback(this::onDownloadConfirmed);
        dialog.show(getSupportFragmentManager(), "download");
    }

    private void onDownloadConfirmed(FileEntry entry) {
        // Ordinary URLs go to DownloadStore. A data: URI carries its content inline, so it is
        // written to a file here instead.
        if (!entry.getUrl().startsWith("data:")) {
            DownloadStore.getInstance(this).add(entry);
            return;
        }
        // Decoding and writing run off the main thread, and the toast is posted back to the main
        // thread.
        ThreadUtils.runInBackground(() -> {
            boolean saved = DownloadHelper.saveDataUri(this, entry.getUrl(), entry.getMimeType(), entry.getName());
            runOnUiThread(() -> Prompts.toast(this, saved ? R.string.saved : R.string.hl));
        });
    }

    @Override
    public void onUrlChanged(TabWebView view, String url) {
        // Settings are applied again on every URL change in every tab, so each page gets its new
        // site's settings.
        applySiteSettings(view, url);
        if (isCurrent(view)) {
            updateBar();
        }
    }

    @Override
    public void onNavigate(TabWebView view, String url) {
        // When history saving is on, only http and https pages are recorded; the URL stands in as
        // the title until onReceivedTitle sets one.
        if (prefs.isSaveHistory() && URLUtil.isNetworkUrl(url)) {
            bookmarks.add(BookmarkStore.HISTORY, url, url);
        }
    }

    @Override
    public void onStateChanged(TabWebView view, int flags) {
        if (isCurrent(view)) {
            updateBar();
        }
    }

    /**
     * A link the user follows to another site opens as a new page of the tab.
     */
    @Override
    public boolean shouldOpenNewPage(TabWebView view, String url, boolean automatic) {
        String host = view.getUrl() == null ? null : Uri.parse(view.getUrl()).getHost();
        // Gives true only for a navigation that is not automatic, to an http or https URL on a
        // different host: a.b to c.d gives true, while a.b to a.b/x gives false.
        return !automatic && URLUtil.isNetworkUrl(url) && !Objects.equals(host, Uri.parse(url).getHost());
    }

    // TabHook

    @Override
    public void onProgressChanged(TabWebView view, int progress) {
        if (isCurrent(view)) {
            updateBar();
        }
    }

    @Override
    public void onReceivedTitle(TabWebView view, String title) {
        // History gets the page title once it arrives, under the same rules as onNavigate, and
        // only for a non-empty title.
        if (prefs.isSaveHistory() && URLUtil.isNetworkUrl(view.getUrl()) && !TextUtils.isEmpty(title)) {
            bookmarks.setTitle(BookmarkStore.HISTORY, view.getUrl(), title);
        }
        if (isCurrent(view)) {
            updateBar();
        }
    }

    // ListSheet.ListCallback

    /**
     * The sheet's button under the list opens a new tab.
     */
    @Override
    public void onCloseClicked() {
        close("tabs");
        openTab(GlobalConfig.defaultHomeUrl);
    }

    @Override
    public void addTabListener(TabListener listener) {
        tabListeners.add(listener);
    }

    @Override
    public void removeItem(int position) {
        // Removal from the sheet goes through closeTab, so the listeners, including the sheet,
        // hear about it there.
        closeTab(position);
    }

    @Override
    public void selectItem(int position) {
        // The sheet is closed before the tab is switched.
        close("tabs");
        selectTab(position);
    }

    @Override
    public void removeTabListener(TabListener listener) {
        tabListeners.remove(listener);
    }

    // MenuSheet.MenuListener

    @Override
    public void setBusy(boolean busy) {
        menuOpen = !busy;
    }

    @Override
    public void onDismiss() {
        close("menu");
    }

    @Override
    public boolean onEntryLongPress(int id) {
        onMenuEntry(id, true);
        // The long press is always reported as handled, even for ids that onMenuEntry ignores.
        return true;
    }

    @Override
    public void onEntrySelected(int id) {
        onMenuEntry(id, false);
    }

    // InputSheet.InputListener

    @Override
    public void onNavigate(boolean next) {
        Tab tab = currentTab();
        if (tab != null && tab.getCurrentView() != null) {
            // Moves to the next match in the current page when next is true, and back to the
            // previous one otherwise.
            tab.getCurrentView().findNext(next);
        }
    }

    @Override
    public void onInputChanged(String text) {
        if (currentTab() != null) {
            currentTab().findText(text);
        }
    }

    // UrlInfoDialog.Listener

    /**
     * The toggle of the page info opens the page's site settings.
     */
    @Override
    public void onToggle() {
        close("info");
        openSiteSettings(true);
    }

    private void openSiteSettings(boolean draggable) {
        // With no tab, or with a URL that has no host, nothing opens.
        String host = currentTab() == null ? null : UrlUtils.getHost(currentTab().getUrl());
        if (host == null) {
            return;
        }
        SiteSettingsFragment page = new SiteSettingsFragment();
        page.setArguments(SiteSettingsFragment.buildArgsWithDraggable(host, draggable));
        // The page's result is for the domain list; the Shell takes and drops its own.
        getSupportFragmentManager().setFragmentResultListener("domain", this,
                (key, result) -> getSupportFragmentManager().clearFragmentResultListener(key));
        showOver(page, "site");
    }

    @Override
    public void onCertificate() {
        // Without a current tab or a certificate, no dialog is shown.
        SslCertificate certificate = currentTab() == null ? null : currentTab().getCertificate();
        if (certificate == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.certificate)
                .setMessage(getString(R.string.certificate_details,
                        certificate.getIssuedTo().getDName(),
                        certificate.getIssuedBy().getDName(),
                        certificate.getValidNotBeforeDate(),
                        certificate.getValidNotAfterDate()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onShare() {
        Tab tab = currentTab();
        if (tab == null || tab.getUrl() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, tab.getTitle())
                .putExtra(Intent.EXTRA_TEXT, tab.getUrl());
        // The chooser is shown every time and has no title.
        startActivity(Intent.createChooser(intent, null));
    }

    // ActionReceiver.ActionListener

    @Override
    public void onAction(String action) {
        // Iterates a copy, so a listener may add another listener while it is being called.
        for (ActionReceiver.ActionListener listener : new ArrayList<>(actionListeners)) {
            listener.onAction(action);
        }
    }

}
