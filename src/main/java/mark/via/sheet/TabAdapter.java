/*
 * Binds each tab to a row: its title, or the URL when the title is empty; its favicon or a shared
 * tinted fallback icon; bold accent styling for the resumed tab; and a close button that reports
 * the row's position to a CloseListener. Row clicks and long clicks are wired through the
 * inherited RecyclerAdapter setters.
 */
package mark.via.sheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import lib.support.common.recycler.RecyclerAdapter;
import lib.support.common.recycler.RecyclerHolder;
import browser.common.util.ResourceUtils;
import browser.tabs.Tab;

import com.andriod.weici.senior.spad.R;

import java.util.List;

public class TabAdapter extends RecyclerAdapter<Tab> {

    private CloseListener listener = null;
    /**
     * Built on the first bind from that row's context, then reused for every later row without a
     * favicon.
     */
    private Drawable defaultIcon = null;

    @SuppressLint("WrongConstant")
    public TabAdapter(List<Tab> data) {
        super(R.layout.ak, data);
    }

    private void onCloseClicked(RecyclerHolder holder, View v) {
        if (listener != null)
            listener.onClose(holder.getAdapterPosition());
    }

    @Override
    protected void onBindItem(RecyclerHolder helper, Tab item, int position) {

        Context context = helper.itemView.getContext();
        if (defaultIcon == null)
        {
            defaultIcon = ResourceUtils.getTintedDrawable(context, R.drawable.cd,
                    ResourceUtils.getAttrColor(context, R.attr.a2));
        }

        TextView titleView = (TextView) helper.getView(R.id.f3);
        String title = item.getTitle();
        // TextUtils.isEmpty treats null as empty, so a null title also falls back to the URL.
        titleView.setText(TextUtils.isEmpty(title) ? item.getUrl() : title);
        // Both branches set typeface and colour, because a recycled row keeps the style of the tab
        // it showed before.
        if (item.isResumed()) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleView.setTextColor(ContextCompat.getColor(context, R.color.v));
        } else {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            titleView.setTextColor(ResourceUtils.getAttrColor(context, R.attr.a4));
        }

        Bitmap icon = item.getFavicon();
        if (icon != null)
            helper.setImageBitmap(R.id.ca, icon);
        else
            helper.setImageDrawable(R.id.ca, defaultIcon);

        // The position is read when clicked, not when bound, so a row shifted by an earlier
        // removal reports its current index; getAdapterPosition gives NO_POSITION (-1) for a row
        // that is being removed.
        helper.setOnClickListener(R.id.c_, clicked -> onCloseClicked(helper, clicked));
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    public interface CloseListener {
        void onClose(int position);
    }

}
