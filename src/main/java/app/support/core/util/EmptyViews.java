/*
 * Builds a centered TextView with a drawable resource above its text, for an empty list.
 */
package app.support.core.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The note a list shows while it is empty: an icon over a line of text.
 */
public class EmptyViews {

    public static TextView create(Context context, int icon, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        // The icon goes in the top slot; zeros leave the other sides empty.
        view.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        return view;
    }

}
