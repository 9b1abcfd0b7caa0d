/*
 * Shows a settings list with a single entry, which opens the sync page.
 */
package mark.via.extra;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.TitleBar;

import java.util.List;

import lib.support.ui.fragment.SettingsListFragment;
import lib.support.ui.list.ListItem;
import lib.support.ui.list.ListItemAdapter;
import lib.support.ui.util.FragmentNavigator;
import mark.via.common.util.TitleBarUtils;
import mark.via.settings.SyncFragment;

/**
 * Extra settings: the pages of the app's extra services.
 */
public class ExtraSettingsFragment extends SettingsListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener ignores which row was tapped; this holds only while the adapter has one
        // item, since any further item would open SyncFragment as well.
        listView.setOnItemClickListener((parent, row, position, id) -> FragmentNavigator.open(this, SyncFragment.class));
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        // super runs first so that the base setup is done before the title is set.
        super.setupTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.jx);
    }

    @Override
    protected ListAdapter createAdapter() {
        return new ListItemAdapter(requireContext(), List.of(new ListItem(1, getString(R.string.js))));
    }

}
