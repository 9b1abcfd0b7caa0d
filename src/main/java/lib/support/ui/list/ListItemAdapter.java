/*
 * Adapts a List of ListItem to an AdapterView: getView inflates R.layout.list_item when no row
 * view is passed in, then binds the title, summary, switch and enabled state. Lookups by id scan
 * the list in order through indexOfId. refreshItemAt rebinds one visible row in place instead of
 * notifying the whole list. The list is kept by reference, so changes made to it show only after
 * setItems, notifyDataSetChanged or a refresh call.
 */
package lib.support.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.andriod.weici.senior.spad.R;

import java.util.List;

/**
 * Shows ListItems in a ListView; a row's id is its item's id.
 */
public class ListItemAdapter extends BaseAdapter {

    private final Context context;

    private List<ListItem> items;

    public ListItemAdapter(Context context, List<ListItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list and asks the attached views to rebind every row.
     */
    public void setItems(List<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        // A position out of range gives null instead of throwing, so findById can pass indexOfId's
        // -1 straight through and return null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id follows the item's id, widened to long, not the row's position.
        return items.get(position).getId();
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    /**
     * Returns the position of the first item with this id, or -1 when no item has it.
     */
    public int indexOfId(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public ListItem findById(int id) {
        return getItem(indexOfId(id));
    }

    /**
     * Binds the row at position again if it is on screen.
     */
    public void refreshItemAt(ListView listView, int position) {
        // getChildAt counts from the first visible row: with rows 10 to 15 on screen, position 12
        // is child 2. A position off screen, including the -1 that refreshItemById passes for an
        // unknown id, gives a null child, and nothing is rebound.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row != null) {
            // The existing row is passed as convertView, so getView rebinds it in place; the view
            // it returns is that same row and is not needed.
            getView(position, row, listView);
        }
    }

    public void refreshItemById(ListView listView, int id) {
        refreshItemAt(listView, indexOfId(id));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A passed-in row is rebound as it is; a new row is inflated only when convertView is
        // null.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        ListItem item = items.get(position);
        TextView title = row.findViewById(R.id.title);
        TextView summary = row.findViewById(R.id.summary);
        CompoundButton check = row.findViewById(R.id.check);
        title.setText(item.getTitle());
        summary.setText(item.getSummary());
        // A null summary hides its line, so the title stands alone.
        summary.setVisibility(item.getSummary() == null ? View.GONE : View.VISIBLE);
        check.setVisibility(item.isCheckable() ? View.VISIBLE : View.GONE);
        check.setChecked(item.isChecked());
        row.setEnabled(item.isEnabled());
        title.setEnabled(item.isEnabled());
        check.setEnabled(item.isEnabled());
        return row;
    }

}
