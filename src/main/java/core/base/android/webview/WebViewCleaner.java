/*
 * Static helpers that tear down a WebView and find the system's WebView provider package.
 */
package core.base.android.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Tears down a WebView that is no longer used, and tells which WebView package the system uses.
 */
public class WebViewCleaner {

    public static void clean(WebView view) {
        view.stopLoading();
        // The view is taken out of its parent before destroy, which WebView requires.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Clearing the clients stops callbacks from reaching them while the view shuts down.
        view.setWebViewClient(null);
        view.setWebChromeClient(null);
        view.removeAllViews();
        view.destroy();
    }

    /**
     * The package that provides WebView, or null when there is none.
     */
    public static PackageInfo getWebViewPackage(Context context) {
        // getCurrentWebViewPackage exists only from API 26; older devices always get null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WebView.getCurrentWebViewPackage() : null;
    }

}
