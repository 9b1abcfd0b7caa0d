/*
 * Builds a bar at run time, with a message and an action label, and adds it at the bottom of the
 * activity's content view. The bar goes away either when the label is tapped, which runs action,
 * or after 4000 ms, which runs onTimeout if one was given. Only the first of these has effect,
 * because the timer first checks that the bar still has a parent. Each call to show adds a new
 * bar.
 */
package lib.support.ui.tip;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.andriod.weici.senior.spad.R;

/**
 * A short message at the bottom of the window with one action; it goes away after a few seconds,
 * running onTimeout, or when its action is taken.
 */
public class ActionTip {

    private final Activity activity;

    private final CharSequence text;

    private final CharSequence actionText;

    private final Runnable action;

    private final Runnable onTimeout;

    /**
     * The public form takes the action label as a string resource and has no timeout callback.
     */
    public ActionTip(Activity activity, CharSequence text, int actionText, Runnable action) {
        this(activity, text, activity.getString(actionText), action, null);
    }

    /**
     * Protected, so subclasses can pass the label as text and supply onTimeout; a null onTimeout
     * means nothing extra runs when the time is up.
     */
    protected ActionTip(Activity activity, CharSequence text, CharSequence actionText, Runnable action,
                        Runnable onTimeout) {
        this.activity = activity;
        this.text = text;
        this.actionText = actionText;
        this.action = action;
        this.onTimeout = onTimeout;
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        LinearLayout bar = new LinearLayout(activity);
        bar.setId(R.id.action_tip);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(ContextCompat.getColor(activity, R.color.a3));
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.ab);
        bar.setPadding(padding, 0, padding, 0);
        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(0xFFFFFFFF);
        // Zero width with weight 1 lets the message take whatever width the action label leaves
        // free.
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView button = new TextView(activity);
        button.setText(actionText);
        button.setTextColor(ContextCompat.getColor(activity, R.color.v));
        button.setPadding(padding, padding, 0, padding);
        // The bar is removed before action runs, so the action already finds it gone.
        button.setOnClickListener(v -> {
            content.removeView(bar);
            action.run();
        });
        bar.addView(button);
        // FrameLayout params with BOTTOM gravity pin the bar to the bottom at full width, with its
        // height taken from a dimension resource.
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(R.dimen.az), Gravity.BOTTOM));
        bar.postDelayed(() -> {
            // A null parent means the action already removed the bar, so a timeout after a tap
            // does nothing.
            if (bar.getParent() != null) {
                content.removeView(bar);
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, 4000);
    }

}
