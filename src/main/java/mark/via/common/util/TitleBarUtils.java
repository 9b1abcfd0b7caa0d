/*
 * Sets a TitleBar's title from either a string resource or plain text.
 */
package mark.via.common.util;

import com.tuyafeng.support.widget.TitleBar;

public class TitleBarUtils {

    public static void setTitle(TitleBar titleBar, int title) {
        // The resource id is resolved through the title bar's own context.
        titleBar.setTitle(titleBar.getContext().getString(title));
    }

    public static void setTitle(TitleBar titleBar, String title) {
        titleBar.setTitle(title);
    }

}
