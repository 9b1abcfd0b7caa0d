/*
 * Lets the user manage the list of rule subscriptions: add one from presets or by URL, toggle,
 * edit or delete one, view its file, and download it again to refresh its rule count. Every change
 * goes to the shared entries list, which is also the adapter's data, followed by the matching
 * adapter notification and changed = true. saveIfChanged then hands the whole list to the store on
 * a background thread, from onPause and at the end of a check run. The store is injected in
 * onCreate and read in onViewCreated, so injection has to come first.
 */
package mark.via.hosts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adblock.AdFilter;
import app.adblock.rule.Rule;
import app.core.adblock.source.RuleCache;
import app.core.adblock.source.RuleLoader;
import app.core.common.net.UrlUtils;
import lib.common.ui.util.Prompts;
import lib.support.common.recycler.RecyclerAdapter;
import lib.support.common.recycler.RecyclerHolder;
import lib.support.ui.fragment.RecyclerListFragment;
import lib.support.ui.util.FragmentNavigator;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.dialog.DialogBuilder;
import com.tuyafeng.support.widget.TitleBar;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import mark.via.BrowserApp;
import mark.via.common.util.FileUtils;
import mark.via.common.util.FormatUtils;
import mark.via.common.util.Settings;
import mark.via.common.util.ThreadUtils;
import mark.via.common.util.TitleBarUtils;
import mark.via.di.DependencyInjector;

public class HostListFragment extends RecyclerListFragment {

    /**
     * Injected in onCreate. The field is package-private so HostListFragmentInjector can assign it
     * directly.
     */
    @Inject
    AdFilter store;

    private RecyclerAdapter<Rule> adapter;
    private List<Rule> entries;

    /**
     * Set by every edit, toggle, add, delete and successful download. It is cleared only in
     * saveIfChanged.
     */
    private boolean changed = false;
    /**
     * True while a check run started by testEnabledEntries is in progress, so a second tap on the
     * check action does nothing.
     */
    private boolean checking = false;

    private void saveIfChanged() {
        if (changed) {
            // Cleared before the save is queued, so a call made before that save runs does not
            // queue another one.
            changed = false;
            ThreadUtils.runInBackground(this::saveEntries);
        }
    }

    /**
     * Checks every enabled entry in turn. The checking flag is reset in onCheckFinished, on an
     * error, or right away when nothing is enabled.
     */
    private void testEnabledEntries() {
        if (checking) {
            return;
        }
        checking = true;

        // Only enabled entries are checked. Collecting them first gives the Observable a fixed
        // list to iterate.
        List<Rule> enabledEntries = new ArrayList<>();
        for (Rule entry : entries) {
            if (entry.isEnabled()) {
                enabledEntries.add(entry);
            }
        }
        if (enabledEntries.size() > 0) {
            Prompts.toast(getContext(), R.string.e0);
            // concatMap downloads the entries one after another, in list order. verifyEntry yields
            // -1 for a failed download or for an entry no longer in the list, and the filter drops
            // those values, so onVerifyResult only sees valid positions. An error ends the run and
            // clears checking without saving; anything marked changed is then written in onPause.
            Observable
                .fromIterable(enabledEntries)
                .concatMap(this::verifyEntryAsync)
                .filter(index -> index >= 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onVerifyResult, error -> {
                    Timber.e(error);
                    checking = false;
                }, this::onCheckFinished);
        } else {
            checking = false;
        }
    }

    private Observable<Integer> verifyEntryAsync(Rule entry) {
        // subscribeOn puts each download on the io scheduler. Callers add observeOn to get the
        // result on the main thread.
        return Observable
                .just(entry)
                .map(this::verifyEntry)
                .subscribeOn(Schedulers.io());
    }

    private void loadPresets() {
        // RuleLoader.load is called directly on the calling thread. With no subscribeOn, the
        // filter and toList run there too before showPresetChooser gets the remaining presets. The
        // subscription is tied to the view lifecycle.
        Observable.fromIterable(RuleLoader.load(FileUtils.getDir(getContext()), Settings.getRulesName(getContext())))
                .filter(this::isNewEntry)
                .toList()
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(this::showPresetChooser, Timber::e);
    }

    private void bindEntry(RecyclerHolder holder, Rule entry, int position) {
        // Nothing is bound when there is no holder.
        if (holder == null) {
            return;
        }

        TextView tvTitle = (TextView) holder.getView(R.id.f4);
        tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        holder.setVisible(R.id.f2, true);
        holder.setVisible(R.id.at, true);
        String title = entry.getTitle();
        if (title == null || title.isEmpty()) {
            title = entry.getUrl();
            int index = title.indexOf("://");
            if (index >= 0) {
                title = title.substring(index + 3);
            }
        }
        holder.setText(R.id.f4, title);
        // A lastModified of 0 selects the R.string.fd text instead of a formatted date. The first
        // part is the rule count, in the plural form for that count.
        long lastModified = FileUtils.getLastModified(entry.getFile());
        String status = getString(R.string.es, getResources().getQuantityString(R.plurals.b, entry.getRuleCount(), entry.getRuleCount()),
                lastModified == 0 ? getString(R.string.fd) : getString(R.string.m2, FormatUtils.format(getActivity(), lastModified)));
        holder.setText(R.id.f2, status);
        holder.setChecked(R.id.at, entry.isEnabled());
    }

    private void showEditDialog(int position, Rule entry) {
        boolean create = position < 0 || entry == null;
        DialogBuilder.with(getContext())
                .setTitle(create ? R.string.ao : R.string.e2)
                .addInput(1, create ? "https://" : entry.getUrl(), R.string.fk, 3)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (view, result) ->
                        onEditConfirmed(entry, create, position, view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private int indexOfUrl(String url) {
        // Exact, case-sensitive match. The first matching position is returned, or -1 when there
        // is none.
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            if (url.equals(entries.get(i).getUrl())) {
                return i;
            }
        }
        return -1;
    }

    private void onPresetPicked(int customPosition, List<Rule> presets, AdapterView<?> parent, View view, int which, long id) {
        // customPosition is the preset count, which is the index of the extra custom item. With
        // two presets, which 0 or 1 adds that preset at the end, and which 2 opens the empty edit
        // dialog.
        if (which >= customPosition) {
            showEditDialog(-1, null);
        } else {
            int position = entries.size();
            entries.add(presets.get(which));
            adapter.notifyItemInserted(position);
            setEmptyState(false);
            changed = true;
        }
    }

    private void showPresetChooser(List<Rule> presets) {
        int size = presets.size();
        // No preset is left after filtering, so the chooser is skipped.
        if (size == 0) {
            showEditDialog(-1, null);
        } else {
            String[] items = new String[size + 1];
            for (int i = 0; i < size; i++) {
                items[i] = presets.get(i).getTitle();
            }
            // The last item leads to the custom URL dialog.
            items[size] = getString(R.string.cp);
            DialogBuilder.with(getContext())
                    .setTitle(R.string.ao)
                    .setItems(items, (parent, view, which, id) ->
                            onPresetPicked(size, presets, parent, view, which, id))
                    .show();
        }
    }

    /**
     * Compares the preset URL with the normalized form of each URL already in the list. Any match
     * excludes the preset, as does the ad3 address while the list has entries.
     */
    private boolean isNewEntry(Rule preset) {
        boolean isNew = true;
        for (Rule entry : entries) {
            if ("https://cdn.jsdelivr.net/gh/example-user/list/ad3.txt".equals(preset.getUrl()) || preset.getUrl().equals(UrlUtils.normalize(entry.getUrl()))) {
                isNew = false;
                break;
            }
        }
        return isNew;
    }

    private void onEditConfirmed(Rule entry, boolean create, int position, View view, DialogBuilder.Result result) {
        String url = result.inputs[0];
        // Invalid input shows a toast and leaves the list as it is.
        if (!UrlUtils.isValid(url)) {
            Prompts.toast(getContext(), R.string.m9);
            return;
        }

        Rule inputEntry;
        if (create) {
            inputEntry = new Rule();
            // Each new entry gets its own file, named by a random UUID plus .txt, so each new
            // subscription has a distinct file name.
            inputEntry.setFile(FileUtils.getFile(getContext(), UUID.randomUUID() + ".txt"));
        } else {
            inputEntry = entry;
        }
        String newUrl = UrlUtils.normalize(url);

        // Duplicates are matched on the normalized URL, ignoring case, among the other entries.
        boolean exists = false;
        for (Rule e : entries) {
            // On create, entry is null, so every entry is compared. On edit, the edited entry
            // itself is skipped, so keeping the same URL does not count as a duplicate.
            if (e != entry && newUrl.equalsIgnoreCase(e.getUrl())) {
                exists = true;
                break;
            }
        }

        if (exists) {
            Prompts.toast(getContext(), R.string.er);
        } else {
            // Stored in normalized form, which is what later duplicate checks and isNewEntry
            // compare against.
            inputEntry.setUrl(UrlUtils.normalize(url));
            if (create) {
                int end = entries.size();
                entries.add(inputEntry);
                adapter.notifyItemInserted(end);
                setEmptyState(false);
            } else {
                // The entry was changed in place, so set writes the same object back, and the
                // adapter is told to rebind that row.
                entries.set(position, entry);
                adapter.notifyItemChanged(position);
            }
            changed = true;
        }
    }


    private void refreshItem(Integer index) {
        // -1 means the download failed or the entry is gone, so nothing is marked changed.
        if (index < 0) {
            return;
        }

        changed = true;
        adapter.notifyItemChanged(index);
    }

    private void deleteEntry(int position, View view, DialogBuilder.Result result) {
        Rule entry = entries.get(position);
        // The entry's file is deleted before the entry leaves the list. position is the one
        // captured when the long-click menu opened.
        FileUtils.delete(entry.getFile());
        changed = true;
        entries.remove(position);
        adapter.notifyItemRemoved(position);
        setEmptyState(entries.isEmpty());
    }

    private void onMenuAction(int position, AdapterView<?> parent, View view, int which, long id) {
        Rule entry = entries.get(position);
        // which follows the order of the five items built in onItemLongClick.
        switch (which) {
            case 0:
                // Opens the file viewer on this entry's file. An empty title there falls back to
                // that screen's default.
                FragmentNavigator.openWithArgs(this,
                        FilePickerFragment.class, FilePickerFragment.createArguments(entry.getFile(), entry.getTitle()));
                break;
            case 1:
                Prompts.toast(getContext(), R.string.e0);
                // A single download outside the check run. refreshItem ignores -1, and the change
                // is saved later by saveIfChanged.
                verifyEntryAsync(entries.get(position))
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                        .subscribe(this::refreshItem, Timber::e);
                break;
            case 2:
                showEditDialog(position, entry);
                break;
            case 3:
                Prompts.showDialog(getContext(), entry.getUrl(), R.string.lg);
                break;
            case 4:
                Prompts.confirm(getContext(), R.string.l, entry.getUrl(), (button, result) ->
                        deleteEntry(position, button, result));
                break;
        }
    }

    private void saveEntries() {
        // Runs on a background thread from saveIfChanged and passes the live entries list to the
        // store.
        store.setSubscriptions(entries);
    }

    private void onAddClick(View v) {
        loadPresets();
    }

    private void onCheckClick(View v) {
        testEnabledEntries();
    }

    private void onVerifyResult(Integer index) {
        // Values arriving here are non-negative because of the filter in testEnabledEntries.
        changed = true;
        adapter.notifyItemChanged(index);
    }

    private void onCheckFinished() {
        // The toast is shown only when something is marked changed.
        if (changed) {
            Prompts.toast(getContext(), R.string.m0);
        }
        // Saves the refreshed entries before checking is cleared.
        saveIfChanged();
        checking = false;
    }

    /**
     * Returns the entry's current position found by URL, or -1 when RuleCache.download is
     * false or the URL is no longer in the list.
     */
    private Integer verifyEntry(Rule entry) {
        int index = -1;
        if (RuleCache.download(entry.getUrl(), entry.getFile())) {
            RuleCache.countRules(entry);
            index = indexOfUrl(entry.getUrl());
        }
        return index;
    }

    private void toggleEnabled(View view, int position) {
        // A tap flips the enabled flag. The new state is saved with the next saveIfChanged.
        changed = true;
        Rule entry = entries.get(position);
        entry.setEnabled(!entry.isEnabled());
        adapter.notifyItemChanged(position);
    }

    private boolean onItemLongClick(View view, int position) {
        DialogBuilder.with(getContext())
                .setItems(new String[]{
                        getString(R.string.a8),
                        getString(R.string.ly),
                        getString(R.string.q),
                        getString(R.string.h),
                        getString(R.string.l)
                }, (parent, itemView, which, id) -> onMenuAction(position, parent, itemView, which, id))
                .showAsPopup(view);
        return false;
    }

    @Override
    public void onPause() {
        // Pending changes are written whenever the fragment pauses.
        saveIfChanged();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With the store enabled, RuleLoader reads the list from files on disk; otherwise the
        // store's own subscription list is used. Whichever list is chosen becomes the adapter's
        // data.
        this.entries = store.isEnabled() ? RuleLoader.load(FileUtils.getFile(getContext(), null), Settings.getRulesName(getContext())) : store.getSubscriptions();
        adapter = new RecyclerAdapter<Rule>(R.layout.a9, entries) {
            @Override
            protected void onBindItem(RecyclerHolder holder, Rule item, int position) {
                bindEntry(holder, item, position);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::toggleEnabled);
        adapter.setOnItemLongClickListener(this::onItemLongClick);
        setEmptyState(entries.isEmpty());
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);

        TitleBarUtils.setTitle(titleBar, R.string.et);

        // The add action loads presets. The second, text-only action starts a check of the enabled
        // entries.
        titleBar.addAction(
                TitleBar.Action.create(getContext(), R.drawable.az, R.string.z),
                this::onAddClick);
        titleBar.addAction(new TitleBar.Action(ViewCompat.generateViewId(), 0, null, getString(R.string.ly)),
                this::onCheckClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here, before onViewCreated reads store.
        DependencyInjector.builder().application(BrowserApp.getInstance()).build().inject(this);
    }

}
