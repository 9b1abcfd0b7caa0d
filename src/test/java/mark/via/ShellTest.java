/*
 * Drives the whole Shell activity under Robolectric and holds helpers other tests reuse. The
 * helpers launch Shell with a WebView package present, run the paused main looper after each
 * action, type addresses, open menu entries, and find lists, rows, title bar actions and dialog
 * items in the fragment on top. Because every helper idles the looper after acting, posted work
 * has run before the next assertion. The tests cover the home page, a missing WebView, typed
 * addresses and history, restoring and trimming, search engines and suggestions, the tab list,
 * menu entries, find in page, page info and download broadcasts.
 */
package mark.via;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tuyafeng.support.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.andriod.weici.senior.spad.R;

import lib.support.ui.list.ListItem;

import mark.via.config.GlobalConfig;
import mark.via.data.store.BookmarkStore;
import mark.via.webview.WebViewMissingFragment;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /** The host's part: a device has a WebView package. */
    public static ActivityController<Shell> launch() {
        // A WebView package must be set, or Shell shows the install page instead of the browser,
        // as the second test checks.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.1";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // Each test has its own data folder; FileProvider would keep the roots of the first.
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access ends the test with an AssertionError rather than
            // going on with stale roots.
            throw new AssertionError(e);
        }
        // setup runs the activity through create, start and resume; the idle then runs what those
        // posted.
        ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class).setup();
        idle();
        return controller;
    }

    public static Shell start() {
        return launch().get();
    }

    public static void idle() {
        // Runs the tasks due within the next 300 ms of the looper clock; work delayed longer stays
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    public static void click(Shell shell, int id) {
        shell.findViewById(id).performClick();
        idle();
    }

    /** The rows of the recycler view with the given id, laid out. */
    public static RecyclerView list(Shell shell, int id) {
        return list(shell.getWindow().getDecorView(), id);
    }

    public static RecyclerView list(View root, int id) {
        return laidOut(root.findViewById(id));
    }

    public static RecyclerView laidOut(RecyclerView list) {
        // Width exactly 1080 and height at most 1920; layout then creates the visible child rows,
        // so getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static void type(Shell shell, String url) {
        // Clicks the address bar, sets the text and clicks again, with the looper idled after each
        // click.
        click(shell, R.id.address);
        ((EditText) shell.findViewById(R.id.b7)).setText(url);
        click(shell, R.id.c8);
    }

    /** Opens the menu sheet and picks entry id, turning to the second page first when needed. */
    public static void menu(Shell shell, int id) {
        click(shell, R.id.menu_button);
        // Entries are numbered from 1, ten to a page, and child 8 turns to the second page; e.g.
        // id 16 turns the page and picks child 5, id 7 picks child 6 of the first page.
        if (id > 10) {
            list(shell, R.id.db).getChildAt(8).performClick();
            idle();
        }
        list(shell, R.id.db).getChildAt((id - 1) % 10).performClick();
        idle();
    }

    @Test
    public void startsWithTheHomePage() {
        Shell shell = start();
        // A new Shell opens one tab on the home page asset at text zoom 100, using the configured
        // user agent.
        assertEquals("file:///android_asset/home.html", shell.currentTab().getUrl());
        assertEquals(100, GlobalConfig.textZoom);
        assertEquals("1", ((TextView) shell.findViewById(R.id.tabs_button)).getText().toString());
        assertEquals(GlobalConfig.userAgent, shell.currentTab().getCurrentView().getSettings().getUserAgentString());
    }

    @Test
    public void withoutWebViewTheInstallPageShows() {
        // Clearing the package makes Shell show a fragment whose action starts an activity naming
        // the WebView package.
        ShadowWebView.setCurrentWebViewPackage(null);
        Shell shell = Robolectric.buildActivity(Shell.class).setup().get();
        idle();
        assertNotNull(shell.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertEquals(shell.getString(R.string.webview_install),
                ((TextView) shell.findViewById(R.id.action)).getText().toString());
        click(shell, R.id.action);
        assertTrue(shadowOf(shell).getNextStartedActivity().getData().toString().contains("com.google.android.webview"));
    }

    @Test
    public void typedAddressesOpenPagesThatBackLeaves() {
        Shell shell = start();
        // Blank input leaves the home page; a bare host becomes an http URL with a trailing slash,
        // and the visit goes into history.
        type(shell, "   ");
        assertEquals("file:///android_asset/home.html", shell.currentTab().getUrl());
        type(shell, "example.com");
        assertEquals("http://example.com/", shell.currentTab().getUrl());
        shell.onBackPressed();
        assertEquals("file:///android_asset/home.html", shell.currentTab().getUrl());
        assertTrue(shell.currentTab().canGoForward());
        assertEquals("http://example.com/", BrowserApp.getInstance().getBookmarks()
                .list(BookmarkStore.HISTORY).get(0).getUrl());
    }

    @Test
    public void tabsAreKeptWhenTheWindowIsRebuiltAndTrimmed() {
        ActivityController<Shell> controller = launch();
        type(controller.get(), "https://a.example/");
        Bundle state = new Bundle();
        // State is saved before the activity is torn down, and the new activity set up from it
        // brings the typed tab back.
        controller.saveInstanceState(state).pause().stop().destroy();
        Shell shell = Robolectric.buildActivity(Shell.class).setup(state).get();
        idle();
        assertEquals("https://a.example/", shell.currentTab().getUrl());
        // After the strongest trim, back still returns to the home page, so the tab's history
        // outlives trimming.
        shell.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        shell.onBackPressed();
        assertEquals("file:///android_asset/home.html", shell.currentTab().getUrl());
    }

    @Test
    public void inputSearchesWithTheChosenEngineAndSuggests() throws InterruptedException {
        Shell shell = start();
        BookmarkStore store = BrowserApp.getInstance().getBookmarks();
        store.add(BookmarkStore.BOOKMARKS, "Example bookmark", "https://example.com/b");
        store.add(BookmarkStore.HISTORY, "Example history", "https://example.com/h");
        click(shell, R.id.address);
        click(shell, R.id.cc);
        // Picks the third engine from the popup.
        pick(2);
        EditText input = shell.findViewById(R.id.b7);
        input.setText("exa");
        RecyclerView suggestions = null;
        // Suggestions arrive later, so this sleeps 20 ms and idles up to 100 times until the list
        // exists with at least two rows.
        for (int i = 0; i < 100 && (suggestions == null || suggestions.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(20);
            idle();
            suggestions = shell.findViewById(android.R.id.list);
        }
        // Exactly the bookmark and the history entry match "exa".
        assertEquals(2, suggestions.getAdapter().getItemCount());
        input.setText("hello world");
        // Enter submits the text; the URL expected for the third engine has the space encoded as
        // %20.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("https://www.bing.com/search?q=hello%20world", shell.currentTab().getUrl());
    }

    public static Fragment top(Shell shell) {
        // The last fragment listed is taken as the page on top; with none this throws.
        List<Fragment> fragments = shell.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    public static ListView rows(Shell shell) {
        return (ListView) find(top(shell).requireView(), ListView.class);
    }

    /**
     * Depth first, checking the view itself before its children in order, and returns the first
     * match or null.
     */
    public static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row with the given id on the page on top. */
    public static ListItem tap(Shell shell, long id) {
        ListView list = rows(shell);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                // The row view is built fresh from the adapter; the item at that position is
                // returned, and a missing id ends in an AssertionError.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, id);
                idle();
                return (ListItem) list.getItemAtPosition(i);
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** The laid-out list of the page on top. */
    public static RecyclerView recycler(Shell shell) {
        return laidOut((RecyclerView) find(top(shell).requireView(), RecyclerView.class));
    }

    /** Clicks action index of the title bar of the page on top. */
    public static void action(Shell shell, int index) {
        TitleBar bar = (TitleBar) find(top(shell).requireView(), TitleBar.class);
        ((ViewGroup) bar.getChildAt(3)).getChildAt(index).performClick();
        idle();
    }

    /** Presses a button of the latest dialog. */
    public static void press(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Picks item position of the list in the latest dialog. */
    public static void pick(int position) {
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void tabListSelectsClosesAndCopies() {
        Shell shell = start();
        click(shell, R.id.tabs_button);
        // The new tab is added after the first one and becomes current, at index 1.
        click(shell, R.id.a_);
        assertEquals(2, shell.getTabs().size());
        assertEquals(1, shell.getTabs().indexOf(shell.currentTab()));
        type(shell, "https://b.example/");
        click(shell, R.id.tabs_button);
        // In the tab list a click on a row selects that tab, a long click copies its URL, and c_
        // in a row closes it.
        list(shell, R.id.di).getChildAt(0).performClick();
        idle();
        assertEquals(0, shell.getTabs().indexOf(shell.currentTab()));
        click(shell, R.id.tabs_button);
        list(shell, R.id.di).getChildAt(1).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) shell.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://b.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        list(shell, R.id.di).getChildAt(1).findViewById(R.id.c_).performClick();
        idle();
        assertEquals(1, shell.getTabs().size());
        // Closing the last tab leaves a new home tab.
        list(shell, R.id.di).getChildAt(0).findViewById(R.id.c_).performClick();
        idle();
        assertEquals(1, shell.getTabs().size());
        assertEquals("file:///android_asset/home.html", shell.currentTab().getUrl());
    }

    @Test
    public void menuEntriesActOnThePage() {
        Shell shell = start();
        type(shell, "https://c.example/");
        // Entries 16, 17, 18 and 19 go through the page turn in menu; 19 opens a dialog whose
        // second item sets user agent mode 2.
        menu(shell, 7);
        assertNotNull(BrowserApp.getInstance().getBookmarks().findRecord("https://c.example/"));
        menu(shell, 8);
        assertTrue(GlobalConfig.useDesktopUa);
        assertFalse(shell.currentTab().getCurrentView().getSettings().getUserAgentString().contains("Mobile"));
        menu(shell, 16);
        assertFalse(BrowserApp.getInstance().getPreferences().isSaveHistory());
        menu(shell, 1);
        assertEquals(View.VISIBLE, shell.findViewById(R.id.shade).getVisibility());
        menu(shell, 17);
        assertTrue(BrowserApp.getInstance().getPreferences().getContentSettings().isBlacklist());
        menu(shell, 19);
        pick(1);
        assertEquals(2, GlobalConfig.userAgentMode);
        menu(shell, 6);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(shell).getNextStartedActivity().getAction());
        // The menu key shows the same menu as a dialog.
        shell.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
        // The value is read first, so the check holds whichever way overview mode starts; child 4
        // of the dialog's list toggles it.
        boolean overview = GlobalConfig.useOverviewMode;
        list(shell.getSupportFragmentManager().findFragmentByTag("menu_dialog").requireView(), R.id.db)
                .getChildAt(4).performClick();
        idle();
        assertEquals(!overview, GlobalConfig.useOverviewMode);
    }

    @Test
    public void findInPageAndPageInfo() {
        Shell shell = start();
        type(shell, "https://d.example/page");
        // Entry 18 shows a bar with a text field; after the two clicks, back closes the bar, so
        // its field is gone.
        menu(shell, 18);
        ((EditText) shell.findViewById(R.id.bb)).setText("word");
        click(shell, R.id.b_);
        click(shell, R.id.ba);
        shell.onBackPressed();
        idle();
        assertNull(shell.findViewById(R.id.bb));
        menu(shell, 11);
        // Entry 11 shows the page URL; a long click copies it and the share button starts a
        // chooser whose inner intent carries it as text.
        assertEquals("https://d.example/page", ((TextView) shell.findViewById(R.id.fj)).getText().toString());
        shell.findViewById(R.id.fj).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) shell.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://d.example/page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(shell, R.id.cg);
        Intent share = shadowOf(shell).getNextStartedActivity();
        assertEquals("https://d.example/page",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // The toggle opens the site's settings.
        click(shell, R.id.fb);
        assertEquals(mark.via.settings.SiteSettingsFragment.class, top(shell).getClass());
    }

    @Test
    public void downloadBroadcastsReachTheListeners() {
        Shell shell = start();
        List<String> actions = new ArrayList<>();
        // The broadcast reaches the listener once, with its action.
        shell.addActionListener(actions::add);
        shell.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals(List.of(DownloadManager.ACTION_DOWNLOAD_COMPLETE), actions);
    }
}
