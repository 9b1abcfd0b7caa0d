/*
 * Shows the domains that have per-site settings and lets the user add, edit or delete them. The
 * list comes from the store and is the same list object the adapter renders, so each insert or
 * removal changes it and then notifies the adapter at the same index. Adding and clicking both go
 * through openEditor, which registers a one-shot "domain" result listener and opens
 * SiteSettingsFragment. The result that fragment posts when it is destroyed decides whether a row
 * is inserted or dropped. Deleting from the long-press popup removes the domain from the store and
 * from the list directly.
 */
package mark.via.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.dialog.DialogBuilder;
import com.tuyafeng.support.widget.TitleBar;

import java.util.List;

import lib.support.ui.fragment.RecyclerListFragment;
import app.core.common.net.UrlUtils;
import base.common.view.ViewIds;
import lib.support.common.recycler.RecyclerAdapter;
import lib.support.common.recycler.RecyclerHolder;
import lib.support.ui.util.CommonUtils;
import lib.support.ui.util.FragmentNavigator;
import mark.via.BrowserApp;
import mark.via.common.util.TitleBarUtils;
import mark.via.data.store.SiteSettingsStore;
import mark.via.di.DependencyInjector;

public class DomainListFragment extends RecyclerListFragment {
    /**
     * Package-private so DomainListFragmentInjector can assign it; it is set in onCreate, before
     * onViewCreated loads the list from it.
     */
    SiteSettingsStore store;

    private RecyclerAdapter<String> adapter;
    /**
     * Backing list handed to the adapter in onViewCreated; every index-based edit here must be
     * paired with the matching adapter notification.
     */
    private List<String> domains;

    private void showAddDomainDialog() {
        DialogBuilder.with(requireContext())
                .setTitle(R.string.z)
                .setCancelable(false)
                .addInput("",
                        "www.google.com",
                        1)
                .setPositiveButton(android.R.string.ok, this::onDomainInput)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * indexOf gives -1 for a domain not yet listed, and onEditResult later reads that as a new
     * entry; typing a domain that is already listed opens it for editing instead of creating a
     * duplicate row.
     */
    private void addDomain(String domain) {
        int index = domains.indexOf(domain);
        openEditor(index, domain);
    }

    /**
     * Deletes from the store first, then from the list, then shows the empty state if the last row
     * is gone.
     */
    private void removeDomain(int index) {
        String host = domains.get(index);
        store.remove(host);
        domains.remove(index);
        adapter.notifyItemRemoved(index);
        setEmptyState(domains.isEmpty());
    }

    /**
     * Confirm handler of the add dialog: returns early when CommonUtils.isEmpty reports no usable
     * input, and otherwise trims the text before adding it.
     */
    private void onDomainInput(View view, DialogBuilder.Result result) {
        if (CommonUtils.isEmpty(result.inputs, 1)) {
            return;
        }
        String input = result.inputs[0].trim();
        // Text with a scheme is reduced to its host through UrlUtils.getHost, so the list holds
        // hosts rather than URLs; plain host text is kept as typed.
        if (input.contains("://")) {
            input = UrlUtils.getHost(input);
        }
        addDomain(input);
    }

    private void onDomainClick(View view, int position) {
        openEditor(position, domains.get(position));
    }

    private boolean onDomainLongClick(View view, int position) {
        showItemMenu(position, view);
        return true;
    }

    /**
     * Receives the bundle SiteSettingsFragment posts on destroy; index and domain are the values
     * captured when the editor was opened. A bundle without "result" means nothing was saved or
     * removed, and the list stays unchanged.
     */
    private void onEditResult(int index,
                                  String domain,
                                  String requestKey,
                                  Bundle result) {
        if (result.containsKey("result")) {
            // An index of -1, from addDomain, marks a domain that was not in the list.
            boolean added = index < 0;
            boolean saved = result.getBoolean("result", true);
            // A new domain whose settings were stored is shown at the top; a new domain left at
            // defaults (result false) adds nothing.
            if (added && saved) {
                domains.add(0, domain);
                adapter.notifyItemInserted(0);
                setEmptyState(false);
            } else if (!added && !saved) {
                domains.remove(index);
                adapter.notifyItemRemoved(index);
                setEmptyState(domains.isEmpty());
            }
        }
        // Removing the listener after one result keeps a later editor session from reusing this
        // lambda's captured index and domain; openEditor registers a fresh listener each time.
        getParentFragmentManager().clearFragmentResultListener("domain");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        domains = store.getDomains();
        adapter = new RecyclerAdapter<String>(
                -1,
                domains) {
            @Override
            protected void onBindItem(RecyclerHolder holder,
                                         String domain,
                                         int i) {
                holder.setText(ViewIds.TEXT, domain);
            }
        };
        adapter.setOnItemClickListener(this::onDomainClick);
        adapter.setOnItemLongClickListener(this::onDomainLongClick);
        recyclerView.setAdapter(adapter);
        // The empty state reflects the list as loaded from the store.
        setEmptyState(domains.isEmpty());
    }

    private void onAddClick(View view) {
        showAddDomainDialog();
    }

    private void onDeleteClick(int position,
                               AdapterView<?> parent,
                               View view,
                               int which,
                               long id) {
        removeDomain(position);
    }

    /**
     * Registers the result listener before navigating so the editor's result is delivered here,
     * tied to this fragment's lifecycle through the owner argument; buildArgs opens the editor in
     * draggable mode.
     */
    private void openEditor(int index, String domain) {
        getParentFragmentManager().setFragmentResultListener("domain",
                this,
                (key, result) -> onEditResult(index, domain, key, result));
        FragmentNavigator.openWithArgs(this,
                SiteSettingsFragment.class,
                SiteSettingsFragment.buildArgs(domain));
    }

    /**
     * Long-press popup with a single item; choosing it deletes the row at the captured position.
     */
    private void showItemMenu(int position, View view) {
        DialogBuilder.with(requireContext())
                .setItems(new String[]{getString(R.string.l)},
                        (parent, itemView, which, id) -> onDeleteClick(position, parent, itemView, which, id))
                .showAsPopup(view);
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.k3);
        // Title bar action that opens the add-domain dialog.
        titleBar.addAction(
                new TitleBar.Action(0,
                        0,
                        ContextCompat.getDrawable(requireContext(), R.drawable.az),
                        getString(R.string.z)),
                this::onAddClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before onViewCreated reads store.
        DependencyInjector.builder().application(BrowserApp.getInstance()).build().inject(this);
    }
}
