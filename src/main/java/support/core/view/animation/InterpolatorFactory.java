package support.core.view.animation;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class InterpolatorFactory {

    /**
     * A cubic Bezier curve from (0, 0) to (1, 1) with the two given control points.
     */
    public static Interpolator create(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }

}
