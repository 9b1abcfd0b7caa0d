/*
 * Exercises the bookmarks, history and saved-pages lists, each a page of a ViewPager2 inside the
 * fragment on top of the Shell. rows() finds the front page by the "f" + position tag that
 * FragmentStateAdapter gives its fragments, and page() retries it until the list fills, because
 * entries load off the main thread. Each test builds its data through the Shell itself, by typing
 * URLs and using menu entries, or by writing files into the offline directory, then checks what
 * the lists show and where taps and long presses lead.
 */
package mark.via.offline;

import static mark.via.ShellTest.idle;
import static mark.via.ShellTest.menu;
import static mark.via.ShellTest.pick;
import static mark.via.ShellTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mark.via.Shell;
import mark.via.ShellTest;
import mark.via.pdf.PdfFragment;

@RunWith(RobolectricTestRunner.class)
public class DataPagesTest {

    /** The laid-out list of the data page in front, once it has loaded. */
    private static RecyclerView page(Shell shell) throws InterruptedException {
        // Polls up to 50 times 20 ms; a list still empty is returned anyway, so the caller's count
        // assertion reports it.
        for (int i = 0; i < 50 && rows(shell).getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
        }
        return rows(shell);
    }

    private static RecyclerView rows(Shell shell) {
        idle();
        Fragment tabs = ShellTest.top(shell);
        View pager = ShellTest.find(tabs.requireView(), androidx.viewpager2.widget.ViewPager2.class);
        int current = ((androidx.viewpager2.widget.ViewPager2) pager).getCurrentItem();
        // ViewPager2's FragmentStateAdapter tags each page "f" followed by its item id, which is
        // the position when ids are not overridden.
        Fragment front = tabs.getChildFragmentManager().findFragmentByTag("f" + current);
        return ShellTest.laidOut((RecyclerView) ShellTest.find(front.requireView(), RecyclerView.class));
    }

    @Test
    public void bookmarksAndHistoryShowAndOpen() throws InterruptedException {
        Shell shell = ShellTest.start();
        // Menu entry 7 is used while a.example is loaded; b.example is loaded after it, and the
        // bookmarks list then holds one entry, which opens a.example.
        type(shell, "https://a.example/");
        menu(shell, 7);
        type(shell, "https://b.example/");
        menu(shell, 2);
        RecyclerView bookmarks = page(shell);
        assertEquals(1, bookmarks.getAdapter().getItemCount());
        bookmarks.getChildAt(0).performClick();
        idle();
        assertEquals("https://a.example/", shell.currentTab().getUrl());
        // Opening an entry leaves the data page, so no back-stack entry remains.
        assertEquals(0, shell.getSupportFragmentManager().getBackStackEntryCount());

        menu(shell, 3);
        RecyclerView history = page(shell);
        assertEquals(2, history.getAdapter().getItemCount());
        // Opening a.example from the bookmarks made it the newest.
        assertEquals("https://a.example/", ((TextView) history.getChildAt(0).findViewById(R.id.ff)).getText().toString());
        // A long press on a history row removes it at once, with no menu to pick from.
        history.getChildAt(1).performLongClick();
        assertEquals(1, history.getAdapter().getItemCount());
    }

    @Test
    public void savedPagesOpenExportAndDeleteWithUndo() throws Exception {
        Shell shell = ShellTest.start();
        // The host's part: the engine wrote the archives that menu entry 15 asked for.
        File dir = OfflineViewModel.getDirectory(shell);
        File archive = new File(dir, "Saved page.mht");
        Files.writeString(archive.toPath(), "archive");
        File pdf = new File(dir, "Paper.pdf");
        Files.writeString(pdf.toPath(), "%PDF-1.4");
        // The PDF is made one second older so the archive sorts first; the list is newest first.
        pdf.setLastModified(archive.lastModified() - 1000);
        menu(shell, 15);
        menu(shell, 13);
        RecyclerView saved = page(shell);
        assertEquals(2, saved.getAdapter().getItemCount());

        // Export copies the archive to the chosen file.
        saved.getChildAt(0).performLongClick();
        idle();
        // Position 2 exports; the app asks the system for a document to create and writes into
        // whatever URI comes back.
        pick(2);
        ShadowActivity.IntentForResult request = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        File target = new File(shell.getCacheDir(), "export.mht");
        // Answers the create-document request with a file URI in the cache directory, as a picker
        // would.
        shadowOf(shell).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // The copy runs off the main thread, so wait for the target file, then a little longer for
        // its contents.
        for (int i = 0; i < 50 && !target.exists(); i++) {
            Thread.sleep(20);
            idle();
        }
        Thread.sleep(50);
        assertEquals("archive", Files.readString(target.toPath()));

        // Delete, undo, delete for good.
        saved.getChildAt(0).performLongClick();
        idle();
        // Position 3 deletes: the row leaves the list at once, and the second child of action_tip
        // undoes it.
        pick(3);
        assertEquals(1, saved.getAdapter().getItemCount());
        ((android.view.ViewGroup) shell.findViewById(R.id.action_tip)).getChildAt(1).performClick();
        idle();
        assertEquals(2, saved.getAdapter().getItemCount());
        saved = page(shell);
        saved.getChildAt(0).performLongClick();
        idle();
        pick(3);
        // Advancing the main looper five seconds lets the undo window lapse so the deletion is
        // carried out; the file then vanishes off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int i = 0; i < 50 && archive.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(archive.exists());

        // The PDF opens in the viewer, titled with its name.
        page(shell).getChildAt(0).performClick();
        idle();
        assertEquals(PdfFragment.class, ShellTest.top(shell).getClass());
        TitleBar bar = (TitleBar) ShellTest.find(ShellTest.top(shell).requireView(), TitleBar.class);
        assertEquals("Paper.pdf", bar.getTitle().toString());
        shell.onBackPressed();
        idle();
        // Open with: the PDF goes out through the FileProvider with its type.
        page(shell).getChildAt(0).performLongClick();
        idle();
        pick(1);
        Intent view = shadowOf(shell).getNextStartedActivity();
        // The file goes out as a content URI under the provider's offline path, never as a file
        // URI, with read permission granted to the receiver.
        assertEquals("content://mark.via.provider/offline/Paper.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // An archive opens in the browser.
        Files.writeString(archive.toPath(), "archive");
        shell.onBackPressed();
        idle();
        menu(shell, 13);
        page(shell).getChildAt(0).performClick();
        idle();
        assertEquals(Uri.fromFile(archive).toString(), shell.currentTab().getUrl());
        // Opening an archive loads it as a file URI in the current tab and closes the data page,
        // while the PDF stays on disk.
        assertNull(shell.getSupportFragmentManager().findFragmentByTag("data"));
        assertTrue(pdf.exists());
    }
}
