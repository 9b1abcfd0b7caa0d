package lib.common.ui.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ViewUtils {

    /**
     * Whether color is dark enough that light text reads on it.
     */
    public static boolean isDark(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 128;
    }

    public static void tintImages(int color, ImageView... views) {
        for (ImageView view : views) {
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

}
