/*
 * Offers two rows: one opens a dialog with a slider that darkens a preview hint, the other toggles
 * logging. The slider's progress is the alpha of a black rounded rectangle drawn over the preview,
 * and it is saved as the brightness preference, with event 158, only when the user releases the
 * thumb. The dialog content is built once and cached in cachedView, and later dialogs reuse it
 * after detaching it from its old parent. Clicks are routed by row id through onOptionClick.
 */
package mark.via.settings;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.andriod.weici.senior.spad.R;

import browser.common.util.ResourceUtils;
import browser.common.view.ViewBuilder;
import core.lib.ui.util.DialogUtils;
import lib.support.ui.event.EventDispatcher;
import lib.support.ui.fragment.SettingsListFragment;
import lib.support.ui.list.ListItem;
import lib.support.ui.list.ListItemAdapter;
import lib.support.ui.util.DisplayUtils;

import com.tuyafeng.support.dialog.DialogBuilder;
import com.tuyafeng.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import mark.via.config.AppPreferences;
import mark.via.config.GlobalConfig;
import mark.via.base.debug.DebugFlags;
import mark.via.common.util.KeyboardUtil;
import mark.via.common.util.TitleBarUtils;
import mark.via.app.AppComponents;

public class ShadeSettingsFragment extends SettingsListFragment {
    private ListItemAdapter adapter;
    private final AppPreferences settings = AppComponents.getPreferences();
    /**
     * Null until the first dialog; afterwards every dialog shows this same view tree with its
     * slider state.
     */
    private View cachedView = null;

    /**
     * alpha goes into Color.argb with zero RGB, so 0 is fully clear and 154, the slider maximum,
     * is about 60 percent black (154/255).
     */
    private Drawable createShadeDrawable(int alpha) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(ResourceUtils.getDimensionPixelSize(getHostContext(), R.dimen.ab));
        shape.setColor(Color.argb(alpha, 0, 0, 0));
        return shape;
    }

    /**
     * The first call builds a vertical layout holding the framed hint and the slider. A view can
     * have only one parent, so later calls remove cachedView from the previous dialog before it is
     * handed to a new one.
     */
    private View getShadeView() {
        if (cachedView == null) {
            final LinearLayout root = new ViewBuilder<>(new LinearLayout(getHostContext()))
                    .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .width(ViewGroup.LayoutParams.MATCH_PARENT)
                    .apply(layout -> layout.setOrientation(LinearLayout.VERTICAL))
                    .build();

            final FrameLayout container = new ViewBuilder<>(new FrameLayout(getHostContext()))
                    .width(ViewGroup.LayoutParams.MATCH_PARENT)
                    .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .margins(22, 16, 22, 16, 1)
                    .build();

            final TextView hint = new ViewBuilder<>(new TextView(getHostContext()))
                    .width(ViewGroup.LayoutParams.MATCH_PARENT)
                    .padding(0, 32, 0, 32, 1)
                    .apply(this::styleHintView)
                    .build();

            final SeekBar seekBar = new ViewBuilder<>(new SeekBar(new ContextThemeWrapper(getThemeContext(), R.style.u)))
                    .width(ViewGroup.LayoutParams.MATCH_PARENT)
                    .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .padding(16, 0, 16, 0, 1)
                    .margins(16, 0, 16, 16, 1)
                    .apply(view -> configureSeekBar(container, view))
                    .build();

            container.addView(hint);
            root.addView(container);
            root.addView(seekBar);

            // The listener is already attached by configureSeekBar, so a nonzero stored value
            // fires onProgressChanged and the preview opens with the saved shade.
            seekBar.setProgress(settings.getBrightness());
            cachedView = root;
        } else {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            parent.removeView(cachedView);
        }
        return cachedView;
    }

    private void styleHintView(TextView hint) {
        hint.setText(KeyboardUtil.getHintText());
        hint.setGravity(Gravity.CENTER);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hint.setTextColor(ResourceUtils.getAttrColor(getHostContext(), R.attr.a4));
    }

    /**
     * Range 0 to 154. The preview updates on every change, while the preference and event 158 are
     * written only on release, so dragging does not save each step.
     */
    private void configureSeekBar(final FrameLayout container, SeekBar seekBar) {
        final int maxValue = 154;
        seekBar.setMax(maxValue);
        seekBar.setProgressDrawable(ContextCompat.getDrawable(getHostContext(), R.drawable.ai));
        seekBar.setThumb(ContextCompat.getDrawable(getHostContext(), R.drawable.aj));
        seekBar.setMinimumHeight(DisplayUtils.dpToPx(getHostContext(), 2));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                container.setForeground(createShadeDrawable(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                settings.setBrightness(seekBar.getProgress());
                EventDispatcher.getInstance().dispatch(158);
            }
        });
    }

    /**
     * Ids other than 1 and 2 do nothing.
     */
    private void onOptionClick(AdapterView parent, View view, int position, final long id) {
        ListItem item = adapter.getItem(position);
        switch ((int)id) {
            case 1:
                showShadeDialog();
                break;
            case 2:
                boolean enabled = item.isChecked();
                // The warning appears only when turning logging on while DebugFlags.enabled is
                // true and GlobalConfig.saveFormData is false; the value is saved either way.
                if (enabled && DebugFlags.enabled && !GlobalConfig.saveFormData) {
                    DialogUtils.showWarningDialog(getHostContext(), R.string.ik);
                }
                settings.setLogEnabled(enabled);
                adapter.refreshItemAt(listView, position);
                EventDispatcher.getInstance().dispatch(158);
                break;
        }
    }

    private void showShadeDialog() {
        DialogBuilder.with(getHostContext())
                .setView(getShadeView())
                .show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener((parent, itemView, position, id) -> onOptionClick(parent, itemView, position, id));
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        TitleBarUtils.setTitle(titleBar, R.string.a1);
    }

    @Override
    protected ListAdapter createAdapter() {
        List<ListItem> items = new ArrayList<>();
        items.add(new ListItem(1, getString(R.string.ha)));
        // The initial checked state comes from GlobalConfig.loggingEnabled, while clicks write
        // through settings.setLogEnabled.
        items.add(new ListItem(2, getString(R.string.f3), getString(R.string.f4), GlobalConfig.loggingEnabled));
        adapter = new ListItemAdapter(getHostContext(), items);
        return adapter;
    }

}
