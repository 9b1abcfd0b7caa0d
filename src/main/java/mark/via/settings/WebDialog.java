/*
 * Shows one web page in a dialog with an OK button pinned to its bottom edge. newInstance stores
 * the URL and title in the arguments. onCreateView builds the WebView, the button and their
 * container in code, onViewCreated loads the URL, and onResume sizes and centres the window. The
 * WebView is kept in a field so the pause, resume and destroy callbacks can forward to it;
 * onDestroyView destroys it and clears the field.
 */
package mark.via.settings;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.andriod.weici.senior.spad.R;

import browser.common.util.ResourceUtils;
import browser.common.view.ViewBuilder;
import lib.common.ui.util.ViewUtils;
import lib.support.ui.util.DisplayUtils;

import mark.via.common.BaseDialog;

public class WebDialog extends BaseDialog {

    private WebView webView;

    /**
     * The WebView and its container both get a 156 dp minimum height, so the dialog keeps some
     * size while the page is still empty.
     */
    private void applyWebHeight(WebView view) {
        view.setMinimumHeight(DisplayUtils.dpToPx(requireContext(), 156));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void styleCloseButton(TextView view) {
        view.setText(android.R.string.ok);
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.v));
        view.setGravity(Gravity.CENTER);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(requireContext(), R.dimen.a5));
        view.setOnClickListener(this::onCloseClick);
    }

    private void applyLayoutHeight(RelativeLayout layout) {
        layout.setMinimumHeight(DisplayUtils.dpToPx(requireContext(), 156));
    }

    /**
     * The URL travels in the arguments, so onViewCreated reads it back from there after the
     * fragment is recreated.
     */
    public static Bundle createArguments(String url, String title) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("url", url);
        return arguments;
    }

    public static WebDialog newInstance(String url, String title) {
        Bundle arguments = createArguments(url, title);
        WebDialog webDialog = new WebDialog();
        webDialog.setArguments(arguments);
        return webDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bottom margin of 48 matches the close button's height of 48, given with the same
        // trailing argument, so the pinned button does not cover the page.
        webView = new ViewBuilder<>(new WebView(requireContext()))
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .margins(0, 14, 0, 48, 1)
                .apply(this::applyWebHeight)
                .build();
        final TextView closeButton = new ViewBuilder<>(new TextView(requireContext()))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(48, 1)
                .background(ContextCompat.getDrawable(requireContext(), R.drawable.p))
                .apply(this::styleCloseButton)
                .build();
        final RelativeLayout layout = new ViewBuilder<>(new RelativeLayout(requireContext()))
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .apply(this::applyLayoutHeight)
                .build();
        layout.addView(webView);
        layout.addView(closeButton);
        // The params are copied into RelativeLayout params so the ALIGN_PARENT_BOTTOM rule can be
        // added, which pins the button below the page.
        final RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeButton.getLayoutParams());
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        closeButton.setLayoutParams(closeParams);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing or empty URL skips all WebView setup, so nothing is loaded.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url == null || url.isEmpty()) {
            getParentFragmentManager().popBackStack();
            return;
        }

        webView.setWebChromeClient(new WebChromeClient());
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.setScrollBarSize(ResourceUtils.getDimensionPixelSize(requireContext(), R.dimen.a2));
        }
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl(url);
    }

    @Override
    public void onPause() {
        // The WebView pauses before the fragment and, in onResume, resumes after it.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        // Taps outside the dialog do not close it, but the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Width is 95% of the screen, capped at 400 dp. A 1080 px screen at density 3 gives
        // min(1026, 1200) = 1026 px; a 2000 px screen at density 2 gives min(1900, 800) = 800 px.
        params.width = Math.min((int) (ViewUtils.getScreenWidth(requireContext()) * 0.95), DisplayUtils.dpToPx(requireContext(), 400));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        // Destroying and clearing the WebView here ties it to the view's lifetime; onPause and
        // onResume run only while the view exists, so they see it non-null.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

}
