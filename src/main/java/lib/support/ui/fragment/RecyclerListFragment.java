/*
 * Fills a TitleBarFragment page with a full-size RecyclerView and a centred empty note stacked in
 * one frame. Subclasses set the adapter and call setEmptyState to swap the list and the note.
 */
package lib.support.ui.fragment;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andriod.weici.senior.spad.R;

import lib.support.common.fragment.TitleBarFragment;

/**
 * A list page: a RecyclerView under the title bar, and a note in its place while it is empty.
 */
public abstract class RecyclerListFragment extends TitleBarFragment {

    /**
     * Null until createContentView has run.
     */
    protected RecyclerView recyclerView;

    private TextView emptyView;

    /**
     * True while the page edits one of its rows.
     */
    protected boolean isEditing = false;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout layout = new FrameLayout(getHostContext());
        recyclerView = new RecyclerView(getHostContext());
        layout.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(getHostContext());
        emptyView.setText(R.string.empty);
        emptyView.setGravity(Gravity.CENTER);
        // Hidden until setEmptyState shows it.
        emptyView.setVisibility(View.GONE);
        // Added after the list, so it is drawn above it.
        layout.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * An empty list also tells setActionsVisible, so a page can hide the actions that need rows.
     */
    protected void setEmptyState(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Only one of the list and the note is visible at a time.
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        setActionsVisible(empty);
    }

    /**
     * Does nothing here; subclasses override it.
     */
    protected void setActionsVisible(boolean visible) {
    }

}
