/*
 * Builds a five-column grid menu of numbered entries and reports choices to one MenuListener. The
 * main page is filled in onViewCreated from preferences and the bookmark store for the "url"
 * argument; entry 9 refills the grid with a secondary page instead of closing. A tap sends
 * onDismiss then onEntrySelected, and a long tap onDismiss then onEntryLongPress. setBusy(false)
 * goes out once both adapter and listener exist, and setBusy(true) when the listener is replaced
 * or the view is destroyed.
 */
package mark.via.sheet;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andriod.weici.senior.spad.R;

import java.util.ArrayList;
import java.util.List;

import mark.via.app.AppComponents;
import mark.via.config.AppPreferences;
import mark.via.config.ContentSettings;
import mark.via.data.model.BookmarkRecord;
import mark.via.data.util.BookmarkUtils;
import mark.via.ui.menu.MenuAdapter;
import mark.via.ui.menu.MenuItem;
import mark.via.common.util.FormatUtils;

public class MenuSheet extends BaseSheet {

    /**
     * Stays null when no arguments are given; both pages pass it to bookmark lookups and URL
     * checks.
     */
    private String url = null;

    @SuppressWarnings("unused")
    private String title = null;

    private MenuListener listener = null;

    private MenuAdapter adapter;
    private List<MenuItem> entries;

    /**
     * The id of the last chosen entry and, in longPressed, how it was chosen; both are set before
     * the listener is called.
     */
    private int selectedId = 0;

    private boolean longPressed = false;

    private AppPreferences settings;

    /**
     * Icons and titles are resolved against the attached context, so entries can be built only
     * while the fragment is attached.
     */
    private MenuItem createEntry(int id, int iconId, int titleId, boolean enabled, boolean checked)
    {
        return new MenuItem(id,
                ContextCompat.getDrawable(requireContext(), iconId),
                getString(titleId),
                enabled,
                checked);
    }

    private void onCloseClicked(View v)
    {
        if (listener != null)
            listener.onDismiss();
    }

    private void onResetClicked(View v)
    {
        // Reported as a long press with the fixed id 21, which neither page's entries (1 to 20)
        // use.
        selectedId = 21;
        longPressed = false;
        if (listener != null)
        {
            listener.onDismiss();
            listener.onEntryLongPress(selectedId);
        }
    }

    private void onEntryClick(View v, int position)
    {
        MenuItem entry = entries.get(position);
        // Switches pages in place: the listener is not called and the sheet stays open; the same
        // bottom test as BaseSheet goes to FormatUtils.setSheetBottom before the grid is refilled.
        if (entry.getId() == 9)
        {
            boolean fromBottom = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
            FormatUtils.setSheetBottom(getView(), fromBottom);
            populateSecondaryEntries();
            return;
        }
        selectedId = entry.getId();
        longPressed = false;
        if (listener != null)
        {
            listener.onDismiss();
            listener.onEntrySelected(selectedId);
        }
    }

    private boolean onEntryLongClick(View v, int position)
    {
        selectedId = entries.get(position).getId();
        longPressed = true;
        if (listener != null)
        {
            listener.onDismiss();
            listener.onEntryLongPress(selectedId);
        }
        return true;
    }

    @Override
    protected View createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        return inflater.inflate(
                R.layout.c,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.cl).setVisibility(View.GONE);

        entries = new ArrayList<>();

        RecyclerView recycler = view.findViewById(R.id.db);
        recycler.setItemAnimator(new DefaultItemAnimator());
        // Five columns, so the ten main entries and the ten secondary entries each fill two rows.
        recycler.setLayoutManager(new GridLayoutManager(requireContext(), 5));

        // Shown from the top: move the grid below the header and flip the close arrow
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            ((ViewGroup)contentView).removeView(recycler);
            ((ViewGroup)contentView).addView(recycler);
            view.findViewById(R.id.c1).setRotation(180);
        }

        view.findViewById(R.id.c1).setOnClickListener(this::onCloseClicked);
        view.findViewById(R.id.c5).setOnClickListener(this::onResetClicked);

        adapter = new MenuAdapter(entries);
        // Called only after the adapter exists, since it ends with adapter.notifyDataSetChanged.
        populateMainEntries();
        recycler.setAdapter(adapter);

        adapter.setOnItemClickListener(this::onEntryClick);

        adapter.setOnItemLongClickListener(this::onEntryLongClick);

        // Sent here only when the listener was set before the view; setListener covers the other
        // order.
        if (listener != null)
            listener.setBusy(false);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate, before onViewCreated uses them to fill the pages.
        settings = AppComponents.getPreferences();

        if (getArguments() != null)
        {
            url = getArguments().getString("url", url);
            title = getArguments().getString("title", title);
        }

    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener.setBusy(true);
            listener = null;
        }
        super.onDestroyView();
    }

    private void populateMainEntries()
    {

        entries.clear();

        entries.add(createEntry(
                1,
                R.drawable.bs,
                R.string.a1,
                true,
                settings.isQuickToggleEnabled()));

        entries.add(createEntry(
                2,
                R.drawable.b4,
                R.string.g,
                true,
                false));

        entries.add(createEntry(
                3,
                R.drawable.bl,
                R.string.u,
                true,
                false));

        entries.add(createEntry(
                4,
                R.drawable.b9,
                R.string.o,
                true,
                false));

        entries.add(createEntry(
                5,
                R.drawable.bt,
                R.string.v,
                true,
                settings.getContentSettings().isOverviewEnabled()));

        entries.add(createEntry(
                6,
                R.drawable.c6,
                R.string.ae,
                true,
                false));

        // A record counts as a bookmark only when found with a non-negative id; the flag picks
        // both the title and the checked state of entry 7.
        BookmarkRecord bookmark = AppComponents.getBookmarks().findRecord(url);

        boolean bookmarked = bookmark != null && bookmark.getId() >= 0;

        entries.add(createEntry(
                7,
                R.drawable.b0,
                bookmarked ?
                        R.string.bo : R.string.a,
                true,
                bookmarked));

        entries.add(createEntry(
                8,
                R.drawable.bv,
                R.string.a5,
                true,
                settings.getContentSettings().isDesktopUaEnabled()));

        entries.add(createEntry(
                9,
                R.drawable.c_,
                R.string.ag,
                true,
                false));

        entries.add(createEntry(
                10,
                R.drawable.c5,
                R.string.jp,
                true,
                false));

        adapter.notifyDataSetChanged();

    }

    private void populateSecondaryEntries()
    {

        entries.clear();

        // This page checks bookmarks through BookmarkUtils; a bookmarked URL disables entries 12
        // and 14.
        boolean bookmarked = BookmarkUtils.isRecord(requireContext(), url);
        // Entry 15 is enabled for network URLs, and for file URLs only on API 21 and up.
        boolean enabled = URLUtil.isNetworkUrl(url) || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && URLUtil.isFileUrl(url));

        entries.add(createEntry(
                11,
                R.drawable.a5,
                R.string.s,
                true,
                false));

        entries.add(createEntry(
                12,
                R.drawable.c2,
                R.string.ab,
                !bookmarked,
                false));

        entries.add(createEntry(
                13,
                R.drawable.bu,
                R.string.ac,
                true,
                false));

        entries.add(createEntry(
                14,
                R.drawable.cb,
                R.string.ah,
                !bookmarked,
                false));

        entries.add(createEntry(
                15,
                R.drawable.b6,
                R.string.af,
                enabled,
                false));

        entries.add(createEntry(
                16,
                R.drawable.bk,
                R.string.t,
                true,
                settings.isSaveHistory()));

        ContentSettings cs = settings.getContentSettings();

        // Whitelist on is checked with the first title; otherwise blacklist off is checked with
        // the second; only blacklist on without whitelist is unchecked with the third.
        boolean checked = cs.isWhiteList() || !cs.isBlacklist();
        int titleId = cs.isWhiteList() ?
                R.string.fq :
                (!cs.isBlacklist() ?
                        R.string.fr :
                        R.string.fs);

        entries.add(createEntry(
                17,
                R.drawable.bw,
                titleId,
                true,
                checked));

        entries.add(createEntry(
                18,
                R.drawable.c0,
                R.string.in,
                true,
                false));

        // Checked for every user-agent mode except 1.
        entries.add(createEntry(
                19,
                R.drawable.cd,
                R.string.au,
                true,
                settings.getUserAgentMode() != 1));

        entries.add(createEntry(
                20,
                R.drawable.bo,
                R.string.h9,
                true,
                false));

        adapter.notifyDataSetChanged();

    }

    public void setListener(MenuListener listener)
    {
        // The outgoing listener is told busy; the new one hears setBusy(false) only if the adapter
        // already exists, otherwise onViewCreated sends it.
        if (this.listener != null)
            this.listener.setBusy(true);
        this.listener = listener;
        if (this.adapter != null && this.listener != null)
            this.listener.setBusy(false);
    }

    public interface MenuListener {
        void setBusy(boolean busy);
        void onDismiss();
        boolean onEntryLongPress(int id);
        void onEntrySelected(int id);
    }

}
