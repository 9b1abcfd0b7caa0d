/*
 * Operations a browser tab exposes: navigation, lifecycle, memory trimming and state saving.
 * TabController implements it by spreading history over a list of pages, each with its own web
 * view, and getCurrentView returns the one shown.
 */
package browser.tabs;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.view.View;

import app.tabs.TabWebView;

public interface Tab {

    void loadUrl(String url);

    void resume();

    String getUrl();

    Bundle saveState();

    View getView();

    void pause();

    void findText(String text);

    boolean isLoading();

    void reload();

    int getId();

    void destroy();

    boolean isResumed();

    SslCertificate getCertificate();

    void resumeTimers();

    void stopLoading();

    void goBack();

    void onTrimMemory(int level);

    void pauseTimers();

    void goForward();

    boolean canGoForward();

    void requestFocus();

    void reattachView();

    Bitmap getFavicon();

    String getTitle();

    boolean canGoBack();

    void activate();

    void deactivate();

    TabWebView getCurrentView();

}
