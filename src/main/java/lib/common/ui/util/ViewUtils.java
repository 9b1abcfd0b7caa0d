/*
 * Holds small view helpers: a shared gesture-layout id, pager setup, a dark-color test, a shake
 * animation, the screen width and image tinting. The gesture id is what TitleBarFragment puts on
 * its drag wrapper.
 */
package lib.common.ui.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ViewUtils {

    /**
     * The id of the layout that carries a page's dismiss gesture.
     */
    public static final int ID_GESTURE_VIEW = com.andriod.weici.senior.spad.R.id.gesture_view;

    /**
     * Lets the pager's pages fill it without the glow at its ends.
     */
    public static void setupViewPager(androidx.viewpager2.widget.ViewPager2 pager) {
        // Relies on the pager's first child being its inner scrolling view.
        pager.getChildAt(0).setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
    }

    /**
     * Whether color is dark enough that light text reads on it.
     */
    public static boolean isDark(int color) {
        // Weights red, green and blue into a brightness of 0 to 255; pure blue gives 0.114 × 255 ≈
        // 29, so dark, and mid grey 128 gives exactly 128, so not dark.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 128;
    }

    /**
     * Shakes a view to point the user at it.
     */
    public static void highlight(android.view.View view) {
        // Moves up to 12 pixels to the right and back, three times within 300 ms, by the cycle
        // interpolator.
        android.view.animation.TranslateAnimation shake = new android.view.animation.TranslateAnimation(0, 12, 0, 0);
        shake.setDuration(300);
        shake.setInterpolator(new android.view.animation.CycleInterpolator(3));
        view.startAnimation(shake);
    }

    public static int getScreenWidth(android.content.Context context) {
        // Uses the current display metrics, so the width changes with the orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void tintImages(int color, ImageView... views) {
        for (ImageView view : views) {
            // SRC_IN keeps each image's shape and alpha but paints it all in color.
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

}
