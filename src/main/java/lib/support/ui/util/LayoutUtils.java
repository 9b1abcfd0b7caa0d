/*
 * Stacks views top to bottom, in argument order and at full width, inside one ScrollView.
 */
package lib.support.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class LayoutUtils {

    /**
     * The views one under another, scrolling together.
     */
    public static View combine(View... views) {
        // At least one view is needed: the first view's context builds the layout, and an empty
        // call fails here.
        LinearLayout layout = new LinearLayout(views[0].getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (View view : views) {
            layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A ScrollView holds a single child, so the views are first placed in the vertical layout.
        ScrollView scroll = new ScrollView(layout.getContext());
        scroll.addView(layout);
        return scroll;
    }

}
