/*
 * Builds a vertical LinearLayout with one row view for each SettingItem, binding each row through
 * a ListItemAdapter's getView instead of a ListView. Call with(context), then items and
 * onItemClick in any order, then build. A tap on a row flips a switch item's state, rebinds that
 * row, and then calls the listener. The listener is read from its field at tap time, so one set
 * after build is still used.
 */
package lib.support.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import lib.support.ui.list.ListItem;
import lib.support.ui.list.ListItemAdapter;

/**
 * Builds the rows of a list of settings as one view; a tap on a switch turns it, then the listener
 * gets the row.
 */
public class SettingListBuilder {

    private final Context context;

    /**
     * Starts empty, so build with no items set gives an empty layout.
     */
    private List<SettingItem> items = new ArrayList<>();

    private OnItemClickListener listener;

    private SettingListBuilder(Context context) {
        this.context = context;
    }

    public static SettingListBuilder with(Context context) {
        return new SettingListBuilder(context);
    }

    public SettingListBuilder items(List<SettingItem> items) {
        this.items = items;
        return this;
    }

    public SettingListBuilder onItemClick(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public View build() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The adapter gets its own list, but the SettingItem objects are shared, so the state
        // changed by setChecked in the click handler is what the rebind shows.
        ListItemAdapter adapter = new ListItemAdapter(context, new ArrayList<ListItem>(items));
        for (int i = 0; i < items.size(); i++) {
            SettingItem item = items.get(i);
            // A copy of i for the lambda, which cannot capture the changing loop variable.
            int index = i;
            View row = adapter.getView(i, null, layout);
            row.setOnClickListener(v -> {
                if (item.isCheckable()) {
                    item.setChecked(!item.isChecked());
                    // Rebinds the same row view after the toggle so its switch shows the new state
                    // before the listener runs.
                    adapter.getView(index, row, layout);
                }
                if (listener != null) {
                    listener.onItemClick(item, index);
                }
            });
            layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    public interface OnItemClickListener {
        void onItemClick(SettingItem item, int index);
    }

}
