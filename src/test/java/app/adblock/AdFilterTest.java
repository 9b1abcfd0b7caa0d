/*
 * Robolectric tests of the ad filter. They cover rule parsing and matching in RuleSet, blocking
 * through a tab's WebViewClient, JSON export and import with saved state, and the subscription
 * screen run against a LocalServer. The UI test starts the Shell, moves through menus by index,
 * and runs the main looper with idle so that posted work finishes before each assertion.
 */
package app.adblock;

import static mark.via.ShellTest.action;
import static mark.via.ShellTest.idle;
import static mark.via.ShellTest.menu;
import static mark.via.ShellTest.pick;
import static mark.via.ShellTest.press;
import static mark.via.ShellTest.recycler;
import static mark.via.ShellTest.tap;
import static mark.via.ShellTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andriod.weici.senior.spad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.adblock.rule.Rule;
import app.adblock.rule.RuleSet;
import app.tabs.TabWebView;
import mark.via.BrowserApp;
import mark.via.LocalServer;
import mark.via.Shell;
import mark.via.ShellTest;
import mark.via.common.util.FileUtils;
import mark.via.common.util.Settings;
import mark.via.hosts.FilePickerFragment;
import mark.via.hosts.HostListFragment;

@RunWith(RobolectricTestRunner.class)
public class AdFilterTest {

    /**
     * A GET for a subresource, not the main frame, with a Referer whose host differs from every
     * URL the tests request.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of("Referer", "https://page.example/"); }
        };
    }

    @Test
    public void ruleFormsAndExceptions() {
        RuleSet rules = new RuleSet();
        // Comment lines are rejected, so add returns false.
        assertFalse(rules.add("! a comment"));
        // Hosts-file form; the assertions below show that it also blocks subdomains such as
        // cdn.tracker.example.
        assertTrue(rules.add("0.0.0.0 tracker.example"));
        assertTrue(rules.add("||ads.example^$third-party"));
        // An exception rule: it wins over the ||ads.example^ block for a.good.ads.example.
        assertTrue(rules.add("@@||good.ads.example^"));
        assertTrue(rules.add("banner.example"));
        assertTrue(rules.add("/pixel.gif"));
        assertFalse(rules.match("https://cdn.tracker.example/x.js").isAllowed());
        assertFalse(rules.match("https://ads.example/").isAllowed());
        assertTrue(rules.match("https://a.good.ads.example/").isAllowed());
        assertFalse(rules.match("http://banner.example/a").isAllowed());
        // A path rule matches despite the query string, and getRule returns the rule's text.
        assertEquals("/pixel.gif", rules.match("https://site.example/pixel.gif?id=1").getRule());
        // match returns null when no rule applies: notads.example only ends with ads.example and
        // is not a subdomain of it, and a bare example host matches nothing.
        assertNull(rules.match("https://notads.example/"));
        assertNull(rules.match("https://example/"));
    }

    @Test
    public void requestsAreAnsweredEmptyThroughTheTabsClient() {
        Shell shell = ShellTest.start();
        AdFilter filter = BrowserApp.getInstance().getAdFilter();
        filter.addCustomRule("||ads.example^");
        filter.addCustomRule("@@||ok.ads.example^");
        TabWebView view = shell.currentTab().getCurrentView();
        // A blocked request gets the one shared EMPTY_RESPONSE object, hence assertSame.
        assertSame(AdFilter.EMPTY_RESPONSE, shadowOf(view).getWebViewClient()
                .shouldInterceptRequest(view, request("https://x.ads.example/ad.js")));
        // null lets the WebView load the request as usual, because the exception rule allows this
        // host.
        assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("https://ok.ads.example/")));
        filter.setEnabled(false);
        // Once switched off, the filter lets even blocked hosts through.
        assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("https://x.ads.example/")));
    }

    @Test
    public void jsonExportImportsBackAndSavedStateReloads() {
        Context context = new Context();
        AdFilter filter = BrowserApp.getInstance().getAdFilter();
        filter.addCustomRule("||one.example^");
        Rule rule = new Rule();
        rule.setUrl("https://lists.example/a.txt");
        filter.setSubscriptions(List.of(rule));
        // The export made with 1000 holds the custom key; the one made with 5 does not.
        String json = filter.toJson(1000).toString();
        assertFalse(filter.toJson(5).has("custom"));

        // A second filter, made by create and separate from the app's, reads the export.
        AdFilter other = AdFilter.create(context.app, "", "", true);
        assertTrue(other.importJson(json));
        assertEquals("https://lists.example/a.txt", other.getSubscriptions().get(0).getUrl());
        // The subscription URL and the custom rule both came across through importJson.
        assertTrue(other.isUrlBlocked("https://one.example/", null));
        // Saved where the app reads its state at the next start.
        app.adblock.rule.store.context.ContextRuleSource saved =
                new app.adblock.rule.store.context.ContextRuleSource(context.app);
        // Rebuilt only from what ContextRuleSource reads back, the filter still blocks the custom
        // host and has exactly one subscription.
        AdFilter reloaded = AdFilter.create(context.app, saved.getSubscriptionText(), saved.getCustomRules(), saved.isEnabled());
        assertTrue(reloaded.isUrlBlocked("https://one.example/", null));
        assertEquals(1, reloaded.getSubscriptions().size());
    }

    /**
     * Holds the Robolectric application; inside this test the name Context means this nested
     * class, not the Android type.
     */
    static class Context {
        final BrowserApp app = (BrowserApp) RuntimeEnvironment.getApplication();
    }

    /**
     * The child index equals the adapter position only while every row is laid out and none has
     * scrolled off.
     */
    private static String row(RecyclerView rows, int position) {
        return ((TextView) rows.getChildAt(position).findViewById(R.id.f4)).getText().toString();
    }

    @Test
    public void subscriptionsAreAddedCheckedEditedShownViewedAndDeleted() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // List a has one comment line and two rules; list b has one rule.
            server.bodies.put("/a.txt", "! list a\n||blocked.example^\n0.0.0.0 other.example\n");
            server.bodies.put("/b.txt", "||b.example^\n");
            BrowserApp app = (BrowserApp) RuntimeEnvironment.getApplication();
            // The preset list's addresses point at this machine.
            FileUtils.writeText(new File(FileUtils.getDir(app), Settings.getRulesName(app)),
                    "{\"url\":\"" + server.url("/a.txt") + "\",\"title\":\"List A\",\"file\":\""
                            + FileUtils.getFile(app, "a.txt") + "\"}\n");
            Shell shell = ShellTest.start();
            // Reaches the host list through menu and list indices, and the assertion confirms
            // which screen was reached.
            menu(shell, 10);
            tap(shell, 0);
            tap(shell, 3);
            assertEquals(HostListFragment.class, top(shell).getClass());
            action(shell, 0);
            // Adds the single preset, List A.
            pick(0);
            // With every preset taken, add goes straight to the address.
            action(shell, 0);
            EditText input = ShadowDialog.getLatestDialog().findViewById(1);
            // Text that is not a URL raises the m9 toast and keeps the dialog open, which is why
            // the same input is used again.
            input.setText("not a url");
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(app.getString(R.string.m9), ShadowToast.getTextOfLatestToast());
            input.setText(server.url("/b.txt"));
            press(AlertDialog.BUTTON_POSITIVE);
            RecyclerView rows = recycler(shell);
            // The preset and list b.
            assertEquals(2, rows.getAdapter().getItemCount());
            assertEquals("List A", row(rows, 0));

            // Check: both lists download and count their rules, and the filter takes them.
            action(shell, 1);
            AdFilter filter = BrowserApp.getInstance().getAdFilter();
            // Polls up to 200 times at 20 ms, about four seconds, running the main looper each
            // round, until the downloaded list b takes effect.
            for (int i = 0; i < 200 && !filter.isUrlBlocked("https://x.b.example/", null); i++) {
                Thread.sleep(20);
                idle();
            }
            assertTrue(filter.isUrlBlocked("https://blocked.example/", null));
            rows = recycler(shell);
            // The first row's status text contains 2 b; a.txt holds two rules besides its comment
            // line.
            assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.f2)).getText().toString().contains("2 b"));

            // Long press: view the list's lines, edit, show the URL, delete.
            rows.getChildAt(0).performLongClick();
            idle();
            pick(0);
            // Item 0 of the long-press menu opens the list's lines in FilePickerFragment, which
            // loads them after a short wait.
            assertEquals(FilePickerFragment.class, top(shell).getClass());
            Thread.sleep(100);
            idle();
            // All three lines of a.txt are listed, the comment included.
            assertEquals(3, recycler(shell).getAdapter().getItemCount());
            shell.onBackPressed();
            idle();
            rows = recycler(shell);
            rows.getChildAt(1).performLongClick();
            idle();
            // Item 2 edits the address of list b; item 3 then shows that address in a dialog
            // message.
            pick(2);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(1)).setText("https://cdn.jsdelivr.net/gh/example-user/list/ad3.txt");
            press(AlertDialog.BUTTON_POSITIVE);
            rows.getChildAt(1).performLongClick();
            idle();
            pick(3);
            assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                    .getText().toString().endsWith("/ad3.txt"));
            ShadowDialog.getLatestDialog().dismiss();
            String file = FileUtils.getFile(app, "a.txt");
            // The preset's downloaded file exists before the deletion.
            assertTrue(new File(file).exists());
            rows.getChildAt(0).performLongClick();
            idle();
            // Item 4 deletes after confirmation, removing both the row and the downloaded file.
            pick(4);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(1, rows.getAdapter().getItemCount());
            assertFalse(new File(file).exists());
            // The deleted preset is offered again.
            action(shell, 0);
            pick(0);
            // Back to two rows: the preset and list b.
            assertEquals(2, rows.getAdapter().getItemCount());
        }
    }
}
