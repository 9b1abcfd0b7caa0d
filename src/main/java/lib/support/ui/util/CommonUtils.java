package lib.support.ui.util;

import android.content.Context;
import android.view.View;

public class CommonUtils {

    /**
     * Item index of a string array resource, or an empty string outside it.
     */
    public static String getArrayItem(Context context, int arrayId, int index) {
        String[] items = context.getResources().getStringArray(arrayId);
        return index >= 0 && index < items.length ? items[index] : "";
    }

    public static void setPadding(View view, int horizontal, int vertical) {
        view.setPadding(horizontal, vertical, horizontal, vertical);
    }

}
