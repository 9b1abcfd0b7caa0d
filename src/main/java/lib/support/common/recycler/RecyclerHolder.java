/*
 * Caches child views by id in a SparseArray, so a row's findViewById runs once per id. The setters
 * look a view up through getView and cast it to the type they need.
 */
package lib.support.common.recycler;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a RecyclerAdapter; finds each child view once.
 */
public class RecyclerHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerHolder(View itemView) {
        super(itemView);
    }

    /**
     * The first lookup searches the row and stores the result; later ones read the cache.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setVisible(int id, boolean visible) {
        // GONE, not INVISIBLE, so a hidden view takes no space.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The view must implement Checkable, or the cast fails.
     */
    public void setChecked(int id, boolean checked) {
        ((android.widget.Checkable) getView(id)).setChecked(checked);
    }

    public void setBadge(int id, Drawable badge) {
        // The drawable replaces the view's whole background.
        getView(id).setBackground(badge);
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setImage(int id, int drawableId) {
        ((ImageView) getView(id)).setImageResource(drawableId);
    }

    public void setImageBitmap(int id, Bitmap bitmap) {
        ((ImageView) getView(id)).setImageBitmap(bitmap);
    }

    public void setImageDrawable(int id, Drawable drawable) {
        ((ImageView) getView(id)).setImageDrawable(drawable);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

}
