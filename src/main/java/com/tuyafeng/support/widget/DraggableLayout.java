/*
 * Watches each touch gesture from ACTION_DOWN and calls onDrag once per gesture, when the vertical
 * distance from the down point first exceeds dragDistance pixels. track runs from both
 * onInterceptTouchEvent and onTouchEvent and keeps startY and reported between those calls. The
 * gesture is taken from the children only when interceptTouchEvent is set.
 */
package com.tuyafeng.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Reports a vertical drag once it passes the drag distance: true for down, false for up.
 */
public class DraggableLayout extends FrameLayout {

    /**
     * In pixels; the move must be strictly greater than this.
     */
    private int dragDistance = 100;

    private boolean interceptTouchEvent = false;

    private OnDragListener listener;

    private float startY;

    /**
     * Reset on every ACTION_DOWN, so each gesture is reported at most once.
     */
    private boolean reported;

    public DraggableLayout(Context context) {
        super(context);
    }

    public DraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragDistance(int distance) {
        dragDistance = distance;
    }

    /**
     * true takes the drag from the children as soon as it passes the distance.
     */
    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEvent = intercept;
    }

    public void setOnDragListener(OnDragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event) && interceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        // Returning true keeps the rest of the gesture coming here, even when no child handles it.
        return true;
    }

    /**
     * True once this gesture has been reported as a drag.
     */
    private boolean track(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            reported = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !reported
                && Math.abs(event.getY() - startY) > dragDistance) {
            reported = true;
            if (listener != null) {
                listener.onDrag(event.getY() > startY);
            }
        }
        return reported;
    }

    public interface OnDragListener {
        void onDrag(boolean down);
    }

}
