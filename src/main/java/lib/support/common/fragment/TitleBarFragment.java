/*
 * Builds a page's view: an opaque vertical column with an optional title bar above the subclass's
 * content. Subclasses supply the content and may change the bar, turn the bar off or make the page
 * draggable. Back, from the bar or from a downward drag, pops the parent fragment manager's back
 * stack.
 */
package lib.support.common.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.GestureLayout;
import com.tuyafeng.support.widget.TitleBar;

import browser.common.util.ResourceUtils;
import lib.common.ui.util.ViewUtils;

/**
 * A screen with a title bar above its content. The bar's navigation button goes back; a draggable
 * screen also goes back when dragged down.
 */
public abstract class TitleBarFragment extends Fragment {

    /**
     * Receives the column as container; what it returns gets all the height left below the bar.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected void setupTitleBar(TitleBar titleBar) {
        // The navigation button pops this page off the parent manager's back stack.
        titleBar.setNavigation(R.drawable.b1, R.string.hr, v -> getParentFragmentManager().popBackStack());
    }

    /**
     * Returning true wraps the page in a GestureLayout that closes it on a downward drag.
     */
    protected boolean isDraggable() {
        return false;
    }

    protected boolean hasTitleBar() {
        return true;
    }

    protected Context getHostContext() {
        return requireContext();
    }

    protected Context getThemeContext() {
        return requireActivity();
    }

    /**
     * Valid only while the page's view exists, between onCreateView and onDestroyView.
     */
    protected LifecycleOwner getScopeProvider() {
        return getViewLifecycleOwner();
    }

    /**
     * A missing handler is swallowed, so the page stays open and nothing is shown.
     */
    protected void startActivitySafe(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing on the device handles it.
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getHostContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // A clickable root takes the touches, so none reach a page underneath.
        root.setClickable(true);
        // The theme's background color makes the page opaque over what lies beneath.
        root.setBackgroundColor(ResourceUtils.getAttrColor(getHostContext(), android.R.attr.colorBackground));
        if (hasTitleBar()) {
            TitleBar titleBar = new TitleBar(getHostContext());
            setupTitleBar(titleBar);
            root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Height 0 with weight 1 gives the content all the space the title bar leaves.
        root.addView(createContentView(inflater, root), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (!isDraggable()) {
            return root;
        }
        GestureLayout draggable = new GestureLayout(getHostContext());
        // Others find the wrapper through ViewUtils.ID_GESTURE_VIEW.
        draggable.setId(ViewUtils.ID_GESTURE_VIEW);
        draggable.setInterceptTouchEvent(true);
        // A drag must cover twice the az dimension before it counts.
        draggable.setDragDistance(getResources().getDimensionPixelSize(R.dimen.az) * 2);
        draggable.setOnDragListener(down -> {
            // Only a downward drag closes the page.
            if (down) {
                getParentFragmentManager().popBackStack();
            }
        });
        draggable.addView(root);
        return draggable;
    }

}
