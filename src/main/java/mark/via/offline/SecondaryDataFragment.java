/*
 * Reuses the bookmarks page for history by returning the history table from table().
 */
package mark.via.offline;

import mark.via.data.store.BookmarkStore;

/**
 * The history, newest first, like the bookmarks page.
 */
public class SecondaryDataFragment extends PrimaryDataFragment {

    @Override
    protected String table() {
        return BookmarkStore.HISTORY;
    }

}
