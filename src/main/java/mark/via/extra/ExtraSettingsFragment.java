package mark.via.extra;

import android.widget.ListAdapter;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.TitleBar;

import java.util.ArrayList;

import lib.support.ui.fragment.SettingsListFragment;
import lib.support.ui.list.ListItemAdapter;
import mark.via.common.util.TitleBarUtils;

/**
 * Extra settings: the pages of the app's extra services.
 */
public class ExtraSettingsFragment extends SettingsListFragment {

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.jx);
    }

    @Override
    protected ListAdapter createAdapter() {
        return new ListItemAdapter(requireContext(), new ArrayList<>());
    }

}
