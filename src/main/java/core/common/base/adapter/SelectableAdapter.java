/*
 * Adds a selection mode to RecyclerAdapter and keeps the selected row positions in a sorted set.
 * Entering or leaving the mode clears the set, refreshes all rows and tells the listener. In the
 * mode, onItemClick toggles a position, refreshes that row and reports the new count; outside it,
 * the click goes to the base adapter.
 */
package core.common.base.adapter;

import android.view.View;

import java.util.List;
import java.util.TreeSet;

import lib.support.common.recycler.RecyclerAdapter;

/**
 * A list whose rows can be selected: in selection mode a tap selects or unselects a row instead
 * of opening it.
 */
public abstract class SelectableAdapter<T> extends RecyclerAdapter<T> {

    /**
     * A TreeSet keeps the positions in ascending order for getSelectedPositions and ignores
     * duplicates.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();

    private boolean selectionMode = false;

    private SelectionListener listener;

    public SelectableAdapter(int layoutId, List<T> data) {
        super(layoutId, data);
    }

    public void setSelectionCallback(SelectionListener listener) {
        this.listener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Leaving selection mode unselects every row.
     */
    public void setSelectionMode(boolean mode) {
        // Setting the current mode again does nothing: no clear, no refresh and no callback.
        if (mode == selectionMode) {
            return;
        }
        selectionMode = mode;
        selected.clear();
        notifyDataSetChanged();
        // Only onModeChanged is called here, even though the set was just cleared.
        if (listener != null) {
            listener.onModeChanged(mode);
        }
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCountChanged(0);
        }
    }

    /**
     * The selected positions in ascending order; clear also unselects them.
     */
    public int[] getSelectedPositions(boolean clear) {
        // Copied before clearing: a selection of {5, 2} returns {2, 5} even when clear then
        // empties the set.
        int[] positions = selected.stream().mapToInt(Integer::intValue).toArray();
        if (clear) {
            clearSelection();
        }
        return positions;
    }

    @Override
    protected void onItemClick(View view, int position) {
        if (!selectionMode) {
            super.onItemClick(view, position);
            return;
        }
        // remove returns false when the position is absent, so one call toggles it: tapping row 4
        // twice leaves it unselected.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onCountChanged(selected.size());
        }
    }

    public interface SelectionListener {
        void onModeChanged(boolean selectionMode);

        void onCountChanged(int count);
    }

}
