package core.base.android.webview;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Tears down a WebView that is no longer used.
 */
public class WebViewCleaner {

    public static void clean(WebView view) {
        view.stopLoading();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setWebViewClient(null);
        view.setWebChromeClient(null);
        view.removeAllViews();
        view.destroy();
    }

}
