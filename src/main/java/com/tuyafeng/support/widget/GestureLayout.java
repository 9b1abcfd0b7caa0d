/*
 * Adds an on/off switch over DraggableLayout's drag tracking. While it is off, touches are neither
 * intercepted nor consumed, so no drag is tracked or reported.
 */
package com.tuyafeng.support.widget;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The layout of a page that closes when dragged down; the gesture can be switched off, for
 * example while a child scrolls sideways.
 */
public class GestureLayout extends DraggableLayout {

    private boolean enableGesture = true;

    public GestureLayout(Context context) {
        super(context);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enableGesture && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while off also means this view gets no further events of that gesture.
        return enableGesture && super.onTouchEvent(event);
    }

}
