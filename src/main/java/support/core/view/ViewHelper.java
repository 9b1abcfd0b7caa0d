package support.core.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewHelper {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

}
