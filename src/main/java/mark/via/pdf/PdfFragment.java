/*
 * Shows a PDF named by the "pdfPath" fragment argument inside a PdfViewer under a title bar. The
 * base fragment calls createContentView to build the viewer and setupTitleBar to keep the bar, and
 * onViewCreated then uses both. It sets the title from the last path segment, then loads network
 * URLs through loadUrl and file URIs or plain paths through loadFile.
 */
package mark.via.pdf;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.TitleBar;

import java.io.File;

import lib.support.common.fragment.TitleBarFragment;
import mark.via.common.util.TitleBarUtils;

import mark.via.app.AppComponents;
import mark.via.common.widget.PdfViewer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PdfFragment extends TitleBarFragment {
    private TitleBar titleBar;
    private PdfViewer pdfViewer;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments or a path, the viewer stays empty and the title keeps the generic PDF
        // viewer string.
        String pdfPath = getArguments() == null ? null : getArguments().getString("pdfPath");
        if (pdfPath == null) {
            return;
        }

        String title = pdfPath.substring(pdfPath.lastIndexOf(File.separatorChar) + 1);
        title = Uri.decode(title);
        titleBar.setTitle(title);
        if (pdfPath.startsWith("file://")) {
            // Uri.getPath strips the scheme and decodes escapes, turning the example above into
            // "/sdcard/a b.pdf" for loadFile.
            pdfPath = Uri.parse(pdfPath).getPath();
            if (pdfPath == null)
                return;
        } else if (URLUtil.isNetworkUrl(pdfPath)) {
            pdfViewer.loadUrl(pdfPath);
            return;
        }

        // Any string that is neither a file URI nor a network URL is treated as a local file path.
        pdfViewer.loadFile(pdfPath);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        pdfViewer = new PdfViewer(getContext());
        pdfViewer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (AppComponents.getPreferences().isNightMode()) {
            // Half-transparent black foreground dims the page in night mode.
            pdfViewer.setForeground(new ColorDrawable(0x80000000));
        }
        return pdfViewer;
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        // Kept so onViewCreated can replace the default title with the file name.
        this.titleBar = titleBar;
        TitleBarUtils.setTitle(titleBar, R.string.pdf_viewer);
    }
}
