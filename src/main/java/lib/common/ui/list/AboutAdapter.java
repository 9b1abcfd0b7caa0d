/*
 * Binds about-page rows into the platform's one-line text layout, and turns a click's position
 * into the row's AboutItem.
 */
package lib.common.ui.list;

import android.view.View;

import java.util.List;

import lib.support.common.recycler.RecyclerAdapter;
import lib.support.common.recycler.RecyclerHolder;

/**
 * The rows of the about page, each its title; a click hands on the row's item.
 */
public class AboutAdapter extends RecyclerAdapter<AboutItem> {

    public AboutAdapter(List<AboutItem> items) {
        super(android.R.layout.simple_list_item_1, items);
    }

    @Override
    protected void onBindItem(RecyclerHolder holder, AboutItem item, int position) {
        // text1 is the single text view of that layout.
        holder.setText(android.R.id.text1, item.getTitle());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // getItem gives null for a position outside the list, so the listener can receive a null
        // item.
        setOnItemClickListener((view, position) -> listener.onItemClick(view, getItem(position), position));
    }

    public interface OnItemClickListener {
        void onItemClick(View view, AboutItem item, int position);
    }

}
