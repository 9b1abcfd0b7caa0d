/*
 * Exercises TabWebView under Robolectric by reading back what each load and history step leaves on
 * the shadow WebView. One test checks that the extra request headers appear only once flags are
 * set, and that a stored referer goes out on the next load alone and never when it is a file URL.
 * The other checks that forward navigation is limited to the steps earned by going back, and that
 * blocking and unblocking change that limit.
 */
package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TabWebViewTest {

    /**
     * A new view for each test instance, so the referer, flags and history never carry over from
     * one test to the next.
     */
    private final TabWebView view = new TabWebView(RuntimeEnvironment.getApplication());

    @Test
    public void flaggedLoadsSendPrivacyHeadersAndTheRefererOnce() {
        view.setReferer("https://from.example/");
        view.loadUrl("https://a.example/");
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        // With no flags set, even the stored referer is not sent, so the map is absent or empty.
        assertTrue(headers == null || headers.isEmpty());

        // All three flag bits are set together, so each of the three privacy headers below is
        // expected on the next load.
        view.setFlags(1 | 2 | 4);
        view.loadUrl("https://b.example/");
        headers = shadowOf(view).getLastAdditionalHttpHeaders();
        assertEquals("1", headers.get("dnt"));
        assertEquals("on", headers.get("save-data"));
        assertEquals("1", headers.get("Sec-GPC"));
        assertEquals("https://from.example/", headers.get("referer"));

        // The referer was spent by the previous load, so this load sends none.
        view.loadUrl("https://c.example/");
        assertNull(shadowOf(view).getLastAdditionalHttpHeaders().get("referer"));
        // A file URL as referer is never sent, even on the first load after it is set.
        view.setReferer("file:///sdcard/x.html");
        view.loadUrl("https://d.example/");
        assertNull(shadowOf(view).getLastAdditionalHttpHeaders().get("referer"));
    }

    @Test
    public void forwardBudgetGrowsOnlyWithBackSteps() {
        for (String url : new String[] {"https://a.example/", "https://b.example/", "https://c.example/"}) {
            shadowOf(view).pushEntryToHistory(url);
        }
        // History is a, b, c with c current; one back step to b earns exactly one forward step.
        view.goBack();
        assertTrue(view.canGoForward());
        // Blocking takes away the forward step even though c is still in history.
        view.blockForward();
        assertFalse(view.canGoForward());
        // Backing to a earns one new step; going forward to b spends it, so the second goForward
        // stays on b although c exists.
        view.goBack();
        assertTrue(view.canGoForward());
        view.goForward();
        assertEquals("https://b.example/", view.getUrl());
        assertFalse(view.canGoForward());
        view.goForward();
        assertEquals("https://b.example/", view.getUrl());
        // Unblocking makes c reachable again without any new back step.
        view.unblockForward();
        assertTrue(view.canGoForward());
    }
}
