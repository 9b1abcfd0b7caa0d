/*
 * Shows the text from KeyboardUtil.getDeviceInfo in one padded TextView under a title bar titled
 * with the string hm.
 */
package mark.via.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.TitleBar;

import lib.support.common.fragment.TitleBarFragment;
import mark.via.common.util.KeyboardUtil;
import mark.via.common.util.TitleBarUtils;

/**
 * The app's version and the device's details.
 */
public class AboutDetailsFragment extends TitleBarFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        TextView text = new TextView(getHostContext());
        // One dimension pads all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.ab);
        text.setPadding(padding, padding, padding, padding);
        // Selectable so that the details can be copied.
        text.setTextIsSelectable(true);
        text.setText(KeyboardUtil.getDeviceInfo(getHostContext()));
        return text;
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.hm);
    }

}
