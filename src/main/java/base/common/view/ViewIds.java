/*
 * Holds the platform's text1 id and hands out unique view ids through View.generateViewId.
 */
package base.common.view;

import android.view.View;

/**
 * View ids: the text of a plain row, and new ids for views made in code.
 */
public class ViewIds {

    public static final int TEXT = android.R.id.text1;

    public static int generateId() {
        return View.generateViewId();
    }

}
