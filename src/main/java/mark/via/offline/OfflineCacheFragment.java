/*
 * Shows a list of OfflinePage items from a view model shared with the parent fragment, in a
 * RecyclerView with an empty-state view stacked over it. The fragment observes the view model's
 * items, empty flag and PDF path: it pushes each list into the adapter and opens a PDF screen for
 * a non-empty path. A long press opens one of two four-entry menus, chosen by isPdf, whose actions
 * open the item through the view model, export the file, or delete it with an undo bar.
 * selectedPath carries the chosen file from the menu to the export launcher's callback, which
 * copies it on an IO thread. The scroll position is cached in StateCache on pause and restored
 * once per view.
 */
package mark.via.offline;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.core.contract.CreateFileContract;
import app.support.core.data.StateCache;
import app.support.core.util.EmptyViews;
import app.support.core.util.UriStreams;
import app.support.core.widget.UndoBar;
import browser.common.args.ArgsBuilder;
import browser.common.view.ViewBuilder;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import lib.common.ui.util.Prompts;
import lib.support.common.recycler.RecyclerAdapter;
import lib.support.common.recycler.RecyclerHolder;
import lib.support.ui.util.FragmentNavigator;
import lib.toolkit.ui.util.LifecycleDisposer;
import timber.log.Timber;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.dialog.DialogBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mark.via.app.AppComponents;
import mark.via.common.util.FileUtils;
import mark.via.common.util.FormatUtils;
import mark.via.common.util.KeyboardUtil;
import mark.via.common.util.ThreadUtils;
import mark.via.data.model.OfflinePage;
import mark.via.pdf.PdfFragment;

// 离线缓存列表
public class OfflineCacheFragment extends Fragment {
    /**
     * Assigned in onCreate from the parent fragment's ViewModelProvider, so it is ready before any
     * view callback uses it.
     */
    private OfflineViewModel viewModel;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private RecyclerAdapter<OfflinePage> adapter;
    /**
     * Scroll is restored only for the first list delivered to each view, so later updates such as
     * a delete or an undo do not jump the list.
     */
    private boolean scrollRestored = false;
    /**
     * Path of the file picked for export: set by a menu handler just before a launcher starts and
     * read by copyFileTo once the destination URI comes back, because the launcher callback
     * receives only the URI.
     */
    private String selectedPath = null;


    /**
     * Launchers are registered as field initializers, during construction and before the fragment
     * is created, as the Activity Result API requires. Both launchers deliver to exportToUri and
     * differ only in the MIME type they pass to CreateFileContract.
     */
    private final ActivityResultLauncher<String> exportPdfLauncher = registerForActivityResult(
            new CreateFileContract("application/pdf"),
            this::exportToUri
    );

    private final ActivityResultLauncher<String> exportMhtLauncher = registerForActivityResult(
            new CreateFileContract("multipart/related"),
            this::exportToUri
    );

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new RecyclerAdapter<OfflinePage>(R.layout.ad, new ArrayList<>()) {
            // Computed once per adapter from the compact-mode preference: 20 in compact mode,
            // otherwise 100.
            final int badgeOpacity = AppComponents.getPreferences().isCompactMode() ? 20 : 100;
            @Override
            protected void onBindItem(RecyclerHolder holder, OfflinePage item, int position) {
                holder.setText(R.id.ev, item.getTitle());
                holder.setText(R.id.fc, FormatUtils.format(requireContext(), item.getTime()));
                if (!item.getPath().isEmpty()) {
                    int dotPos = item.getPath().lastIndexOf('.');
                    // The extension badge is set only when the last dot falls within the final
                    // seven characters. For example, "/x/page.mht" has length 11 and its dot at
                    // index 7; 7 > 3, so the badge reads "MHT".
                    if (dotPos > item.getPath().length() - 8) {
                        String ext = item.getPath().substring(dotPos + 1).toUpperCase(Locale.ROOT);
                        holder.setText(R.id.eu, ext);
                        holder.setBadge(R.id.eu, FormatUtils.badgeFor(ext, badgeOpacity));
                    }
                }
                // Background and the cu view are reset on every bind, so a recycled holder carries
                // no state over from its previous item.
                holder.itemView.setBackgroundResource(R.drawable.p);
                holder.setVisible(R.id.cu, false);
            }
        };
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemLongClickListener(this::onItemLongClick);
        recyclerView.setAdapter(adapter);
        // A new view starts unrestored, so the first list delivered to it restores the cached
        // scroll position.
        scrollRestored = false;
        // Observers are bound to the view lifecycle, so they are dropped when the view is
        // destroyed and are not added twice when the view is recreated.
        viewModel.items.observe(getViewLifecycleOwner(), this::showItems);
        viewModel.empty.observe(getViewLifecycleOwner(), this::setEmptyVisible);
        viewModel.pdfPath.observe(getViewLifecycleOwner(), this::openPdf);
        // Loading is requested only after the observers are attached, so the lists it produces
        // reach showItems.
        viewModel.loadItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment must be hosted as a child fragment, because its view model is scoped to
        // the parent fragment.
        if (getParentFragment() == null) {
            throw new IllegalArgumentException("Container view model is null");
        }
        // Scoped to the owner returned by getParentFragment(), not to this fragment, so the instance is shared
        // with other users of that owner.
        viewModel = new ViewModelProvider(getParentFragment(), AppComponents.factory()).get(OfflineViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new ViewBuilder<>(new FrameLayout(requireContext()))
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .build();

        recyclerView = new ViewBuilder<>(new RecyclerView(requireContext()))
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .apply(v -> {
                    v.setLayoutManager(new LinearLayoutManager(v.getContext()));
                    v.setHasFixedSize(true);
                    v.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                    v.setItemAnimator(new DefaultItemAnimator());
                })
                .build();

        // Starts hidden. Its visibility then follows the view model's empty flag.
        emptyView = EmptyViews.create(requireContext(), KeyboardUtil.emptyIcon(), getString(R.string.e4));
        emptyView.setVisibility(View.GONE);

        layout.addView(recyclerView);
        // Added after the RecyclerView, so the empty view is drawn on top of it.
        layout.addView(emptyView);
        return layout;
    }

    @Override
    public void onPause() {
        saveScrollState();
        super.onPause();
    }

    private void saveScrollState() {
        // Returns early if no view has been created yet.
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstVisibleView = layoutManager.getChildAt(0);
        // With no attached child there is no position to keep, so the cached entry is removed
        // rather than left stale.
        if (firstVisibleView == null) {
            StateCache.getInstance().remove("OFFLINE_CACHE");
            return;
        }

        // Stores the adapter position of the first attached child plus its top in pixels. An item
        // 12 scrolled 40 px above the top is saved as position 12, offset -40, and
        // scrollToPositionWithOffset puts it back there.
        int position = layoutManager.getPosition(firstVisibleView);
        int offset = firstVisibleView.getTop();
        // Written under the same key that showItems reads, with a lifetime of 180.
        StateCache.edit()
                .key("OFFLINE_CACHE")
                .lifetime(180)
                .put("position", position)
                .put("offset", offset)
                .commit();
    }

    private void openPdf(String pdfPath) {
        // A null or empty path is ignored, so only a real path opens the PDF screen.
        if (pdfPath == null || pdfPath.isEmpty()) return;
        // Navigation starts from the parent fragment, not from this page.
        FragmentNavigator.openWithArgs(getParentFragment(), PdfFragment.class,
                ArgsBuilder.create().putString("pdfPath", pdfPath).build());
    }

    private void setEmptyVisible(Boolean emptyVisible) {
        emptyView.setVisibility(emptyVisible ? View.VISIBLE : View.GONE);
    }

    private void showItems(List<OfflinePage> list) {
        // The data is replaced on every emission. The cached scroll state is applied only the
        // first time.
        adapter.replaceData(list);
        if (scrollRestored) {
            return;
        }
        scrollRestored = true;
        Bundle state = StateCache.getInstance().get("OFFLINE_CACHE");
        // A missing entry skips restoring. Missing keys default to position 0, offset 0.
        if (state != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
            int position = state.getInt("position", 0);
            int offset = state.getInt("offset", 0);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
        }
    }

    private boolean onItemLongClick(View v, int position) {
        DialogBuilder dialog = DialogBuilder.with(requireContext());
        // The string order in each menu must match the case numbers in onPdfMenuItem or
        // onMhtMenuItem, since only the index `which` is passed on.
        if (adapter.getItem(position).isPdf()) {
            dialog.setItems(new String[]{
                            getString(R.string.a8),
                            getString(R.string.hn),
                            getString(R.string.eb),
                            getString(R.string.l)
                    },
                    (parent, view, which, id) -> onPdfMenuItem(position, parent, view, which, id)
            );
        } else {
            dialog.setItems(new String[]{
                            getString(R.string.a2),
                            getString(R.string.a3),
                            getString(R.string.eb),
                            getString(R.string.l)
                    },
                    (parent, view, which, id) -> onMhtMenuItem(position, parent, view, which, id)
            );
        }
        dialog.showAsPopup(v);
        // Returns true to report the long press as handled.
        return true;
    }

    private void onMhtMenuItem(int position, AdapterView<?> parent, View view, int which, long id) {
        switch (which) {
            case 0:
            case 1:
                // Entry 0 opens with mode 2 and entry 1 with mode 1. A plain click uses mode 0.
                viewModel.openItem(position, which == 0 ? 2 : 1);
                break;
            case 2:
                OfflinePage item = adapter.getItem(position);
                selectedPath = item.getPath();
                // The suggested file name is the item's title plus ".mht". The copy happens later,
                // in exportToUri.
                exportMhtLauncher.launch(item.getTitle() + ".mht");
                break;
            case 3:
                confirmDelete(position);
                break;
        }
    }

    private void onPdfMenuItem(int position, AdapterView<?> parent, View view, int which, long id) {
        switch (which) {
            case 0:
                viewModel.openItem(position, 2);
                break;
            case 1:
                // Hands the file's path to FileUtils.openFile instead of going through the view
                // model.
                FileUtils.openFile(requireContext(), adapter.getItem(position).getPath());
                break;
            case 2:
                OfflinePage item = adapter.getItem(position);
                selectedPath = item.getPath();
                exportPdfLauncher.launch(item.getTitle() + ".pdf");
                break;
            case 3:
                confirmDelete(position);
                break;
        }
    }

    private void onItemClick(View view, int position) {
       viewModel.openItem(position, 0);
    }

    private void showExportResult(Boolean success) {
        // Only success is shown. A failed copy returns false and produces no toast.
        if (success) {
            Prompts.toast(requireContext(), R.string.eh);
        }
    }

    /**
     * Runs on the IO scheduler. It streams the file at selectedPath to the URI in 1 KB chunks and
     * flushes after each write. It returns true only if the loop finishes. Any exception,
     * including a stream that cannot be opened, is printed and yields false. Both streams are
     * closed by try-with-resources.
     */
    private Boolean copyFileTo(Uri uri) {
        boolean result = false;
        try (InputStream in = new BufferedInputStream(new FileInputStream(selectedPath));
             OutputStream out = UriStreams.openOutputStream(requireContext(), uri)) {
            int len;
            byte[] buf = new byte[1024];
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                out.flush();
            }
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private void restoreItem(int position, OfflinePage item) {
        // The item is put back at the same position in both the view model and the adapter,
        // keeping the two lists aligned.
        viewModel.restoreItem(position, item);
        adapter.insert(position, item);
    }

    private void confirmDelete(int position) {
        // takeItem removes the item from the view model. Null means nothing was taken, so the
        // adapter is left alone.
        OfflinePage item = viewModel.takeItem(position);
        if (item == null) {
            return;
        }
        // The row leaves the adapter at once, but the file stays on disk until the undo bar's
        // second callback runs.
        adapter.remove(position);
        new UndoBar(requireActivity(),
                getString(R.string.g7, item.getTitle()),
                getString(R.string.lt),
                () -> restoreItem(position, item),
                () -> ThreadUtils.runInBackground(() -> {
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                })
        ).show();
    }

    private void exportToUri(Uri uri) {
        // A cancelled picker (null URI) or no selected path ends the export without copying.
        if (uri == null || selectedPath == null || selectedPath.isEmpty()) {
            return;
        }
        // The copy runs off the main thread and the result comes back on it. The subscription is
        // tied to the view lifecycle, so it is disposed when the view goes away. Errors are logged
        // with Timber.
        Observable.fromCallable(() -> copyFileTo(uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleDisposer.bind(getViewLifecycleOwner()))
                .subscribe(this::showExportResult, Timber::e);
    }

}
