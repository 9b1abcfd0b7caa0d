/*
 * Editor for one domain's site settings, opened from the domain list with the domain in its
 * arguments. onCreate loads a working copy of the stored settings, and list clicks edit that copy
 * and update the rows. The store is written only in onDestroy, when saveChanges compares the copy
 * with the store, stores or removes it if they differ, and posts a "domain" fragment result. Row 0
 * is a master switch that enables or disables rows 1 to 6. The user-agent mode is a 1-based number
 * whose list index is mode - 1, and mode 6 means a custom string typed by the user.
 */
package mark.via.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.dialog.DialogBuilder;
import com.tuyafeng.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import lib.support.ui.fragment.SettingsListFragment;
import lib.support.ui.list.ListItem;
import lib.support.ui.list.ListItemAdapter;
import lib.support.ui.util.CommonUtils;
import mark.via.BrowserApp;
import mark.via.common.util.TitleBarUtils;
import mark.via.config.GlobalConfig;
import mark.via.data.site.SiteSettings;
import mark.via.data.store.SiteSettingsStore;
import mark.via.di.DependencyInjector;

public class SiteSettingsFragment extends SettingsListFragment {
    /**
     * Set by injection in onCreate before anything reads it.
     */
    SiteSettingsStore store;

    private ListItemAdapter adapter;
    private String domain;
    private SiteSettings siteSettings;

    /**
     * Prefilled with the current custom string, falling back to empty text.
     */
    private void showUserAgentInputDialog() {
        DialogBuilder.with(requireContext())
                .setTitle(R.string.aw)
                .setCancelable(false)
                .addInput(siteSettings.getUserAgent(""),
                        getString(R.string.au),
                        3)
                .setPositiveButton(android.R.string.ok, this::onUserAgentEntered)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Summary for row 1. Mode 0 is shown as mode 1, and mode 6 shows the custom string itself;
     * other modes read R.array.o at mode - 1, so mode 3 shows index 2.
     */
    private String describeMode() {
        int mode = siteSettings.getUserAgentMode();
        if (mode == 0) {
            mode = 1;
        }
        if (mode == 6) {
            return siteSettings.getUserAgent("");
        } else {
            return CommonUtils.getArrayItem(requireContext(),
                    R.array.o,
                    mode - 1);
        }
    }

    /**
     * Storing a custom string always switches the mode to 6, whichever mode was set before.
     */
    private void onUserAgentEntered(View view, DialogBuilder.Result result) {
        if (CommonUtils.isEmpty(result.inputs, 1)) {
            return;
        }
        String userAgent = result.inputs[0].trim();
        siteSettings.setUserAgent(userAgent);
        siteSettings.setUserAgentMode(6);
        adapter.findById(1).setSummary(describeMode());
        adapter.refreshItemById(listView, 1);
    }

    private void onSettingClick(AdapterView<?> parent,
                                     View view,
                                     int position,
                                     long id) {
        ListItem item = adapter.getItem(position);
        // Boolean rows copy the row's checked state into the working copy; the store is untouched
        // until saveChanges.
        switch ((int) id) {
            case 0:
                siteSettings.setEnabled(item.isChecked());
                // Row 0 also greys out or re-enables the dependent rows.
                syncCheckStates();
                break;
            case 1:
                showModeDialog();
                break;
            case 2:
                siteSettings.setUseDesktopUa(item.isChecked());
                break;
            case 3:
                siteSettings.setForceDarkMode(item.isChecked());
                break;
            case 4:
                siteSettings.setUseWideViewport(item.isChecked());
                break;
            case 5:
                siteSettings.setSaveFormData(item.isChecked());
                break;
            case 6:
                siteSettings.setUseOverviewMode(item.isChecked());
                break;
        }
        adapter.refreshItemAt(listView, position);
    }

    private void onModeSelected(AdapterView<?> parent,
                                     View view,
                                     int position,
                                     long id) {
        // List position is mode - 1. Picking mode 6 (position 5) defers the change to the
        // input dialog.
        int mode = position + 1;
        if (mode == 6) {
            showUserAgentInputDialog();
        } else {
            // Reselecting the current mode changes nothing and skips the refresh.
            if (mode == siteSettings.getUserAgentMode()) {
                return;
            }
            siteSettings.setUserAgentMode(mode);
            adapter.findById(1).setSummary(describeMode());
            adapter.refreshItemById(listView, 1);
        }
    }

    @Override
    protected boolean isDraggable() {
        // Draggable unless the arguments say otherwise; with no arguments or no "draggable" key it
        // stays true.
        return getArguments() == null || getArguments().getBoolean("draggable", true);
    }

    /**
     * Arguments for a draggable editor of the given domain, as DomainListFragment uses them.
     */
    public static Bundle buildArgs(String domain) {
        return buildArgsWithDraggable(domain, true);
    }

    public static Bundle buildArgsWithDraggable(String domain, boolean draggable) {
        Bundle bundle = new Bundle();
        bundle.putString("domain", domain);
        bundle.putBoolean("draggable", draggable);
        return bundle;
    }

    /**
     * Called from onDestroy. When the copy equals the stored settings, an empty bundle is posted,
     * which DomainListFragment treats as no change.
     */
    private void saveChanges() {
        Bundle result = new Bundle();
        SiteSettings oldSettings = store.get(domain);
        if (!oldSettings.equals(siteSettings)) {
            // "changed" is set only when old and new are not both default and either the enabled
            // flag flipped or the new settings are enabled; an entry edited while it stays
            // disabled does not set it.
            if ((!oldSettings.isDefault() || !siteSettings.isDefault()) &&
                    (oldSettings.isEnabled() != siteSettings.isEnabled() || siteSettings.isEnabled())) {
                result.putInt("changed", 0);
            }
            // Settings back at defaults are deleted instead of stored, and result false tells the
            // domain list to drop the row; otherwise result true lets it add a new row.
            if (siteSettings.isDefault()) {
                store.remove(domain);
                result.putBoolean("result", false);
            } else {
                store.put(domain, siteSettings);
                result.putBoolean("result", true);
            }
        }
        getParentFragmentManager().setFragmentResult("domain", result);
    }

    private void syncCheckStates() {
        boolean checked = siteSettings.isEnabled();
        // Every row except the master switch, row 0; the order does not matter.
        int[] itemIds = new int[]{1, 2, 4, 5, 3, 6};
        for (int itemId : itemIds) {
            ListItem item = adapter.findById(itemId);
            if (item != null) {
                item.setEnabled(checked);
            }
        }
        // A full refresh, because several rows change at once.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(this::onSettingClick);
    }

    private void showModeDialog() {
        // Preselects index mode - 1.
        DialogBuilder.with(requireContext())
                .setTitle(R.string.au)
                .setSingleChoiceItems(R.array.o,
                        siteSettings.getUserAgentMode() - 1,
                        this::onModeSelected)
                .show();
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.k3);
    }

    @Override
    protected ListAdapter createAdapter() {
        List<ListItem> items = new ArrayList<>();
        // The initial enabled state of the dependent rows follows the master switch.
        boolean checked = siteSettings.isEnabled();
        items.add(new ListItem(0,
                getString(R.string.e9, domain),
                checked));
        items.add(new ListItem(1,
                getString(R.string.au),
                describeMode()));
        // Each boolean getter is passed the matching GlobalConfig value as its default.
        items.add(new ListItem(2,
                getString(R.string.a5),
                siteSettings.getUseDesktopUa(GlobalConfig.useDesktopUa)));
        items.add(new ListItem(3,
                getString(R.string.fr),
                siteSettings.getForceDarkMode(GlobalConfig.forceDarkMode)));
        items.add(new ListItem(4,
                getString(R.string.bj),
                siteSettings.getUseWideViewport(GlobalConfig.useWideViewport)));
        items.add(new ListItem(5,
                getString(R.string.g9)
                , siteSettings.getSaveFormData(GlobalConfig.saveFormData)));
        items.add(new ListItem(6,
                getString(R.string.v),
                siteSettings.getUseOverviewMode(GlobalConfig.useOverviewMode)));
        for (ListItem item : items) {
            if (item.getId() == 0) {
                continue;
            }
            item.setEnabled(checked);
        }

        adapter = new ListItemAdapter(requireContext(), items);
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjector.builder().application(BrowserApp.getInstance()).build().inject(this);
        domain = getArguments() == null
                ? "www.google.com"
                : getArguments().getString("domain", "www.google.com");

        // Rebuilds the settings from their serialized form, so edits go to an object other than
        // the one store.get returns, and saveChanges compares the two. A null result from
        // deserialize falls back to new default settings.
        siteSettings = SiteSettings.deserialize(store.get(domain).serialize());
        if (siteSettings == null) {
            siteSettings = new SiteSettings();
        }
    }

    @Override
    public void onDestroy() {
        // Each destroy posts a result, so leaving the editor by any path reports back to the
        // domain list.
        saveChanges();
        super.onDestroy();
    }
}
