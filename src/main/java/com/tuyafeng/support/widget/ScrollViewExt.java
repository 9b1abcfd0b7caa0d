/*
 * Forwards each change of scroll position to one optional listener, after ScrollView has handled
 * it.
 */
package com.tuyafeng.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener where it scrolled to.
 */
public class ScrollViewExt extends ScrollView {

    private ScrollViewListener listener;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The super call comes first, so the ScrollView finishes its own handling before the
        // listener gets the new x, y and the old oldX, oldY.
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollViewExt view, int x, int y, int oldX, int oldY);
    }

}
