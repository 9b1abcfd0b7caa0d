/*
 * Shows the tab list above a close button, fitting the list height to the number of tabs up to a
 * cap from the "max_height" argument. setItems supplies the list and the row to scroll to, and
 * setCallback registers the sheet as a TabListener through the callback. The tab events that
 * arrive update the adapter and animate the list height. Clicks, close buttons and side swipes go
 * to the callback by adapter position, while a long click copies the tab URL here unless it is a
 * file URL.
 */
package mark.via.sheet;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.common.util.ResourceUtils;
import browser.common.view.ViewBuilder;
import browser.tabs.Tab;
import browser.tabs.TabListener;
import lib.support.common.util.ClipboardUtils;

import com.andriod.weici.senior.spad.R;

import java.util.ArrayList;
import java.util.List;

public class ListSheet extends BaseSheet implements TabListener {

    private RecyclerView recycler;

    private TabAdapter adapter;

    private ListCallback callback;

    /**
     * Pixel cap for the whole content; onAttach may override it, and it runs before
     * createContentView first uses it.
     */
    private int maxHeight = 500;

    /**
     * onItemLongClick indexes this list directly, so adapter positions must match it.
     */
    private List<Tab> items = new ArrayList<>();

    private ValueAnimator heightAnimator;

    /**
     * The list gets the space left after one gap and two margins, but no more than its rows need.
     * With maxHeight 500, gap 48 and margin 8, 436 is available; five rows of 56 want 280, so 280
     * is used, while ten rows want 560 and are held to 436. Math.max keeps the height at 0 when
     * the cap is smaller than the gap and margins.
     */
    private int computeListHeight() {
        int itemHeight = ResourceUtils.getDimensionPixelSize(requireContext(), R.dimen.az);
        int gap = ResourceUtils.getDimensionPixelSize(requireContext(), R.dimen.a);
        int margin = ResourceUtils.getDimensionPixelSize(requireContext(), R.dimen.ac);

        int available = Math.max(0, maxHeight - gap - (margin * 2));
        int actual = itemHeight * items.size();
        return Math.min(available, actual);
    }

    private void applyHeight(ViewGroup.LayoutParams params, ValueAnimator animator) {
        // The changed params are passed back to setLayoutParams so the new height triggers a
        // layout; changing the field alone would not.
        params.height = (Integer) animator.getAnimatedValue();
        recycler.setLayoutParams(params);
    }

    private void onCloseClicked(View view) {
        if (callback != null) {
            callback.onCloseClicked();
        }
    }

    private void setupCloseButton(ImageView closeButton) {
        closeButton.setContentDescription(requireContext().getString(R.string.a0));
        closeButton.setImageDrawable(ResourceUtils.getTintedDrawable(
                requireContext(),
                R.drawable.az,
                ResourceUtils.getAttrColor(requireContext(), R.attr.a2)));
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onItemSelected(View v, int position) {
        if (callback != null) {
            callback.selectItem(position);
        }
    }

    private boolean onItemLongClick(View v, int position) {
        // Only non-file URLs are copied; returning true consumes the long click either way.
        String url = items.get(position).getUrl();
        if (!URLUtil.isFileUrl(url)) {
            ClipboardUtils.copy(requireContext(), url, R.string.lg);
        }
        return true;
    }

    private void onItemClose(int position) {
        if (callback != null) {
            callback.removeItem(position);
        }
    }

    @Override
    protected View createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        recycler = new ViewBuilder<>(new RecyclerView(requireContext()))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(computeListHeight())
                .id(R.id.di)
                .build();

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // With a bottom-anchored sheet the rows fill from the end, so a short list sits against
        // the close button below it.
        layoutManager.setStackFromEnd((gravity & Gravity.BOTTOM) == Gravity.BOTTOM);
        recycler.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(100);
        animator.setRemoveDuration(100);
        animator.setMoveDuration(100);
        recycler.setItemAnimator(animator);

        // Swiping an entry sideways hands it to the callback like the entry's own button
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                0,
                (ItemTouchHelper.START | ItemTouchHelper.END))
        {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // Nothing is removed here; the adapter is notified only when onTabRemoved arrives.
                int pos = viewHolder.getAdapterPosition();
                if (callback != null) {
                    callback.removeItem(pos);
                }
            }
        });
        helper.attachToRecyclerView(recycler);

        int spacing = ResourceUtils.getDimensionPixelSize(requireContext(), R.dimen.ab);

        ImageView closeButton = new ViewBuilder<>(new ImageView(requireContext()))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ResourceUtils.getDimensionPixelSize(requireContext(), R.dimen.a))
                .padding(spacing)
                .background(ContextCompat.getDrawable(requireContext(), R.drawable.p))
                .id(R.id.a_)
                .apply(this::setupCloseButton)
                .build();

        // This is the margin computeListHeight subtracts twice, once above and once below the
        // column.
        int listMargin = ResourceUtils.getDimensionPixelSize(requireContext(), R.dimen.ac);

        LinearLayout content = new ViewBuilder<>(new LinearLayout(requireContext()))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .margins(0, listMargin, 0, listMargin)
                .apply(layout -> layout.setOrientation(LinearLayout.VERTICAL))
                .build();

        content.addView(recycler);
        content.addView(closeButton);

        return content;
    }

    /**
     * setCallback and onDestroyView use the add/remove pair so the sheet is registered with at most
     * one callback.
     */
    public interface ListCallback {
        void onCloseClicked();
        void addTabListener(TabListener listener);
        void removeItem(int position);
        void selectItem(int position);
        void removeTabListener(TabListener listener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built from whatever items are set at this point; setItems later replaces its data.
        adapter = new TabAdapter(items);
        adapter.setOnItemClickListener(this::onItemSelected);
        adapter.setOnItemLongClickListener(this::onItemLongClick);
        adapter.setListener(this::onItemClose);
        recycler.setAdapter(adapter);
    }

    @Override
    public void onTabActivated(Tab tab, int position) {
        // Calls before the view exists and negative positions are ignored.
        if (adapter == null || position < 0)
            return;
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onTabRemoved(Tab tab, int position) {
        if (adapter == null)
            return;
        adapter.notifyItemRemoved(position);
        // The height is recomputed from items, so items must already lack the removed tab for the
        // list to shrink.
        refreshHeight();
    }

    /**
     * Cancels a running resize first so two animators never write the same params; without
     * animation, or when isVisible() is false, the height is set at once.
     */
    private void resizeList(boolean animated) {

        if (recycler == null)
            return;

        ViewGroup.LayoutParams params = recycler.getLayoutParams();
        int targetHeight = computeListHeight();

        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
            heightAnimator = null;
        }

        if (animated && isVisible()) {
            // Starts from the current params height, which applyHeight keeps updated, so an
            // interrupted resize continues from where it stopped.
            heightAnimator = ValueAnimator.ofInt(params.height, params.height, targetHeight);
            // Both control points lie on the diagonal, so the curve is linear.
            heightAnimator.setInterpolator(PathInterpolatorCompat.create(0.2F, 0.2F, 0.8F, 0.8F));
            heightAnimator.setDuration(350);
            heightAnimator.addUpdateListener(x -> applyHeight(params, x));
            heightAnimator.start();
        }
        else
        {
            params.height = targetHeight;
            recycler.setLayoutParams(params);
        }

    }

    private void refreshHeight() {
        resizeList(true);
    }

    @Override
    public void onTabCountChanged(int count) {
        if (adapter == null)
            return;
        // The new count is used as the inserted position, then the height is refit.
        adapter.notifyItemInserted(count);
        refreshHeight();
    }

    private void scrollToPosition(int position) {
        recycler.scrollToPosition(position);
    }

    @Override
    public void onTabMoved(int fromPosition, int toPosition) {

    }

    public void setCallback(ListCallback callback) {
        // Unregisters from the old callback before registering with the new one; passing null only
        // unregisters.
        if (this.callback != null) {
            this.callback.removeTabListener(this);
        }
        if (callback != null) {
            callback.addTabListener(this);
        }
        this.callback = callback;
    }


    public void setItems(List<Tab> items, int focusedPosition) {
        this.items = items;
        if (adapter != null) {
            adapter.replaceData(items);
        }
        if (recycler != null) {
            // Deferred to a later pass of the message queue, after the new data has reached the
            // adapter; before the view exists only the list is stored.
            recycler.post(() -> {
                scrollToPosition(focusedPosition);
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle args = getArguments();
        if (args != null && !args.isEmpty())
        {
            maxHeight = args.getInt("max_height", maxHeight);
        }

    }

    @Override
    public void onDestroyView() {
        if (callback != null) {
            callback.removeTabListener(this);
            callback = null;
        }
        super.onDestroyView();
    }

}
