/*
 * Fills a TitleBarFragment page with a ListView whose adapter each subclass supplies.
 */
package lib.support.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import lib.support.common.fragment.TitleBarFragment;
import lib.support.ui.list.ListItem;

/**
 * A settings page: a list of rows under the title bar. A click on a switch row turns it before the
 * page's item click listener sees it.
 */
public abstract class SettingsListFragment extends TitleBarFragment {

    protected ListView listView;

    /**
     * Called each time the page builds its view, so a new adapter comes with each view.
     */
    protected abstract ListAdapter createAdapter();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        listView = new ListView(getHostContext()) {
            @Override
            public boolean performItemClick(View view, int position, long id) {
                Object item = getItemAtPosition(position);
                // Items that are not a ListItem, or not checkable, pass on unchanged.
                if (item instanceof ListItem && ((ListItem) item).isCheckable()) {
                    ((ListItem) item).setChecked(!((ListItem) item).isChecked());
                }
                // super runs the list's item click listener and returns whether one handled the
                // click.
                return super.performItemClick(view, position, id);
            }
        };
        listView.setAdapter(createAdapter());
        return listView;
    }

}
