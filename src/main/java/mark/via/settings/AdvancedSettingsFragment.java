/*
 * Shows a list of content and feature options whose rows are built in createAdapter from the
 * stored preferences, and writes each click back through onItemClick. The click id values 0 to 7
 * line up with the first argument of each ListItem, so rows are told apart by id, not by position.
 * Most toggles change the shared ContentSettings object, save it and dispatch event 158. The
 * option row instead opens a single-choice dialog whose choice is stored by onOptionSelected.
 */
package mark.via.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.andriod.weici.senior.spad.R;

import core.lib.ui.util.DialogUtils;
import lib.support.ui.event.EventDispatcher;
import lib.support.ui.fragment.SettingsListFragment;
import lib.support.ui.list.ListItem;
import lib.support.ui.list.ListItemAdapter;
import lib.support.ui.util.CommonUtils;

import com.tuyafeng.support.dialog.DialogBuilder;
import com.tuyafeng.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import mark.via.config.AppPreferences;
import mark.via.config.ContentSettings;
import mark.via.common.util.TitleBarUtils;
import mark.via.app.AppComponents;

public class AdvancedSettingsFragment extends SettingsListFragment {
    /**
     * Set only in createAdapter; both click handlers dereference it, so they rely on createAdapter
     * having run first.
     */
    private ListItemAdapter adapter;
    /**
     * config is read once, when the fragment is built, and then changed in place; every handler
     * saves this same object, so edits add up rather than being reloaded.
     */
    private final AppPreferences settings = AppComponents.getPreferences();
    private final ContentSettings config = settings.getContentSettings();

    /**
     * Called from the row 7 dialog with the chosen index which. It stores and saves the index,
     * dispatches 158, then rereads it to set the row summary to that entry of R.array.b; for
     * example, which 2 shows the third entry.
     */
    private void onOptionSelected(final ListItem item, final int position, AdapterView parent, View view, final int which, long rowId) {
        config.setSelectedIndex(which);
        settings.saveContentSettings(config);
        EventDispatcher.getInstance().dispatch(158);
        item.setSummary(CommonUtils.getArrayItem(getHostContext(), R.array.b, config.getSelectedIndex()));
        adapter.refreshItemAt(listView, position);
    }

    /**
     * Every branch takes item.isChecked() as the new value. Id 0 goes straight to settings with no
     * save of config and no event, and id 2 saves without dispatching anything.
     */
    private void onItemClick(AdapterView parent, View view, final int position, long id) {
        ListItem item = adapter.getItem(position);
        if (id == 6L) {
            config.setShowTwoLine(item.isChecked());
            settings.saveContentSettings(config);
            EventDispatcher.getInstance().dispatch(158);
        } else if (id == 0L) {
            settings.setFeatureEnabled(item.isChecked());
        } else if (id == 1L) {
            // The row shows images as visible while config keeps images hidden, so the checked
            // state is stored inverted.
            config.setImagesHidden(!item.isChecked());
            settings.saveContentSettings(config);
            EventDispatcher.getInstance().dispatch(158);
        } else if (id == 2L) {
            config.setOptionTwo(item.isChecked());
            settings.saveContentSettings(config);
        } else if (id == 3L) {
            config.setSaveFormData(item.isChecked());
            settings.saveContentSettings(config);
            EventDispatcher.getInstance().dispatch(158);
        } else if (id == 4L) {
            config.setOptionFour(item.isChecked());
            settings.saveContentSettings(config);
            EventDispatcher.getInstance().dispatch(158);
        } else if (id == 5L) {
            config.setOptionFive(item.isChecked());
            settings.saveContentSettings(config);
            EventDispatcher.getInstance().dispatch(158);
            // The info dialog appears only after the new value has already been saved and
            // dispatched.
            if (item.needsNotice()) {
                DialogUtils.showInfoDialog(getHostContext(), R.string.mj, R.string.mk);
            }
        } else if (id == 7L) {
            // This only opens the dialog; item and position are captured so onOptionSelected can
            // update this same row once a choice is made.
            DialogBuilder.with(getHostContext()).setTitle(R.string.b5)
                    .setSingleChoiceItems(R.array.b, config.getSelectedIndex(), (dialogParent, dialogView, which, rowId) -> onOptionSelected(item, position, dialogParent, dialogView, which, rowId))
                    .show();
        }
        // Runs for every id, including 7, so row 7 is redrawn here before any choice and again in
        // onOptionSelected.
        adapter.refreshItemAt(listView, position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener((parent, itemView, position, id) -> onItemClick(parent, itemView, position, id));
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        TitleBarUtils.setTitle(titleBar, R.string.jr);
    }

    @Override
    protected ListAdapter createAdapter() {
        List<ListItem> items = new ArrayList<>();
        // Row 7 has no checked state; its summary is the current entry of R.array.b.
        items.add(new ListItem(7, getString(R.string.b5), CommonUtils.getArrayItem(getHostContext(), R.array.b, config.getSelectedIndex())));
        items.add(new ListItem(6, getString(R.string.iw), getString(R.string.ix), config.isShowTwoLine()));
        items.add(new ListItem(0, getString(R.string.jz), settings.isFeatureEnabled()));
        // Checked when images are not hidden, the inverse that onItemClick undoes for id 1.
        items.add(new ListItem(1, getString(R.string.fp), !config.isImagesHidden()));
        items.add(new ListItem(2, getString(R.string.bl), config.isOptionTwo()));
        items.add(new ListItem(3, getString(R.string.g9), config.isSaveFormData()));
        items.add(new ListItem(4, getString(R.string.ii), config.isOptionFour()));
        // Row 5 exists only on KitKat (API 19) and later, so on older versions id 5 never reaches
        // onItemClick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            items.add(new ListItem(5, getString(R.string.mj), config.isOptionFive()));
        }
        adapter = new ListItemAdapter(getHostContext(), items);
        return adapter;
    }
}
