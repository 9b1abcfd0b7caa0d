/*
 * Shows a settings list titled by the string jw whose adapter starts with no items, so the page is
 * always empty.
 */
package mark.via.script;

import android.widget.ListAdapter;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.TitleBar;

import java.util.ArrayList;

import lib.support.ui.fragment.SettingsListFragment;
import lib.support.ui.list.ListItemAdapter;
import mark.via.common.util.TitleBarUtils;

/**
 * The user's scripts; none are defined, so the list is empty.
 */
public class ScriptSettingsFragment extends SettingsListFragment {

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.jw);
    }

    @Override
    protected ListAdapter createAdapter() {
        // Builds a new empty list each time the adapter is created.
        return new ListItemAdapter(requireContext(), new ArrayList<>());
    }

}
