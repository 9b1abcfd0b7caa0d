/*
 * Gesture settings screen that joins three parts into one content view: a switch list for gestures
 * and feedback with a guide link, a tip text, and an inflated layout holding five buttons and a
 * draggable area. Tapping a button or dragging the area opens a single-choice dialog over the
 * R.array.i actions, with the current action preselected. The chosen list position is stored as
 * that slot's action. Long-pressing a button first shows an ActionTip naming its current action,
 * and the tip's action reopens the same dialog. Integer slot types 0 to 6 link view ids, getters
 * and setters, and every handler must keep that mapping identical.
 */
package mark.via.settings;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.dialog.DialogBuilder;
import com.tuyafeng.support.widget.DraggableLayout;
import com.tuyafeng.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import lib.support.common.fragment.TitleBarFragment;
import lib.support.ui.setting.SettingItem;
import lib.support.ui.setting.SettingListBuilder;
import lib.support.ui.tip.ActionTip;
import browser.common.util.ResourceUtils;
import lib.support.ui.util.CommonUtils;
import lib.support.ui.util.DisplayUtils;
import lib.support.ui.util.FragmentNavigator;
import lib.support.ui.util.LayoutUtils;
import mark.via.common.util.TitleBarUtils;
import mark.via.config.AppPreferences;
import mark.via.app.AppComponents;
import mark.via.webview.GestureGuideActivity;

public class GestureSettingsFragment extends TitleBarFragment {
    /**
     * Preferences read when the fragment is constructed; every handler reads and writes through
     * this one instance.
     */
    private final AppPreferences settings = AppComponents.getPreferences();

    /**
     * Each item is identified later by its title string resource, which onItemAction compares
     * against.
     */
    private List<SettingItem> buildItems() {
        List<SettingItem> items = new ArrayList<>();

        items.add(SettingItem.switchItem(requireContext(), R.string.bc, settings.isGestureEnabled()));

        items.add(SettingItem.switchItem(requireContext(), R.string.mh, settings.isGestureFeedbackEnabled()));

        items.add(SettingItem.actionItem(requireContext(), R.string.gc));

        return items;
    }

    /**
     * Switch items pass their new checked state; the guide item only navigates.
     */
    private void onItemAction(SettingItem item, int index) {
        int id = item.getTitleRes();
        if (id == R.string.bc) {
            settings.setGestureEnabled(item.isChecked());
        } else if (id == R.string.mh) {
            settings.setGestureFeedbackEnabled(item.isChecked());
        } else if (id == R.string.gc) {
            FragmentNavigator.open(this, GestureGuideActivity.class);
        }
    }

    /**
     * Uses getView(), so it must run after the content view exists; onViewCreated calls it.
     */
    private void setupViews() {
        View.OnClickListener onItemClick = this::onViewClick;
        View.OnLongClickListener onItemLongClick = this::onViewLongClick;

        ImageView buttonImage0 = getView().findViewById(R.id.e_);
        ImageView buttonImage1 = getView().findViewById(R.id.ea);
        ImageView buttonImage2 = getView().findViewById(R.id.eb);
        ImageView buttonImage3 = getView().findViewById(R.id.ee);
        ImageView buttonImage4 = getView().findViewById(R.id.ec);
        DraggableLayout dragLayout = getView().findViewById(R.id.e7);
        // The drag distance is given in dp and converted to pixels for the current display.
        dragLayout.setDragDistance(DisplayUtils.dpToPx(requireContext(), 84));
        dragLayout.setInterceptTouchEvent(true);
        dragLayout.setOnDragListener(this::onDragChanged);

        View[] views = new View[]{buttonImage0, buttonImage1, buttonImage2, buttonImage3, buttonImage4};
        // Ids not found in the inflated layout yield null and are skipped.
        for (View v : views) {
            if (v != null) {
                v.setClickable(true);
                v.setOnClickListener(onItemClick);
                v.setOnLongClickListener(onItemLongClick);
            }
        }
    }

    /**
     * Maps the tapped view to its slot type and that slot's stored action, which becomes the
     * preselected item. The view with id ee is slot 3 and reads the fifth action, while ec is slot
     * 4 and reads the fourth; onChoiceSelected and showValueDialog use the same pairing. Unknown
     * ids open nothing.
     */
    private void onViewClick(View v) {
        int id = v.getId();
        int type = 0, value = 0;
        if (id == R.id.e_) {
            type = 0;
            value = settings.getFirstButtonAction();
        } else if (id == R.id.ea) {
            type = 1;
            value = settings.getSecondButtonAction();
        } else if (id == R.id.eb) {
            type = 2;
            value = settings.getThirdButtonAction();
        } else if (id == R.id.ee) {
            type = 3;
            value = settings.getFifthButtonAction();
        } else if (id == R.id.ec) {
            type = 4;
            value = settings.getFourthButtonAction();
        } else return;
        showChoiceDialog(type, value);
    }

    /**
     * Returns true even for unknown ids, so the long press is consumed and no click follows it.
     */
    private boolean onViewLongClick(View v) {
        int id = v.getId();
        int type = 0;
        if (id == R.id.e_) {
            type = 0;
        } else if (id == R.id.ea) {
            type = 1;
        } else if (id == R.id.eb) {
            type = 2;
        } else if (id == R.id.ee) {
            type = 3;
        } else if (id == R.id.ec) {
            type = 4;
        } else return true;
        showValueDialog(type);
        return true;
    }

    /**
     * isDown true selects slot 5 (drag down); false selects slot 6 (drag up).
     */
    private void onDragChanged(boolean isDown) {
        int type, value;
        if (isDown) {
            type = 5;
            value = settings.getDragDownAction();
        } else {
            type = 6;
            value = settings.getDragUpAction();
        }
        showChoiceDialog(type, value);
    }

    private void showDialogFor(int type, int value) {
        showChoiceDialog(type, value);
    }

    /**
     * The selected list position is stored as the action value, so the order of R.array.i defines
     * the stored numbers; types outside 0 to 6 are ignored.
     */
    private void onChoiceSelected(int type,
                                       AdapterView<?> parent,
                                       View view,
                                       int position,
                                       long id) {
        switch (type) {
            case 0:
                settings.setFirstButtonAction(position);
                break;
            case 1:
                settings.setSecondButtonAction(position);
                break;
            case 2:
                settings.setThirdButtonAction(position);
                break;
            case 3:
                settings.setFifthButtonAction(position);
                break;
            case 4:
                settings.setFourthButtonAction(position);
                break;
            case 5:
                settings.setDragDownAction(position);
                break;
            case 6:
                settings.setDragUpAction(position);
                break;
        }
    }

    /**
     * Only slots 0 to 4 reach here; any other type would leave value at 0.
     */
    private void showValueDialog(int type) {
        int value = 0;
        switch (type) {
            case 0:
                value = settings.getFirstButtonAction();
                break;
            case 1:
                value = settings.getSecondButtonAction();
                break;
            case 2:
                value = settings.getThirdButtonAction();
                break;
            case 3:
                value = settings.getFifthButtonAction();
                break;
            case 4:
                value = settings.getFourthButtonAction();
                break;
        }
        // value is reassigned in the switch, so the lambda needs this effectively final copy.
        int selected = value;

        // The tip shows the entry of R.array.i at index value; its action opens the choice dialog
        // for the same slot with that value preselected.
        new ActionTip(requireActivity(), CommonUtils.getArrayItem(requireContext(),
                R.array.i, value),
                R.string.y,
                () -> showDialogFor(type, selected))
                .show();
    }

    /**
     * No title or buttons: each pick is written at once through onChoiceSelected.
     */
    private void showChoiceDialog(int type, int value) {
        DialogBuilder.with(requireContext())
                .setSingleChoiceItems(R.array.i,
                        value,
                        (parent, view, position, id) -> onChoiceSelected(type, parent, view, position, id))
                .show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View listView = SettingListBuilder.with(requireContext())
                .items(buildItems())
                .onItemClick(this::onItemAction)
                .build();

        TextView tipView = new TextView(new ContextThemeWrapper(requireContext(), R.style.ad));
        CommonUtils.setPadding(tipView,
                ResourceUtils.getDimensionPixelSize(requireContext(), R.dimen.x),
                DisplayUtils.dpToPx(requireContext(), 10));
        tipView.setText(R.string.ln);
        tipView.setId(56);
        // Inflated against the activity's content view only to get layout parameters; attachToRoot
        // is false so that combine can add the view itself.
        View scrollView = getLayoutInflater().inflate(
                R.layout.d,
                requireActivity().findViewById(android.R.id.content),
                false);

        return LayoutUtils.combine(listView, tipView, scrollView);
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.ju);
    }
}
