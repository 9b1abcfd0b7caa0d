/*
 * Shows the browser menu as a five-column grid in a dialog window sized and anchored by the width
 * and gravity arguments. onCreate reads the arguments and preferences, onViewCreated fills the
 * item list with the first page of ten entries (ids 1-10), and onResume applies the window size,
 * dim and animation. A click, a long press or the reset button records an id and then dismisses,
 * except that clicking entry 9 refills the list with the second page (ids 11-20). Highlight and
 * enabled flags reflect the current preferences, the bookmark state and the URL type.
 */
package mark.via.ui.menu;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andriod.weici.senior.spad.R;

import java.util.ArrayList;
import java.util.List;

import mark.via.app.AppComponents;
import mark.via.common.BaseDialog;
import mark.via.common.util.FormatUtils;
import mark.via.data.model.BookmarkRecord;
import mark.via.config.AppPreferences;
import mark.via.config.ContentSettings;
import mark.via.data.util.BookmarkUtils;

/**
 * Two-page grid menu. On onDestroy it always posts "menu_result" with the chosen id and a
 * long-press flag, so closing without a choice still sends id 0.
 */
public class MenuDialog extends BaseDialog {
    /**
     * The window width is MATCH_PARENT unless the arguments give another.
     */
    private int width = WindowManager.LayoutParams.MATCH_PARENT;
    /**
     * Bottom by default. When the TOP bits are set, the list is moved to the end of the layout,
     * the close handle is flipped and a different window animation is used.
     */
    private int gravity = Gravity.BOTTOM;

    private AppPreferences settings;

    private String url = null;
    private String title = null;

    private MenuAdapter adapter;

    /**
     * Result of the dialog: 0 until a click sets it, and 21 for the reset button. longPressed
     * tells the receiver which gesture chose it.
     */
    private int selectedId = 0;
    private boolean longPressed = false;
    /**
     * Refilled in place by the populate methods and then announced with notifyDataSetChanged;
     * click positions index straight into it.
     */
    private List<MenuItem> items;

    /**
     * isActive becomes the item's highlight flag, which MenuAdapter draws in its fixed highlight
     * colour.
     */
    private MenuItem createItem(int id, int iconRes, int titleRes, boolean enabled, boolean isActive) {
        return new MenuItem(id, ContextCompat.getDrawable(requireContext(), iconRes), getString(titleRes), enabled, isActive);
    }

    private void onBackClick(View v) {
        dismiss();
    }

    /**
     * Id 21 lies outside both pages (1-20), so it only ever comes from this button.
     */
    private void onResetClick(View v) {
        selectedId = 21;
        longPressed = false;
        dismiss();
    }

    private void onItemClick(View view, int position) {
        MenuItem item = items.get(position);
        int id = item.getId();

        // Item 9 switches to the second page of the menu instead of closing it.
        if (id == 9) {
            // Passes whether the dialog is bottom-anchored; the call is skipped when there is no
            // dialog or window.
            if (getDialog() != null && getDialog().getWindow() != null) {
                FormatUtils.setSheetBottom(getDialog().getWindow().getDecorView(), (gravity & Gravity.BOTTOM) == Gravity.BOTTOM);
            }
            populateSecondaryItems();
            return;
        }

        selectedId = item.getId();
        longPressed = false;

        dismiss();
    }

    /**
     * A long press dismisses with any id, including 9, so it never opens the second page.
     */
    private boolean onItemLongClick(View v, int position) {
        selectedId = items.get(position).getId();
        longPressed = true;

        dismiss();
        return true;
    }

    private void populateMainItems() {
        items.clear();
        items.add(createItem(1, R.drawable.bs, R.string.a1, true, settings.isQuickToggleEnabled()));
        items.add(createItem(2, R.drawable.b4, R.string.g, true, false));
        items.add(createItem(3, R.drawable.bl, R.string.u, true, false));
        items.add(createItem(4, R.drawable.b9, R.string.o, true, false));
        items.add(createItem(5, R.drawable.bt, R.string.v, true, settings.getContentSettings().isOverviewEnabled()));
        items.add(createItem(6, R.drawable.c6, R.string.ae, true, false));

        BookmarkRecord record = AppComponents.getBookmarks().findRecord(url);
        // A record counts only when it is found with a non-negative id. In that case entry 7 swaps
        // its title and is highlighted.
        boolean isRecord = !(null == record || record.getId() < 0);
        items.add(createItem(7, R.drawable.b0, isRecord ? R.string.bo : R.string.a, true, isRecord));
        items.add(createItem(8, R.drawable.bv, R.string.a5, true, settings.getContentSettings().isDesktopUaEnabled()));

        items.add(createItem(9, R.drawable.c_, R.string.ag, true, false));
        items.add(createItem(10, R.drawable.c5, R.string.jp, true, false));

        adapter.notifyDataSetChanged();
    }

    private void populateSecondaryItems() {
        items.clear();

        // Entries 12 and 14 are disabled when the URL is already a record. Entry 15 needs a
        // network URL, or a file URL on API 21 and later.
        boolean notRecord = !BookmarkUtils.isRecord(requireContext(), url);
        boolean supported = URLUtil.isNetworkUrl(url) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && URLUtil.isFileUrl(url));

        items.add(createItem(11, R.drawable.a5, R.string.s, true, false));
        items.add(createItem(12, R.drawable.c2, R.string.ab, notRecord, false));
        items.add(createItem(13, R.drawable.bu, R.string.ac, true, false));
        items.add(createItem(14, R.drawable.cb, R.string.ah, notRecord, false));

        items.add(createItem(15, R.drawable.b6, R.string.af, supported, false));
        items.add(createItem(16, R.drawable.bk, R.string.t, true, settings.isSaveHistory()));

        ContentSettings contentSettings = settings.getContentSettings();
        boolean isWhiteList = contentSettings.isWhiteList();
        boolean isBlacklist = contentSettings.isBlacklist();
        // Three cases: whitelist on gives title fq and a highlight; blacklist on alone gives fs
        // and no highlight; neither gives fr and a highlight.
        boolean selected = isWhiteList || !isBlacklist;
        int contentTitle = isWhiteList ? R.string.fq : (isBlacklist ? R.string.fs : R.string.fr);

        items.add(createItem(17, R.drawable.bw, contentTitle, true, selected));
        items.add(createItem(18, R.drawable.c0, R.string.in, true, false));

        // Highlighted for every user agent mode except 1.
        items.add(createItem(19, R.drawable.cd, R.string.au, true, settings.getUserAgentMode() != 1));
        items.add(createItem(20, R.drawable.bo, R.string.h9, true, false));

        adapter.notifyDataSetChanged();
    }

    /**
     * All four keys are always written here, so the defaults in onCreate apply only when arguments
     * are missing.
     */
    public static MenuDialog newInstance(String url, String title, int width, int gravity) {
        Bundle args = new Bundle();
        MenuDialog dialog = new MenuDialog();

        args.putString("title", title);
        args.putString("url", url);
        args.putInt("width", width);
        args.putInt("gravity", gravity);

        dialog.setArguments(args);
        return dialog;
    }

    private void sendResult() {
        Bundle resp = new Bundle();
        resp.putInt("id", selectedId);
        resp.putBoolean("long_pressed", longPressed);
        // Delivered through the parent fragment manager, so a listener for "menu_result" must be
        // registered there.
        getParentFragmentManager().setFragmentResult("menu_result", resp);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        // The height always wraps the grid; only width and gravity come from the arguments.
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        params.dimAmount = 0.2f;
        // Style t for top-anchored dialogs, s otherwise.
        params.windowAnimations = (gravity & Gravity.TOP) == Gravity.TOP ? R.style.t : R.style.s;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        items = new ArrayList<>();

        RecyclerView recyclerView = v.findViewById(R.id.db);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Five columns, so each ten-entry page fills two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 5));

        // Anchored at the top: put the list last and flip the close handle
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            // The cast assumes the root is a ViewGroup with the list as a direct child. Removing
            // and re-adding the list moves it to the last position.
            ViewGroup parent = (ViewGroup) v;
            parent.removeView(recyclerView);
            parent.addView(recyclerView);
            v.findViewById(R.id.c1).setRotation(180.0f);
        }

        v.findViewById(R.id.c1).setOnClickListener(this::onBackClick);
        v.findViewById(R.id.c5).setOnClickListener(this::onResetClick);

        // The adapter must exist before populateMainItems, because that method calls
        // notifyDataSetChanged on it.
        adapter = new MenuAdapter(items);
        populateMainItems();

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemLongClickListener(this::onItemLongClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppComponents.getPreferences();

        if (null != getArguments()) {
            width = getArguments().getInt("width", width);
            gravity = getArguments().getInt("gravity", gravity);
            // url and title stay null when their keys are absent.
            url = getArguments().getString("url", url);
            title = getArguments().getString("title", title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c, container, false);
    }

    @Override
    public void onDestroy() {
        // The result is posted before super.onDestroy() runs.
        sendResult();
        super.onDestroy();
    }
}
