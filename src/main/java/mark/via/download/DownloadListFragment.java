/*
 * Shows DownloadStore records merged with files from DownloadHelper.listFiles, and lets the user
 * open, redownload, copy the link of, reveal or remove them, either one at a time from a
 * long-press menu or in bulk in selection mode. onViewCreated builds the adapter over the items
 * list and calls loadData. loadData runs loadItems on an io thread and hands the sorted list to
 * showItems on the main thread, which registers refreshItem with the store. Mutations edit items
 * and notify the adapter at the same position, so the list and the adapter must stay in step.
 * changed is raised by edits and consumed by saveSelection.
 */
package mark.via.download;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import base.common.view.ViewIds;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.dialog.DialogBuilder;
import com.tuyafeng.support.widget.TitleBar;

import core.common.base.adapter.SelectableAdapter;
import core.common.base.util.ArrayUtils;
import core.common.download.DownloadItem;
import core.common.download.DownloadStore;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import lib.common.ui.util.Prompts;
import lib.support.common.util.ClipboardUtils;
import lib.support.ui.fragment.RecyclerListFragment;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mark.via.app.AppComponents;
import mark.via.common.util.FileUtils;
import mark.via.common.util.KeyboardUtil;
import mark.via.common.util.PermissionHelper;
import mark.via.common.util.TitleBarUtils;
import mark.via.config.AppPreferences;

/**
 * Lists download-store records together with files found under DownloadHelper.downloadDir, newest
 * first. A multi-select mode supports batch removal. The ids of the records are written to
 * preferences in onPause, but only after something has changed.
 */
public class DownloadListFragment extends RecyclerListFragment {

    /**
     * Generated once per process, so every instance shares them.
     */
    final private static int deleteMenuId = ViewIds.generateId();
    final private static int clearMenuId = ViewIds.generateId();
    final private static int selectMenuId = ViewIds.generateId();

    /**
     * Created in the constructor, where PermissionHelper.register receives loadData as the
     * callback.
     */
    private final ActivityResultLauncher<String> permissionLauncher;
    private DownloadStore downloadStore;

    private DownloadAdapter adapter;
    /**
     * The list instance the adapter was built with in onViewCreated. It is changed in place and
     * never replaced afterwards, so its indices are adapter positions.
     */
    private List<DownloadItem> items;

    private AppPreferences settings;
    /**
     * Set by redownload, removeItem and confirmDelete; saveSelection clears it after writing.
     */
    private boolean changed = false;

    /**
     * Kept from setupTitleBar so that setActionsVisible and SelectionCallback can toggle action
     * groups 1 and 2.
     */
    private TitleBar titleBar;

    // 多选模式下，返回键先退出多选
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        // In selection mode, back only leaves that mode. Otherwise this callback is disabled
        // before requireActivity().onBackPressed(), so the dispatcher does not hand the press straight back here
        // and loop. It stays disabled afterwards.
        @Override
        public void handleOnBackPressed() {
            if (adapter.isSelectionMode()) adapter.setSelectionMode(false);
            else {
                setEnabled(false);
                requireActivity().onBackPressed();
            }
        }
    };

    public DownloadListFragment() {
        permissionLauncher = PermissionHelper.register(this, this::loadData);
    }

    /**
     * Below Nougat, KeyboardUtil.checkPermission with request code 0 must pass first.
     * getOpenIntent returns a pair: first 0 with an Intent in second leads to an open attempt,
     * first 1 shows toast R.string.ep, and any other value does nothing.
     */
    private void openDownload(DownloadItem item) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (!KeyboardUtil.checkPermission(this, 0)) return;
        }

        Pair<?, ?> result = downloadStore.getOpenIntent(item);
        if ((Integer) result.first == 0 && result.second != null) {
            Intent intent = (Intent) result.second;

            // Applies only on Oreo and later to the APK MIME type. When installs are not allowed,
            // the unknown-sources screen for this package is started with request code 1 and this
            // open attempt ends, so the user has to tap the row again.
            if ("application/vnd.android.package-archive".equals(intent.getType()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!requireContext().getPackageManager().canRequestPackageInstalls()) {
                    // Installing an apk needs the permission to install unknown apps first
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + requireContext().getPackageName()));
                    ((Activity) requireContext()).startActivityForResult(settingsIntent, 1);
                    return;
                }
            }

            // startActivity throws ActivityNotFoundException when no app handles the intent. Any
            // exception here ends in the toast instead of a crash.
            boolean started = false;
            try {
                requireContext().startActivity(intent);
                started = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!started)
                Prompts.toast(requireContext(), R.string.hl);
        } else if ((Integer) result.first == 1)
            Prompts.toast(requireContext(), R.string.ep);
    }

    /**
     * DownloadStore.redownload returns the new record id or -1. The row is replaced at the same
     * position by the record fetched with the new id, so later refreshItem lookups match that new
     * id.
     */
    private void redownload(int position) {
        DownloadItem item = items.get(position);

        // The local file items cannot download again
        if (item instanceof LocalFileItem) return;

        long id = downloadStore.redownload(item);
        if (id == -1) Prompts.toast(requireContext(), R.string.dz);
        else {
            changed = true;
            items.set(position, downloadStore.get(id));
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Joins the ids of the store rows with commas; for example, ids 12, 7 and 3 become "12,7,3".
     * loadItems passes this string back to downloadStore.list. With no store rows, an empty string
     * is stored.
     */
    private void saveSelection() {

        // Clearing the flag first means a later pause with no edits writes nothing.
        if (!changed) return;
        changed = false;

        long[] ids = collectIds();

        if (ids.length == 0) settings.setSelectedIds("");
        else {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (long id : ids) {
                if (first) first = false;
                else sb.append(",");
                sb.append(id);
            }
            settings.setSelectedIds(sb.toString());
        }
    }

    /**
     * Request code 2 sets this permission check apart from the code 0 used by openDownload.
     */
    private void openInFolder(int position) {
        int requestCode = 2;

        if (!KeyboardUtil.checkPermission(this, requestCode)) return;

        DownloadItem item = items.get(position);
        // If FileUtils.openFolder fails for the item's path and uri, FileUtils.openFile is tried
        // with the item's URL.
        if (!FileUtils.openFolder(requireContext(), item.getPath(), item.getUri())) FileUtils.openFile(requireContext(), item.getUrl());
    }

    /**
     * Index 0 is removal in both menus, and the other entries differ: local files get 2 entries
     * and records get 4. Each menu has its own handler, so editing a string array here means
     * editing the switch in the matching handler.
     */
    private void showItemMenu(View v, int position) {

        DownloadItem item = items.get(position);

        // Pop up the menu for local file items
        if (item instanceof LocalFileItem)
            DialogBuilder.with(requireContext())
                    .setItems(new String[]{
                            getString(R.string.l),
                            getString(R.string.ae),
                    }, (parent, itemView, which, id) -> onLocalFileMenuClick(position, parent, itemView, which, id))
                    .showAsPopup(v)
            ;
        else
            DialogBuilder.with(requireContext())
                    .setItems(new String[]{
                            getString(R.string.l),
                            getString(R.string.a9),
                            getString(R.string.i),
                            getString(R.string.ae),
                    }, (parent, itemView, which, id) -> onRecordMenuClick(position, parent, itemView, which, id))
                    .showAsPopup(v)
            ;
    }

    /**
     * Walks from the end so that removing index i does not shift the indices still to be checked,
     * and notifies each removal at its own position. If downloadStore.get returned null,
     * refreshItem and redownload store that null in items, and this pass drops it.
     */
    private void removeNulls() {
        if (items == null || items.isEmpty()) return;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) == null) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }

        if (items.isEmpty()) {
            setEmptyState(true);
        }
    }

    /**
     * Does nothing when the row has no URL.
     */
    private void copyLink(int position) {

        DownloadItem item = items.get(position);
        if (item.getUrl() != null)
            ClipboardUtils.copy(requireContext(), item.getUrl(), R.string.lg);
    }

    /**
     * Selected positions are sorted ascending so that dialog entry i maps to selected[i]; the
     * sorted array is the one the lambda captures. choices lists every index from 0 to n-1, so
     * every entry starts checked. Rows without a file name are shown by URL.
     */
    private void deleteSelected() {

        final int[] selected = adapter.getSelectedPositions(false);
        if (selected.length <= 0) return;
        String[] names = new String[selected.length];
        int[] choices = new int[selected.length];
        Arrays.sort(selected);
        for (int i = 0; i < selected.length; i++) {
            names[i] = items.get(selected[i]).getFileName();
            if (TextUtils.isEmpty(names[i])) names[i] = (items.get(selected[i]).getUrl());
            choices[i] = i;
        }

        DialogBuilder.with(requireContext())
                .setTitle(R.string.l)
                .setCancelable(false)
                .setMultiChoiceItems(names, choices)
                .setCheckBox(getString(R.string.gq), false)
                .setPositiveButton(R.string.ca, (v, result) -> confirmDelete(selected, v, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        ;
    }

    /**
     * changed is set as soon as the dialog opens, even if the user cancels. The checkbox is shown
     * only for store records that have a file, and applyRemoval reads its state.
     */
    private void removeItem(int position) {

        changed = true;
        DownloadItem item = items.get(position);
        boolean localFile = item instanceof LocalFileItem;
        boolean moveable = item.hasFile();

        DialogBuilder.with(requireContext())
                .setTitle(R.string.l)
                .setMessage(moveable && !localFile ? R.string.gr : R.string.gs)
                .setCheckBox(moveable && !localFile ? getString(R.string.gq) : null, false)
                .setPositiveButton(android.R.string.ok, (v, result) -> applyRemoval(localFile, item, moveable, position, v, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        ;
    }

    /**
     * Drops null rows first so that getId() is safe on every entry. Scanning from the end returns
     * the last match, or -1 when there is none.
     */
    private int indexOfId(long id) {
        removeNulls();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getId() == id) return i;
        }
        return -1;
    }

    /**
     * Fills an array sized for all rows, then trims it to the store rows with Arrays.copyOf. For
     * example, 5 rows of which 2 are local give 3 ids in list order.
     */
    private long[] collectIds() {
        int size = items.size();
        long[] ids = new long[size];
        int tail = 0;
        for (int i = 0; i < size; i++) {
            if (items.get(i) instanceof LocalFileItem) continue;
            ids[tail++] = items.get(i).getId();
        }

        return Arrays.copyOf(ids, tail);
    }

    /**
     * result.checkedItems holds dialog indices, and checkBoxChecked carries the checkbox state.
     */
    private void confirmDelete(int[] selected, View v, DialogBuilder.Result result) {
        boolean removeEvenMoveable = result.checkBoxChecked;
        if (result.checkedItems == null || result.checkedItems.length <= 0) return;
        // 倒序删除，避免位置错乱
        ArrayUtils.sortDescending(result.checkedItems);
        for (int i : result.checkedItems) {
            // selected was sorted ascending in deleteSelected, so descending dialog indices give
            // descending list positions.
            int index = selected[i];
            DownloadItem item = items.get(index);
            boolean removed = true;

            // A local row leaves the list only when isAccessible is true. A record is deleted from
            // the store when the checkbox was ticked or when it has no file; otherwise it leaves
            // only the list.
            if (item instanceof LocalFileItem)
                removed = DownloadHelper.isAccessible(requireContext(), item);
            else if (removeEvenMoveable || !item.hasFile())
                downloadStore.delete(item.getId());

            if (removed) {
                items.remove(index);
                adapter.notifyItemRemoved(index);
            }
        }

        // Selection mode ends and the empty state is recomputed once for the whole batch. The
        // toast count is the number of checked entries.
        changed = true;
        adapter.setSelectionMode(false);
        setEmptyState(items.isEmpty());

        Prompts.toastText(requireContext(), getResources().getQuantityString(R.plurals.a, result.checkedItems.length, result.checkedItems.length));
    }

    /**
     * 确认删除单个下载项
     *
     * @param localFile      下载项是否为本地文件
     * @param item           下载项
     * @param moveable       下载项的 hasFile() 结果
     * @param position       下载项的位置
     * @param view           对话框按钮
     * @param result         对话框结果，含复选框是否选中
     * @see DownloadListFragment#removeItem 删除确认对话框
     */
    private void applyRemoval(boolean localFile, DownloadItem item, boolean moveable, int position, View view, DialogBuilder.Result result) {

        boolean removed = true;
        // A local row leaves the list only when isAccessible is true. A record with a file and the
        // checkbox unticked leaves only the list; any other record is also deleted from the store.
        if (localFile) removed = DownloadHelper.isAccessible(requireContext(), item);
        else if (moveable && !result.checkBoxChecked) removed = true;
        else downloadStore.delete(item.getId());

        if (removed) {
            items.remove(position);
            adapter.notifyItemRemoved(position);
            setEmptyState(items.isEmpty());
        }
    }

    /**
     * 读取下载记录和本地下载目录中的文件，按时间倒序排列
     *
     * @return 下载项
     * @see #loadData 页面数据初始化
     */
    private List loadItems() {
        // Runs on an io thread from loadData, so it must not touch views. It reads back the id
        // string that saveSelection wrote.
        List<DownloadItem> list = downloadStore.list(settings.getSelectedIds());
        list.addAll(DownloadHelper.listFiles(requireContext(), DownloadHelper.downloadDir));

        // Newer date first; on equal dates the larger id comes first. The long difference is
        // reduced to its sign rather than cast to int, which could flip the sign. Example: equal
        // dates with ids 5 and -9 give delta -14, so id 5 sorts first, and local rows sort after
        // records with the same date.
        Collections.sort(list, (left, right) -> {
            long delta = right.getDate() - left.getDate();
            if (delta == 0) delta = right.getId() - left.getId();
            return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
        });

        return list;
    }

    /**
     * 下载项更新回调
     *
     * @param id 下载项 id
     * @see #showItems 注册回调
     */
    private void refreshItem(long id) {

        // The position is looked up on every update because removals shift rows. The data is
        // replaced even when recyclerView.isComputingLayout() suppresses the change notification.
        final int index = indexOfId(id);
        if (index >= 0) {
            items.set(index, downloadStore.get(id));
            // Notifying while RecyclerView is computing a layout throws IllegalStateException,
            // which is why this check is here.
            if (!recyclerView.isComputingLayout())
                adapter.notifyItemChanged(index);
        }
    }

    /**
     * 显示加载完成的下载项
     *
     * @param list 下载项
     * @see #loadData 页面数据初始化
     */
    private void showItems(List list) {
        // Runs on the main thread. clear plus addAll keeps the list instance the adapter holds. An
        // empty result only switches to the empty state without notifying the adapter.
        items.clear();
        items.addAll(list);

        if (items.isEmpty()) {
            setEmptyState(true);
        } else {
            // Through the override below, this makes action group 1, the select action, visible.
            setActionsVisible(false);
            adapter.notifyDataSetChanged();
        }
        // Key 1 is the same key that onDestroyView removes.
        downloadStore.addListener(1, this::refreshItem);
    }

    /**
     * @see DownloadListFragment#onViewCreated 设置下载项监听事件
     */
    private void onItemClick(View v, int position) {

        // Open the downloaded file
        openDownload(items.get(position));
    }

    /**
     * @see DownloadListFragment#onViewCreated 设置下载项长按监听事件
     */
    private boolean onItemLongClick(View v, int position) {

        showItemMenu(v, position);
        return true;
    }

    /**
     * 开启多选模式
     *
     * @param item 点击项
     * @see #setupTitleBar(TitleBar)
     */
    private void startSelection(View item) {
        adapter.setSelectionMode(true);
    }

    /**
     * 多选模式下的清除选择
     *
     * @param item 点击项
     * @see #setupTitleBar(TitleBar)
     */
    private void clearSelection(View item) {
        adapter.clearSelection();
    }

    /**
     * The title-bar delete action, which is in group 2 and so appears only in selection mode.
     */
    private void onDeleteClick(View item) {
        deleteSelected();
    }

    /**
     * @see DownloadListFragment#showItemMenu 本地文件的菜单
     */
    private void onLocalFileMenuClick(int position, AdapterView<?> parent, View view, int which, long id) {

        // which indexes the two-entry local-file array in showItemMenu.
        switch (which) {
            case 0:
                removeItem(position);
                break;
            case 1:
                openInFolder(position);
                break;
        }
    }

    /**
     * @see DownloadListFragment#showItemMenu 下载记录的菜单
     */
    private void onRecordMenuClick(int position, AdapterView<?> parent, View view, int which, long id) {

        // which follows the order of the four record strings in showItemMenu.
        switch (which) {
            case 0:
                removeItem(position);
                break;
            case 1:
                redownload(position);
                break;
            case 2:
                copyLink(position);
                break;
            case 3:
                openInFolder(position);
                break;
        }
    }

    /**
     * Called from onViewCreated and passed to the permission launcher. Each completed run replaces
     * the list contents in showItems.
     */
    private void loadData() {
        // The result reaches showItems through AndroidSchedulers.mainThread. AutoDispose ties the
        // subscription to this fragment's lifecycle, and errors go to Timber.e.
        Single.fromCallable(this::loadItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showItems, Timber::e);
    }

    /**
     * Goes with isDraggable, which reads the same key and treats missing arguments as true.
     */
    public static Bundle newArgs(boolean draggable) {
        Bundle args = new Bundle();
        args.putBoolean("draggable", draggable);
        return args;
    }

    @Override
    public void onPause() {
        // The list is saved before the fragment finishes pausing, whatever caused the pause.
        saveSelection();
        super.onPause();
    }

    @Override
    protected boolean isDraggable() {
        return getArguments() == null || getArguments().getBoolean("draggable", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 注册返回键回调
        OnBackPressedDispatcher onBackPressedDispatcher = requireActivity().getOnBackPressedDispatcher();
        // Tying the callback to the view lifecycle removes it when the view is destroyed.
        onBackPressedDispatcher.addCallback(getViewLifecycleOwner(), backCallback);

        // Both must be set before loadData, because loadItems reads them.
        settings = AppComponents.getPreferences();
        downloadStore = DownloadStore.getInstance(requireContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Each view gets a fresh list and adapter, and the adapter renders this exact list.
        items = new ArrayList<>();
        adapter = new DownloadAdapter(items);

        adapter.setSelectionCallback(new SelectionCallback());
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemLongClickListener(this::onItemLongClick);
        recyclerView.setAdapter(adapter);

        loadData();

        // Before Q, listLegacyFiles returns nothing without this permission, so until it is
        // granted the list shows only store records.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.o);

        // The second Action argument is the group number that setGroupVisible toggles: 1 holds the
        // select action, and 2 holds clear and delete.
        titleBar.addAction(
                new TitleBar.Action(
                        selectMenuId,
                        1,
                        ContextCompat.getDrawable(requireContext(), R.drawable.ba),
                        getString(R.string.h6),
                        false
                ), this::startSelection);

        titleBar.addAction(
                new TitleBar.Action(
                        clearMenuId,
                        2,
                        null,
                        getString(R.string.ji),
                        false
                ), this::clearSelection);

        titleBar.addAction(
                new TitleBar.Action(
                        deleteMenuId,
                        2,
                        null,
                        getString(R.string.l),
                        false
                ), this::onDeleteClick);

        this.titleBar = titleBar;
    }

    @Override
    protected void setActionsVisible(boolean visible) {
        // The flag is inverted: visible true hides group 1 and false shows it.
        titleBar.setGroupVisible(1, !visible);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener that showItems registered under the same key, so refreshItem does
        // not run after the view and adapter are gone.
        downloadStore.removeListener(1);
        super.onDestroyView();
    }

    /**
     * Keeps the title, navigation icon and action groups in step with the adapter's selection
     * state.
     */
    private class SelectionCallback implements SelectableAdapter.SelectionListener {
        @Override
        public void onModeChanged(boolean selectionMode) {
            titleBar.setTitle(selectionMode ? getString(R.string.g8, 0) : getString(R.string.o));
            titleBar.setGroupVisible(2, selectionMode);
            // isEditing comes from RecyclerListFragment, so group 1 comes back only when the
            // fragment is neither selecting nor editing.
            titleBar.setGroupVisible(1, !selectionMode && !isEditing);
            if (selectionMode) {
                titleBar.setNavigationIcon(R.drawable.a4, android.R.string.cancel);

            } else {
                titleBar.setNavigationIcon(R.drawable.b1, R.string.hr);
            }
        }

        @Override
        public void onCountChanged(int count) {
            titleBar.setTitle(getResources().getString(R.string.g8, count));
            // Deselecting the last item ends selection mode.
            if (count == 0) adapter.setSelectionMode(false);
        }
    }
}
