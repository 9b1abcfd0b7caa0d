/*
 * Binds each MenuItem into one grid cell holding an ImageTextView. The title becomes the text and
 * the icon is drawn above it, while colours, enabled state and opacity follow the item's flags.
 */
package mark.via.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.content.ContextCompat;

import lib.support.common.recycler.RecyclerAdapter;
import lib.support.common.recycler.RecyclerHolder;

import browser.common.util.ResourceUtils;
import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.ImageTextView;

import java.util.List;

public class MenuAdapter extends RecyclerAdapter<MenuItem> {
    @SuppressLint("WrongConstant")
    public MenuAdapter(List<MenuItem> data) {
        super(R.layout.a8, data);
    }

    @Override
    protected void onBindItem(RecyclerHolder helper, MenuItem item, int position) {
        Context context = helper.itemView.getContext();

        ImageTextView itv = (ImageTextView) helper.getView(R.id.f1);
        itv.setText(item.getTitle());

        int textColor, iconColor;
        // Highlighted items use one fixed colour resource for both text and icon; the others take
        // two separate theme attribute colours.
        if (item.isHighlighted()) {
            textColor = ContextCompat.getColor(context, R.color.v);
            iconColor = textColor;
            itv.setDrawableTint(iconColor);
        } else {
            iconColor = ResourceUtils.getAttrColor(context, R.attr.a2);
            itv.setDrawableTint(iconColor);
            textColor = ResourceUtils.getAttrColor(context, R.attr.a4);
        }
        itv.setTextColor(textColor);

        itv.setCompoundDrawables(null, item.getIcon(), null, null);
        itv.setEnabled(item.isEnabled());
        // Besides setEnabled(false), disabled cells are drawn at half opacity.
        itv.setAlpha(item.isEnabled() ? 1.0f : 0.5f);
    }

    @Override
    public long getItemId(int position) {
        // A position with no item reports -1; otherwise the MenuItem's own id serves as the item
        // id.
        return null == getItem(position) ? -1 : getItem(position).getId();
    }
}
