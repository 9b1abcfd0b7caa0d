/*
 * Shortcuts for reading resources and theme values from a Context: dimensions, tinted drawables,
 * attribute resource ids and attribute colours.
 */
package browser.common.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ResourceUtils {

    /**
     * Whole pixels, rounded, and at least 1 for a size that is not zero; getDimension below keeps
     * the fraction.
     */
    public static int getDimensionPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * A copy of the drawable tinted with color, so other users of it keep their colour.
     */
    public static Drawable getTintedDrawable(Context context, int id, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, id).mutate();
        // SRC_IN keeps the drawable's alpha and replaces its colours with color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static float getDimension(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * The resource that a theme attribute points to.
     */
    public static int resolveAttribute(Context context, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        // true follows references to the final value; an attribute the theme lacks leaves
        // resourceId at 0.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[] {attr});
        try {
            // 0, fully transparent, when the theme lacks the attribute.
            return array.getColor(0, 0);
        } finally {
            // Returns the array to the system; it must not be used afterwards.
            array.recycle();
        }
    }

}
