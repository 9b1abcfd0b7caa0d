/*
 * Holds the offline pages screen's state, shared by the child fragments. loadItems reads the
 * offline directory on a background thread into pages, and publish posts a copy to items and
 * empty. openItem and open choose a target and fire closeEvent, after which the host reads
 * getResult. pages is guarded by its own lock because the background load and main-thread calls
 * both touch it; the setValue calls mean that openItem, open, takeItem and restoreItem must run on
 * the main thread.
 */
package mark.via.offline;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mark.via.common.result.ResultBundles;
import mark.via.common.util.ThreadUtils;
import mark.via.data.model.OfflinePage;

/**
 * The state of the data pages: the saved pages, which page is in front, and the page chosen to
 * open in the browser.
 */
public class OfflineViewModel extends AndroidViewModel {

    public final MutableLiveData<List<OfflinePage>> items = new MutableLiveData<>();

    /**
     * Tracks whether the current list is empty; takeItem and restoreItem update only this, and
     * items keeps its last posted copy.
     */
    public final MutableLiveData<Boolean> empty = new MutableLiveData<>();

    /**
     * Set to a PDF's path for the viewer to open.
     */
    public final MutableLiveData<String> pdfPath = new MutableLiveData<>();

    /**
     * The last page that was in front, selected again when the tabs are shown anew.
     */
    public final MutableLiveData<Integer> selectedPage = new MutableLiveData<>();

    public final MutableLiveData<Void> closeEvent = new MutableLiveData<>();

    public final MutableLiveData<Void> errorEvent = new MutableLiveData<>();

    private final List<OfflinePage> pages = new ArrayList<>();

    /**
     * The URL and mode chosen by open; null until open is called.
     */
    private ResultBundles.Result result;

    public OfflineViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Where pages saved for offline reading are kept.
     */
    public static File getDirectory(android.content.Context context) {
        File dir = new File(context.getFilesDir(), "offline");
        // mkdirs runs on every lookup so that the directory exists before it is listed or written;
        // its result is not checked.
        dir.mkdirs();
        return dir;
    }

    /**
     * 0 when no page is in front.
     */
    public void setCurrentPage(int page) {
        // Ignoring 0 keeps the last real page selected for when the tabs come back.
        if (page != 0) {
            selectedPage.setValue(page);
        }
    }

    public ResultBundles.Result getResult() {
        return result;
    }

    /**
     * Reads the saved pages, newest first.
     */
    public void loadItems() {
        ThreadUtils.runInBackground(() -> {
            List<OfflinePage> list = new ArrayList<>();
            File[] files = getDirectory(getApplication()).listFiles();
            // listFiles gives null when the directory can't be read, and that is treated as no
            // pages.
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // The title drops only the last extension: a.b.mht gives a.b, while .mht, whose
                // dot is first, keeps its whole name.
                list.add(new OfflinePage(dot > 0 ? name.substring(0, dot) : name, file.getPath(), file.lastModified()));
            }
            // Newest modification time first; right is compared with left to reverse the order.
            list.sort((left, right) -> Long.compare(right.getTime(), left.getTime()));
            synchronized (pages) {
                pages.clear();
                pages.addAll(list);
            }
            publish();
        });
    }

    private void publish() {
        List<OfflinePage> copy;
        synchronized (pages) {
            // Copies under the lock so that observers never share the list the background load
            // rewrites.
            copy = new ArrayList<>(pages);
        }
        // postValue because publish runs on the background thread.
        items.postValue(copy);
        empty.postValue(copy.isEmpty());
    }

    /**
     * A PDF opens in the viewer; any other page in the browser, in the given mode.
     */
    public void openItem(int position, int mode) {
        OfflinePage page;
        synchronized (pages) {
            // An index past the end gives null, and so the error event.
            page = position < pages.size() ? pages.get(position) : null;
        }
        // A file deleted since loading also gives the error event.
        if (page == null || !new File(page.getPath()).exists()) {
            errorEvent.setValue(null);
        } else if (page.isPdf()) {
            pdfPath.setValue(page.getPath());
        } else {
            // Any page that is not a PDF opens in the browser as a file URI.
            open(Uri.fromFile(new File(page.getPath())).toString(), mode);
        }
    }

    /**
     * Chooses url to open in the browser and closes the data pages.
     */
    public void open(String url, int mode) {
        result = new ResultBundles.Result(url, mode);
        // result is set first so that the host finds it when it handles the close.
        closeEvent.setValue(null);
    }

    /**
     * Takes the page out of the list; its file stays until the removal is final.
     */
    public OfflinePage takeItem(int position) {
        synchronized (pages) {
            // An index out of range gives null and leaves everything as it was.
            if (position < 0 || position >= pages.size()) {
                return null;
            }
            OfflinePage page = pages.remove(position);
            empty.setValue(pages.isEmpty());
            return page;
        }
    }

    public void restoreItem(int position, OfflinePage page) {
        synchronized (pages) {
            // Clamps the index, so a page put back after others were taken lands at the end:
            // position 5 with 3 pages left adds it at 3.
            pages.add(Math.min(position, pages.size()), page);
        }
        empty.setValue(false);
    }

}
