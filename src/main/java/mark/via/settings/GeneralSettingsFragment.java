/*
 * Builds a list of five items: a checkable switch bound to the AdFilter, then links to other
 * settings pages. The AdFilter arrives through DependencyInjector in onCreate, which must run
 * before createAdapter reads controller.isEnabled. Clicks are routed by item id rather than by
 * position.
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
import app.adblock.AdFilter;
import lib.support.ui.util.FragmentNavigator;
import mark.via.BrowserApp;
import mark.via.common.util.TitleBarUtils;
import mark.via.di.DependencyInjector;
import mark.via.hosts.HostListFragment;

/**
 * General settings: the ad-block switch, and the pages that no other page opens.
 */
public class GeneralSettingsFragment extends SettingsListFragment {

    /**
     * Package-private so that FieldInjector, in this package, can set it.
     */
    AdFilter controller;

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ids, not positions, decide the action: the list shows ids in the order 0, 3, 4, 1, 2, so
        // position 1 is id 3, the host list.
        if (id == 0) {
            // Passes on the checked state that the item holds when the click arrives.
            controller.setEnabled(((ListItem) parent.getItemAtPosition(position)).isChecked());
        } else if (id == 3) {
            FragmentNavigator.open(this, HostListFragment.class);
        } else if (id == 4) {
            FragmentNavigator.open(this, DomainListFragment.class);
        } else if (id == 1) {
            FragmentNavigator.open(this, ShadeSettingsFragment.class);
        } else if (id == 2) {
            FragmentNavigator.open(this, GestureSettingsFragment.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives controller its value before the list is built.
        DependencyInjector.builder().application(BrowserApp.getInstance()).build().inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(this::onItemClick);
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.jt);
    }

    @Override
    protected ListAdapter createAdapter() {
        List<ListItem> items = new ArrayList<>();
        // The switch starts from the filter's current state.
        items.add(new ListItem(0, getString(R.string.adblock), controller.isEnabled()));
        items.add(new ListItem(3, getString(R.string.et)));
        items.add(new ListItem(4, getString(R.string.k3)));
        items.add(new ListItem(1, getString(R.string.a1)));
        items.add(new ListItem(2, getString(R.string.ju)));
        return new ListItemAdapter(requireContext(), items);
    }

}
