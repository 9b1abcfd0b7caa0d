/*
 * Covers per-domain site settings and account sync against an in-process SyncServer. addDomain and
 * input fill the latest AlertDialog's single EditText and confirm it, while row and login reach
 * the sync page's rows by position inside its second child view. Replies come back off the main
 * thread, so waitFor re-idles the looper for up to two seconds until a condition holds, and the
 * tests assert afterwards instead of trusting the wait. The sync test is one sequence: each step
 * relies on the account state the previous one left.
 */
package mark.via.settings;

import static mark.via.ShellTest.action;
import static mark.via.ShellTest.idle;
import static mark.via.ShellTest.menu;
import static mark.via.ShellTest.pick;
import static mark.via.ShellTest.press;
import static mark.via.ShellTest.recycler;
import static mark.via.ShellTest.tap;
import static mark.via.ShellTest.top;
import static mark.via.ShellTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.andriod.weici.senior.spad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mark.via.BrowserApp;
import mark.via.Shell;
import mark.via.ShellTest;
import mark.via.config.AppPreferences;
import mark.via.data.store.BookmarkStore;
import sync.server.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SiteAndSyncTest {

    private final Shell shell = ShellTest.start();

    private final AppPreferences prefs = BrowserApp.getInstance().getPreferences();

    private void addDomain(String text) {
        action(shell, 0);
        input(text);
    }

    /**
     * Takes whichever dialog opened last, so it must follow the tap that shows it.
     */
    private void input(String text) {
        ((EditText) ShellTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void domainsOpenTheirPageSaveOnLeavingAndReset() {
        // A site page that the Shell opens keeps its result from the domain list.
        type(shell, "https://start.example/");
        ShellTest.click(shell, R.id.menu_button);
        ShellTest.list(shell, R.id.db).getChildAt(7).performLongClick();
        idle();
        assertEquals(SiteSettingsFragment.class, top(shell).getClass());
        shell.onBackPressed();
        idle();
        menu(shell, 10);
        tap(shell, 0);
        tap(shell, 4);
        assertEquals(DomainListFragment.class, top(shell).getClass());
        // A blank domain opens no site page and leaves the list unchanged.
        addDomain(" ");
        assertEquals(DomainListFragment.class, top(shell).getClass());
        // The input is reduced to its lower-case host, m.example.com, which is the key the store
        // uses below.
        addDomain("https://M.Example.com/path?q=1");
        assertEquals(SiteSettingsFragment.class, top(shell).getClass());
        tap(shell, 2);
        tap(shell, 1);
        pick(2);
        // A blank custom agent is ignored.
        tap(shell, 1);
        pick(5);
        input(" ");
        shell.onBackPressed();
        idle();
        // Values are stored when the page is left, so these reads come after the back press.
        assertTrue(BrowserApp.getInstance().getSiteSettingsStore().get("m.example.com").getUseDesktopUa(false));
        assertEquals(3, BrowserApp.getInstance().getSiteSettingsStore().get("m.example.com").getUserAgentMode());
        assertEquals(1, recycler(shell).getAdapter().getItemCount());

        // The site's values take effect on its pages.
        shell.openShellEntry();
        idle();
        type(shell, "https://m.example.com/");
        // The site's desktop setting replaces the user agent, which then lacks Mobile.
        assertFalse(shell.currentTab().getCurrentView().getSettings().getUserAgentString().contains("Mobile"));
        menu(shell, 10);
        tap(shell, 0);
        tap(shell, 4);

        // Switched off, the site is back at the default and leaves the list.
        recycler(shell).getChildAt(0).performClick();
        idle();
        // Switching the site's first row off and leaving returns it to the defaults, and the site
        // disappears from the list and the store.
        tap(shell, 0);
        shell.onBackPressed();
        idle();
        assertEquals(0, recycler(shell).getAdapter().getItemCount());
        assertFalse(BrowserApp.getInstance().getSiteSettingsStore().contains("m.example.com"));

        addDomain("a.example");
        tap(shell, 5);
        shell.onBackPressed();
        idle();
        recycler(shell).getChildAt(0).performLongClick();
        idle();
        // Position 0 of the long-press menu removes the domain without opening its page.
        pick(0);
        assertEquals(0, recycler(shell).getAdapter().getItemCount());
        assertFalse(BrowserApp.getInstance().getSiteSettingsStore().contains("a.example"));
    }

    private ViewGroup rows() {
        // The page's second child holds the content, whose first child contains the sync rows in
        // order.
        ViewGroup content = (ViewGroup) ((ViewGroup) top(shell).requireView()).getChildAt(1);
        return (ViewGroup) content.getChildAt(0);
    }

    private void row(int index) {
        rows().getChildAt(index).performClick();
        idle();
    }

    /**
     * Up to 100 rounds of 20 ms; returns quietly on timeout and leaves the failure to the caller's
     * assertion.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Sleeps after idling because the login request answers off the main thread; callers still
     * waitFor the logged-in state.
     */
    private void login(String name, String password) throws InterruptedException {
        row(0);
        DialogFragment login = (DialogFragment) top(shell).getChildFragmentManager().getFragments().get(0);
        View view = login.requireView();
        ((EditText) view.findViewById(R.id.b8)).setText(name);
        ((EditText) view.findViewById(R.id.b3)).setText(password);
        ((CheckBox) view.findViewById(R.id.aq)).setChecked(true);
        view.findViewById(R.id.ep).performClick();
        idle();
        Thread.sleep(100);
        idle();
    }

    @Test
    public void syncLogsInBacksUpSyncsDownAndDeletes() throws Exception {
        // Port 0 lets the server take a free port, which is then stored as sync server slot 0.
        SyncServer server = new SyncServer(0);
        try {
            prefs.setSyncServerUrl(0, "http://127.0.0.1:" + server.getPort() + "/");
            menu(shell, 10);
            tap(shell, 8);
            tap(shell, 1);
            assertEquals(SyncFragment.class, top(shell).getClass());

            // The terms open in a web dialog from the login.
            row(0);
            DialogFragment login = (DialogFragment) top(shell).getChildFragmentManager().getFragments().get(0);
            TextView agreement = login.requireView().findViewById(R.id.eg);
            ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
            idle();
            Fragment web = login.getChildFragmentManager().getFragments().get(0);
            assertEquals(prefs.getTermsUrl(), shadowOf((android.webkit.WebView) ShellTest.find(web.requireView(),
                    android.webkit.WebView.class)).getLastLoadedUrl());
            ((DialogFragment) web).dismiss();
            login.dismiss();
            idle();

            login("ann", "secret");
            waitFor(prefs::isLoggedIn);
            assertTrue(server.hasAccount("ann"));
            BookmarkStore bookmarks = BrowserApp.getInstance().getBookmarks();
            bookmarks.add(BookmarkStore.BOOKMARKS, "Kept", "https://kept.example/");
            BrowserApp.getInstance().getAdFilter().addCustomRule("||synced.example^");
            // Row 2 backs up the bookmark and ad-block rule just added; the wait ends once the
            // dialog shows string m6.
            row(2);
            press(AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                    .toString().equals(shell.getString(R.string.m6)));

            // Log out, then a wrong password is refused.
            row(0);
            press(AlertDialog.BUTTON_POSITIVE);
            assertFalse(prefs.isLoggedIn());
            login("ann", "wrong");
            // A wrong password keeps the user logged out and shows toast mo.
            waitFor(() -> shell.getString(R.string.mo).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(prefs.isLoggedIn());
            login("ann", "secret");
            waitFor(prefs::isLoggedIn);

            // Sync down brings back the bookmarks and the ad-block rules.
            bookmarks.remove(BookmarkStore.BOOKMARKS, "https://kept.example/");
            // Clears the local copies first, so only the sync down can bring them back.
            BrowserApp.getInstance().getAdFilter().importJson("{\"custom\":\"\"}");
            row(1);
            press(AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> bookmarks.findRecord("https://kept.example/") != null);
            assertNotNull(bookmarks.findRecord("https://kept.example/"));
            assertTrue(BrowserApp.getInstance().getAdFilter().isUrlBlocked("https://synced.example/", null));

            // Deleting asks for the password.
            row(3);
            ((EditText) ShellTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("nope");
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(shell.getString(R.string.mo), ShadowToast.getTextOfLatestToast());
            assertTrue(prefs.isLoggedIn());
            row(3);
            ((EditText) ShellTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("secret");
            press(AlertDialog.BUTTON_POSITIVE);
            assertFalse(prefs.isLoggedIn());
            waitFor(() -> !server.hasAccount("ann"));
            assertFalse(server.hasAccount("ann"));

            // Switching server logs out.
            login("bob", "pw");
            waitFor(prefs::isLoggedIn);
            // The last row switches server; picking slot 1 logs out.
            row(rows().getChildCount() - 1);
            pick(1);
            assertFalse(prefs.isLoggedIn());
            assertEquals(1, prefs.getSyncServer());
        } finally {
            // Stops the server even when an assertion fails, so its port is released.
            server.stop();
        }
    }
}
