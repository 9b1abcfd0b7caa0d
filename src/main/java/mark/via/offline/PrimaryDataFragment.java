/*
 * Lists one BookmarkStore table, chosen by table(), with the title, URL and icon of each row, over
 * an empty-state view. A tap hands the URL to the OfflineViewModel shared with the parent
 * fragment, which closes the pages and opens it. A long press deletes the row from the same table
 * and from the adapter. Subclasses change only table().
 */
package mark.via.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andriod.weici.senior.spad.R;

import java.util.List;

import app.support.core.util.EmptyViews;
import lib.support.common.recycler.RecyclerAdapter;
import lib.support.common.recycler.RecyclerHolder;
import mark.via.app.AppComponents;
import mark.via.common.util.KeyboardUtil;
import mark.via.data.model.BookmarkRecord;
import mark.via.data.store.BookmarkStore;

/**
 * The bookmarks, newest first: a tap opens one in the browser, a long press removes it.
 */
public class PrimaryDataFragment extends Fragment {

    private List<BookmarkRecord> records;

    private RecyclerAdapter<BookmarkRecord> adapter;

    private TextView emptyView;

    protected String table() {
        return BookmarkStore.BOOKMARKS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the parent fragment so that this page and its sibling pages share one
        // OfflineViewModel; the fragment must have a parent.
        OfflineViewModel viewModel = new ViewModelProvider(getParentFragment(), AppComponents.factory())
                .get(OfflineViewModel.class);
        // Read from the database on the calling thread each time the view is created, so it shows
        // the table as it is at that moment.
        records = AppComponents.getBookmarks().list(table());
        adapter = new RecyclerAdapter<BookmarkRecord>(R.layout.ag, records) {
            @Override
            protected void onBindItem(RecyclerHolder holder, BookmarkRecord item, int position) {
                holder.setText(R.id.fe, item.getTitle());
                holder.setText(R.id.ff, item.getUrl());
                holder.setImage(R.id.ch, item.getIcon());
            }
        };
        // Every tap passes mode 0 along with the row's URL.
        adapter.setOnItemClickListener((view, position) -> viewModel.open(records.get(position).getUrl(), 0));
        adapter.setOnItemLongClickListener((view, position) -> {
            // Deletes from the store first and then from the list, using table() so that the
            // history subclass deletes history.
            AppComponents.getBookmarks().remove(table(), records.get(position).getUrl());
            adapter.remove(position);
            // emptyView is assigned below, before any row can be pressed, so it is never null
            // here.
            emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            return true;
        });
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        emptyView = EmptyViews.create(requireContext(), KeyboardUtil.emptyIcon(), getString(R.string.e4));
        // The empty view shows over the list only when the table had no rows.
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        FrameLayout layout = new FrameLayout(requireContext());
        layout.addView(list);
        layout.addView(emptyView);
        return layout;
    }

}
