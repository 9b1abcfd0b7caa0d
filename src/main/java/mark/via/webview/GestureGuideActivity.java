/*
 * Builds a scrolling list of rows in code, one per entry of R.array.gestures, each naming the
 * gesture and the label of its configured action from R.array.i.
 */
package mark.via.webview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andriod.weici.senior.spad.R;

import lib.support.ui.util.CommonUtils;
import mark.via.config.AppPreferences;

/**
 * Shows each gesture with the action the gesture settings give it.
 */
public class GestureGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences prefs = AppPreferences.getInstance(this);
        String[] gestures = getResources().getStringArray(R.array.gestures);
        // Order matters: the i-th action belongs to the i-th gesture name, so gestures must hold
        // no more than these seven entries, in this order.
        int[] actions = {prefs.getFirstButtonAction(), prefs.getSecondButtonAction(), prefs.getThirdButtonAction(),
                prefs.getFourthButtonAction(), prefs.getFifthButtonAction(), prefs.getDragDownAction(),
                prefs.getDragUpAction()};
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.ab);
        list.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < gestures.length; i++) {
            TextView row = new TextView(this);
            row.setPadding(0, padding, 0, padding);
            // The action number picks the label from array i, and gesture_action formats it with
            // the gesture name.
            row.setText(getString(R.string.gesture_action, gestures[i], CommonUtils.getArrayItem(this, R.array.i, actions[i])));
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setTitle(R.string.gc);
        setContentView(scroll);
    }

}
