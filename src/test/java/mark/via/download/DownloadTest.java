/*
 * Drives the download flow end to end under Robolectric: the data-URI helpers alone, the prompt
 * fragment tagged "download" fed by a LocalServer, data URIs written through a FakeMediaStore, and
 * the downloads sheet's actions against the shadow DownloadManager and the DownloadStore. Each
 * test starts a fresh Shell through ShellTest.start() and calls idle() after each UI step, because
 * fragments and dialogs only appear once queued main-looper work runs. Work the app does off the
 * main thread, such as probing headers or writing files, is waited for with bounded sleep loops,
 * so a slow run fails an assertion instead of hanging.
 */
package mark.via.download;

import static mark.via.ShellTest.action;
import static mark.via.ShellTest.idle;
import static mark.via.ShellTest.menu;
import static mark.via.ShellTest.pick;
import static mark.via.ShellTest.press;
import static mark.via.ShellTest.recycler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.andriod.weici.senior.spad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.List;

import core.common.download.DownloadItem;
import core.common.download.DownloadStore;
import mark.via.BrowserApp;
import mark.via.FakeMediaStore;
import mark.via.LocalServer;
import mark.via.Shell;
import mark.via.ShellTest;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Looks the prompt up again on every call rather than keeping it, since each download() shows
     * a new fragment under the same tag; with no such fragment the cast yields null and
     * requireView fails.
     */
    private static View prompt(Shell shell) {
        return ((DialogFragment) shell.getSupportFragmentManager().findFragmentByTag("download")).requireView();
    }

    /**
     * Fires the current WebView's download listener directly, with no content disposition, no MIME
     * type and a length of 0, so the app has to learn name, type and size by itself.
     */
    private static void download(Shell shell, String url) {
        shadowOf(shell.currentTab().getCurrentView()).getDownloadListener()
                .onDownloadStart(url, "TestAgent", null, null, 0);
        idle();
    }

    @Test
    public void dataUriRules() {
        // The test's own data shows base64 SGVsbG8= as the 5 bytes of Hello (read back at the end
        // of the next test) and a%20b as three characters plus two percent-decoded ones giving 5;
        // an empty payload and a non-data URL both give 0.
        assertEquals(5, DownloadHelper.dataUriLength("data:text/plain;base64,SGVsbG8="));
        assertEquals(5, DownloadHelper.dataUriLength("data:,a%20b"));
        assertEquals(0, DownloadHelper.dataUriLength("data:text/plain,"));
        assertEquals(0, DownloadHelper.dataUriLength("http://x/"));
        // The type is the text between data: and the comma without a trailing ;base64, so
        // parameters such as charset stay in it; a bare data:, yields null.
        assertEquals("text/html;charset=utf-8", DownloadHelper.dataUriMimeType("data:text/html;charset=utf-8,x"));
        assertEquals("image/png", DownloadHelper.dataUriMimeType("data:image/png;base64,AAAA"));
        assertNull(DownloadHelper.dataUriMimeType("data:,x"));
        // Generated names are 32 lowercase hex characters; the extension comes from the MIME type
        // (png beats the passed txt), and with both null there is none.
        assertTrue(DownloadHelper.buildFileName("image/png", "txt").matches("[0-9a-f]{32}\\.png"));
        assertTrue(DownloadHelper.buildFileName(null, null).matches("[0-9a-f]{32}"));
    }

    @Test
    public void promptLearnsNameAndSizeAndConfirmCreatesARecord() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // 2048 bytes is what the prompt must show as 2.0 KB, and the charset parameter must be
            // dropped for the request to carry plain application/pdf.
            server.bodies.put("/get", "x".repeat(2048));
            server.headers.put("Content-Type", "application/pdf; charset=binary");
            server.headers.put("Content-Disposition", "attachment; filename=\"report.pdf\"");
            Shell shell = ShellTest.start();
            download(shell, server.url("/get"));
            EditText name = prompt(shell).findViewById(R.id.b0);
            // The name comes from a background request to the server, so this polls up to 100
            // times 20 ms until the field b0 holds it.
            for (int i = 0; i < 100 && !name.getText().toString().equals("report.pdf"); i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals("report.pdf", name.getText().toString());
            assertEquals(shell.getString(R.string.eq, "2.0 KB"),
                    ((TextView) prompt(shell).findViewById(R.id.ew)).getText().toString());
            // Button em hands the URL to another app: the next started activity carries it as its
            // data string.
            prompt(shell).findViewById(R.id.em).performClick();
            assertEquals(server.url("/get"), shadowOf(shell).getNextStartedActivity().getDataString());
            idle();

            // A second prompt for the same URL: after the rename, ep enqueues a DownloadManager
            // request titled with the edited name.
            download(shell, server.url("/get"));
            Thread.sleep(200);
            idle();
            ((EditText) prompt(shell).findViewById(R.id.b0)).setText("renamed.pdf");
            prompt(shell).findViewById(R.id.ep).performClick();
            idle();
            DownloadManager manager = (DownloadManager) shell.getSystemService(Context.DOWNLOAD_SERVICE);
            // getSelectedIds holds the enqueued ids as one comma-separated string; with a single
            // enqueue so far it parses straight to one long.
            long id = Long.parseLong(BrowserApp.getInstance().getPreferences().getSelectedIds());
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            assertEquals("renamed.pdf", shadowOf(request).getTitle().toString());
            assertEquals("application/pdf", shadowOf(request).getMimeType().toString());

            download(shell, server.url("/get"));
            // Button ek dismisses this third prompt, so no fragment is left under the tag.
            prompt(shell).findViewById(R.id.ek).performClick();
            idle();
            assertNull(shell.getSupportFragmentManager().findFragmentByTag("download"));
        }
    }

    @Test
    public void dataUriShowsItsSizeAndSaves() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        Shell shell = ShellTest.start();
        download(shell, "data:text/plain;base64,SGVsbG8=");
        Thread.sleep(100);
        idle();
        assertEquals(shell.getString(R.string.eq, "5 B"),
                ((TextView) prompt(shell).findViewById(R.id.ew)).getText().toString());
        prompt(shell).findViewById(R.id.ep).performClick();
        // The write happens off the main thread; wait up to two seconds for the first row, then a
        // little more for its bytes to reach the file.
        for (int i = 0; i < 100 && media.rows.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertEquals("Hello", Files.readString(media.file(0).toPath()));
        assertTrue(media.rows.get(0).getAsString("_display_name").endsWith(".txt"));
    }

    @Test
    public void downloadsSheetOpensDeletesRedownloadsAndCopies() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        Shell shell = ShellTest.start();
        DownloadStore store = DownloadStore.getInstance(shell);
        DownloadManager manager = (DownloadManager) shell.getSystemService(Context.DOWNLOAD_SERVICE);
        // Each add enqueues a DownloadManager request, the .apk one with the package-archive type
        // the sheet later treats as installable.
        for (String name : new String[] {"a.apk", "b.zip"}) {
            store.add(new FileEntry(null, name, null, "https://files.example/" + name,
                    name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip", 0));
        }
        // getSelectedIds lists newest first, so index 1 is a.apk, the first one added.
        long first = Long.parseLong(BrowserApp.getInstance().getPreferences().getSelectedIds().split(",")[1]);
        // The host's part: the system finished a.apk.
        shadowOf(shadowOf(manager).getRequest(first)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A file at the request's destination makes a.apk count as present on disk for the open
        // and folder actions.
        java.io.File done = new java.io.File(shadowOf(shadowOf(manager).getRequest(first)).getDestination().getPath());
        done.getParentFile().mkdirs();
        Files.writeString(done.toPath(), "zip");
        // A third record, local.txt, written straight from a data URI and so without a URL of its
        // own.
        DownloadHelper.saveDataUri(shell, "data:text/plain,local", null, "local.txt");
        Thread.sleep(20);

        menu(shell, 4);
        Thread.sleep(100);
        idle();
        RecyclerView rows = recycler(shell);
        // Three rows, newest first: local.txt at 0, b.zip at 1, a.apk at 2.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("local.txt", ((TextView) rows.getChildAt(0).findViewById(R.id.ev)).getText().toString());

        // b.zip is not finished; a.apk opens once this app may install packages.
        rows.getChildAt(1).performClick();
        assertNull(shadowOf(shell).getNextStartedActivity());
        rows.getChildAt(2).performClick();
        // Without the install permission the tap sends the user to a settings screen addressed by
        // this app's package: URI instead of opening the file.
        assertEquals("package:" + shell.getPackageName(), shadowOf(shell).getNextStartedActivity().getDataString());
        shadowOf(shell.getPackageManager()).setCanRequestPackageInstalls(true);
        rows.getChildAt(2).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(shell).getNextStartedActivity().getAction());
        // Open folder, for the local file and for a.apk.
        rows.getChildAt(0).performLongClick();
        idle();
        pick(1);
        assertEquals(done.getParent(), shadowOf(shell).getNextStartedActivity().getData().getPath());
        // With nothing to show a folder, the local file, which has no URL, is left as it is.
        shadowOf(shell.getApplication()).checkActivities(true);
        rows.getChildAt(0).performLongClick();
        idle();
        pick(1);
        shadowOf(shell.getApplication()).checkActivities(false);
        rows.getChildAt(2).performLongClick();
        idle();
        // For a.apk the folder action sits at position 3 of its menu, not 1, so the menu's layout
        // depends on the record.
        pick(3);
        assertEquals(done.getParent(), shadowOf(shell).getNextStartedActivity().getData().getPath());

        rows.getChildAt(1).performLongClick();
        idle();
        // Position 2 of b.zip's menu copies its URL to the clipboard; position 1 then downloads it
        // again.
        pick(2);
        ClipboardManager clipboard = (ClipboardManager) shell.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://files.example/b.zip", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        rows.getChildAt(1).performLongClick();
        idle();
        pick(1);
        // The new record takes the old one's place.
        String[] ids = BrowserApp.getInstance().getPreferences().getSelectedIds().split(",");
        // The re-download makes a second request, yet the id list still has two entries: b.zip's
        // new id replaced the old one at index 0 and a.apk keeps index 1.
        assertEquals(2, shadowOf(manager).getRequestCount());
        assertEquals(String.valueOf(first), ids[1]);
        assertEquals("b.zip", store.get(Long.parseLong(ids[0])).getFileName());

        // Delete one record, keeping its file.
        rows.getChildAt(2).performLongClick();
        idle();
        pick(0);
        // Confirming removes a.apk from the sheet, but its record stays in the store, which the
        // last assertion of this test relies on.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, recycler(shell).getAdapter().getItemCount());
        assertNotNull(store.get(first));

        // Select both left, back leaves selection mode, then delete both.
        action(shell, 0);
        rows = recycler(shell);
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        shell.onBackPressed();
        idle();
        assertTrue(ShellTest.top(shell) instanceof mark.via.sheet.HostSheet);
        action(shell, 0);
        rows = recycler(shell);
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        // Action 2 asks before deleting; checking the dialog's box also removes the files, so
        // those records leave the DownloadManager too.
        action(shell, 2);
        ((android.widget.CheckBox) ShellTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.CheckBox.class)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, recycler(shell).getAdapter().getItemCount());
        // Only the record deleted without its file is still in the system.
        List<DownloadItem> left = store.list(String.join(",", ids));
        assertEquals(1, left.size());
        assertEquals(first, left.get(0).getId());
    }
}
