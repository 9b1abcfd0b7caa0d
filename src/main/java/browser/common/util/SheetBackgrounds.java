/*
 * Builds a GradientDrawable filled with the theme's background colour, with 16 dp corners on one
 * side only.
 */
package browser.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The background of a sheet: rounded on the side away from the edge it is anchored to.
 */
public class SheetBackgrounds {

    public static Drawable create(Context context, boolean bottom) {
        float radius = 16 * context.getResources().getDisplayMetrics().density;
        // When bottom is true, the top corners are rounded; when it is false, the bottom ones are.
        float top = bottom ? radius : 0;
        float low = bottom ? 0 : radius;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ResourceUtils.getAttrColor(context, android.R.attr.colorBackground));
        // The eight values are x and y radii for top-left, top-right, bottom-right and
        // bottom-left; at density 2 with bottom true, the top corners get 32 px and the bottom
        // ones 0.
        drawable.setCornerRadii(new float[] {top, top, top, top, low, low, low, low});
        return drawable;
    }

}
