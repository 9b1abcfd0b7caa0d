/*
 * Top-level settings menu listing the categories; selecting a row logs a page name through
 * EventTracker and opens the matching settings fragment.
 */
package mark.via.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import lib.support.ui.fragment.SettingsListFragment;
import lib.support.ui.list.ListItem;
import lib.support.ui.list.ListItemAdapter;
import lib.support.ui.util.FragmentNavigator;
import mark.via.common.analytics.EventTracker;
import mark.via.common.util.TitleBarUtils;
import mark.via.extra.ExtraSettingsFragment;
import mark.via.script.ScriptSettingsFragment;

public class SettingsFragment extends SettingsListFragment {

    /**
     * Dispatches on the row id, not the position. Ids 0, 2, 3, 5 and 7 log a page name before
     * opening; id 8 opens without logging; any other id leaves fragmentClazz null and nothing
     * opens.
     */
    private void onCategoryClick(AdapterView<?> parent,
                                      View view,
                                      int position,
                                      long id) {
        Class<?> fragmentClazz = null;
        if (id == 0) {
            EventTracker.getInstance().logSettingsPage("general");
            fragmentClazz = GeneralSettingsFragment.class;
        } else if (id == 2) {
            EventTracker.getInstance().logSettingsPage("privacy");
            fragmentClazz = PrivacySettingsFragment.class;
        } else if (id == 3) {
            EventTracker.getInstance().logSettingsPage("advanced");
            fragmentClazz = AdvancedSettingsFragment.class;
        } else if (id == 5) {
            EventTracker.getInstance().logSettingsPage("about");
            fragmentClazz = AboutFragment.class;
        } else if (id == 7) {
            EventTracker.getInstance().logSettingsPage("scripts");
            fragmentClazz = ScriptSettingsFragment.class;
        } else if (id == 8) {
            fragmentClazz = ExtraSettingsFragment.class;
        }

        if (fragmentClazz == null) {
            return;
        }
        FragmentNavigator.open(this, fragmentClazz);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(this::onCategoryClick);
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        TitleBarUtils.setTitle(titleBar, R.string.jp);
    }

    @Override
    protected ListAdapter createAdapter() {
        // Ids are not consecutive and differ from the display order (id 8 is the second row), so
        // onCategoryClick must match these ids, not the positions.
        List<ListItem> items = new ArrayList<>();
        items.add(new ListItem(0, getString(R.string.jt)));
        items.add(new ListItem(8, getString(R.string.jx)));
        items.add(new ListItem(2, getString(R.string.jv)));
        items.add(new ListItem(3, getString(R.string.jr)));
        items.add(new ListItem(7, getString(R.string.jw)));
        items.add(new ListItem(5, getString(R.string.jq)));
        return new ListItemAdapter(requireContext(), items);
    }
}
