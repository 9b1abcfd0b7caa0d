/*
 * A RecyclerView adapter that keeps the caller's list by reference and inflates every row from one
 * layout. Subclasses fill each row in onBindItem, and the click and long-click listeners get the
 * row's position at the moment of the touch. insert and remove change the list and notify only
 * that position.
 */
package lib.support.common.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each row inflated from one layout (-1 for a plain
 * text row); the list is kept by reference, so callers change it and notify.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerHolder> {

    private final int layoutId;

    /**
     * May be null; getItemCount then reports 0.
     */
    private List<T> data;

    private OnItemClickListener clickListener;

    private OnItemLongClickListener longClickListener;

    public RecyclerAdapter(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        this.data = data;
    }

    protected abstract void onBindItem(RecyclerHolder holder, T item, int position);

    /**
     * Out-of-range positions give null rather than an exception.
     */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Notifies every row, since the old and new lists are not compared.
     */
    public void replaceData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * The list must be mutable; the position must be within 0 to size.
     */
    public void insert(int position, T item) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A layout id of -1 means the platform's one-line text row.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId == -1 ? android.R.layout.simple_list_item_1 : layoutId, parent, false);
        RecyclerHolder holder = new RecyclerHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time because a holder is reused for many rows;
            // NO_POSITION means the row is being removed, so the click is dropped.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClick(v, holder.getAdapterPosition());
            }
        });
        // With no listener, or no position, the long press is not consumed.
        view.setOnLongClickListener(v -> longClickListener != null
                && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && longClickListener.onItemLongClick(v, holder.getAdapterPosition()));
        return holder;
    }

    /**
     * Subclasses can override this to handle clicks themselves.
     */
    protected void onItemClick(View view, int position) {
        if (clickListener != null) {
            clickListener.onItemClick(view, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        // Binds from the list directly; the position always comes from RecyclerView within
        // getItemCount.
        onBindItem(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

}
