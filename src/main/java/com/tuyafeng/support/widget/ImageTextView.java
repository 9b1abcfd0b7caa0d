/*
 * Applies one tint colour to every compound drawable. setDrawableTint tints the drawables already
 * set, and setCompoundDrawables tints any set later, so the two calls can come in either order.
 */
package com.tuyafeng.support.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view with a tinted icon beside its text.
 */
public class ImageTextView extends TextView {

    /**
     * 0 means no tint: tint then leaves drawables as they are, and setting 0 later does not remove
     * an earlier tint.
     */
    private int drawableTint = 0;

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableTint(int color) {
        drawableTint = color;
        for (Drawable drawable : getCompoundDrawables()) {
            tint(drawable);
        }
    }

    /**
     * Drawables without bounds get their own size; each is tinted with the current tint.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        for (Drawable drawable : new Drawable[] {left, top, right, bottom}) {
            if (drawable != null && drawable.getBounds().isEmpty()) {
                // Without bounds a compound drawable would not be drawn, so it gets its intrinsic
                // size here.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            tint(drawable);
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    private void tint(Drawable drawable) {
        if (drawable != null && drawableTint != 0) {
            // mutate keeps the filter off other drawables that share the same state; SRC_IN paints
            // the icon's visible pixels in the tint colour.
            drawable.mutate().setColorFilter(drawableTint, PorterDuff.Mode.SRC_IN);
        }
    }

}
