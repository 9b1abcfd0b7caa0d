/*
 * Shows a sheet describing one web address: its title, its decoded URL with the host coloured and,
 * for secure pages, the scheme too, plus buttons for a toggle, the certificate and sharing. The
 * caller supplies "url", "title" and a "flag" bit set through the fragment arguments, and receives
 * button presses through the Listener given to setListener. onViewCreated does all the binding
 * once. After that, clicks on the URL resize it through setExpanded, and long presses copy the raw
 * URL or the title to the clipboard.
 */
package mark.via.sheet;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.andriod.weici.senior.spad.R;

import lib.support.common.util.ClipboardUtils;

public class UrlInfoDialog extends BaseSheet {
    private TextView urlText;
    /**
     * Receives the three button presses; it is null until setListener is called and is cleared
     * again in onDestroyView, so every handler checks it first.
     */
    private Listener listener;

    // Expanded: longer URLs get more lines and a smaller text size.
    private void setExpanded(boolean expanded) {
        if (expanded) {
            // Worked numbers: 100 characters gives 0 steps, so 3 lines at 14sp; 150 gives 1 step,
            // so ceil(4.5)=5 lines at 13sp; 360 or more caps at 3 steps, so ceil(7.5)=8 lines at
            // 11sp.
            int steps = Math.min(3, urlText.getText().length() / 120);
            urlText.setMaxLines((int) Math.ceil(3 + steps * 1.5));
            urlText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 - steps);
        } else {
            urlText.setMaxLines(2);
            urlText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * Acts as a flip: a view showing 2 lines or fewer is expanded, and anything taller collapses
     * back to 2. Below API 16 getMaxLines is unavailable, so the click does nothing there.
     */
    private void toggleExpanded(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setExpanded(((TextView) v).getMaxLines() <= 2);
        }
    }

    private void onToggleClick(View v) {
        if (null != listener) {
            listener.onToggle();
        }
    }

    private void onCertificateClick(View v) {
        if (null != listener) {
            listener.onCertificate();
        }
    }

    private void onShareClick(View v) {
        if (null != listener) {
            listener.onShare();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.an, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        TextView title = v.findViewById(R.id.fg);
        urlText = v.findViewById(R.id.fj);
        TextView cert = v.findViewById(R.id.fl);
        TextView toggle = v.findViewById(R.id.fb);
        ImageView share = v.findViewById(R.id.cg);

        // With no arguments, url is null, so the early return below fires.
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();

        String url = bundle.getString("url");
        String titleText = bundle.getString("title");
        int flags = bundle.getInt("flag");

        // Bit 1 marks a secure page: it shows the certificate button and allows the coloured
        // scheme. Bit 2 picks the toggle's label.
        boolean ssl = (flags & 1) != 0;
        boolean info = (flags & 2) != 0;

        // A missing or non-network URL stops here, which leaves every view as inflated with no
        // listener attached.
        if (null == url || url.isEmpty() || !URLUtil.isNetworkUrl(url)) {
            return;
        }

        final Context context = requireContext();
        SpannableString linkText = new SpannableString(Uri.decode(url));
        // Colour the scheme of secure pages and the host part of the URL.
        if (ssl && url.startsWith("https://")) {
            linkText.setSpan(new ForegroundColorSpan(Color.parseColor("#238e45")), 0, 5,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        int hostStart = url.indexOf("://") + 3;
        int hostEnd = url.indexOf('/', hostStart);
        if (hostStart < hostEnd) {
            linkText.setSpan(new ForegroundColorSpan(title.getTextColors().getDefaultColor()), hostStart, hostEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        urlText.setText(linkText);
        urlText.setOnClickListener(this::toggleExpanded);
        // Copies the URL as given, not the decoded text on screen.
        urlText.setOnLongClickListener(view -> {
            ClipboardUtils.copy(context, url, R.string.lg);
            return true;
        });

        // Returns true even when there is no title, so the long press is consumed without copying
        // anything.
        title.setOnLongClickListener(view -> {
            if (null != titleText && !titleText.isEmpty()) {
                ClipboardUtils.copy(context, titleText, R.string.lf);
            }
            return true;
        });
        title.setText(null == titleText || titleText.isEmpty() ? context.getString(R.string.lx) : titleText);

        toggle.setText(info ? R.string.k4 : R.string.k3);
        toggle.setOnClickListener(this::onToggleClick);

        cert.setVisibility(ssl ? View.VISIBLE : View.GONE);
        cert.setOnClickListener(this::onCertificateClick);

        // URLs over 512 characters hide the share button.
        share.setVisibility(url.length() > 512 ? View.GONE : View.VISIBLE);
        share.setOnClickListener(this::onShareClick);
    }

    public void setListener(Listener l) {
        listener = l;
    }

    @Override
    public void onDestroyView() {
        // Presses arriving after the view is gone reach nobody, so a caller that reuses the sheet
        // must call setListener again.
        if (null != listener) {
            listener = null;
        }
        super.onDestroyView();
    }

    public interface Listener {
        void onToggle();
        void onCertificate();
        void onShare();
    }
}
