/*
 * Binds each DownloadItem into a row of a selectable list. The row background follows the
 * selection state from the SelectableAdapter base, and the title falls back to the URL when the
 * file name is empty. A short extension is shown as a colored badge and a flag icon follows the
 * item's flag. The status line is chosen from the DownloadManager status code. Badge opacity is
 * read from preferences once, when the adapter is created.
 */
package mark.via.download;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.andriod.weici.senior.spad.R;

import java.util.List;
import java.util.Locale;

import core.common.base.adapter.SelectableAdapter;
import core.common.download.DownloadItem;
import lib.support.common.recycler.RecyclerHolder;
import mark.via.app.AppComponents;
import mark.via.common.util.FormatUtils;

public class DownloadAdapter extends SelectableAdapter<DownloadItem> {
    /**
     * The badge's opacity in percent, passed to badgeFor: 20 in compact mode, otherwise 100.
     */
    private final int badgeOpacity = AppComponents.getPreferences().isCompactMode() ? 20 : 100;

    public DownloadAdapter(List<DownloadItem> downloads) {
        super(R.layout.ad, downloads);
    }

    @Override
    protected void onBindItem(RecyclerHolder holder, DownloadItem download, int position) {
        boolean selected = isSelected(position);
        Context context = holder.itemView.getContext();
        // A selected row gets a translucent grey fill (alpha 64 of 255); otherwise the normal
        // drawable is set again, which is needed because a recycled row may still carry the
        // selected fill.
        ViewCompat.setBackground(
                holder.itemView,
                selected ? new ColorDrawable(Color.argb(64, 128, 128, 128)) : ContextCompat.getDrawable(context, R.drawable.p)
        );
        String rawName = download.getFileName();
        // With an empty file name the URL becomes the title, and the extension badge below is
        // skipped.
        String displayName = rawName.isEmpty() ? download.getUrl() : rawName;
        holder.setText(R.id.ev, displayName);
        if (!rawName.isEmpty()) {
            int lastDot = rawName.lastIndexOf('.');
            // Only extensions of at most six characters get a badge, because the dot must lie
            // within the last seven characters. For "file.pdf" (length 8) the dot at 4 is > 0, so
            // "PDF" is shown; for "a.backup12" (length 10) the dot at 1 is not > 2. The lastDot >=
            // 0 test matters for dotless names shorter than seven characters, where -1 would pass
            // the second test.
            if (lastDot >= 0 && lastDot > rawName.length() - 8) {
                // Locale.ROOT keeps upper-casing independent of the device language, so "apk"
                // always becomes "APK".
                String ext = rawName.substring(lastDot + 1).toUpperCase(Locale.ROOT);
                holder.setText(R.id.eu, ext);
                holder.setBadge(R.id.eu, FormatUtils.badgeFor(ext, badgeOpacity));
            }
        }
        // GONE rather than INVISIBLE, so an unflagged row does not reserve space for the icon.
        holder.getView(R.id.cu).setVisibility(download.isFlagged() ? View.VISIBLE : View.GONE);
        int status = download.getStatus();
        String statusText;
        // Each case sets the status text and returns. Running and paused show downloaded/total,
        // successful shows only the total, and failed shows a fixed string.
        switch (status) {
            case DownloadManager.STATUS_RUNNING:
                statusText = String.format(
                        "%s/%s",
                        FormatUtils.formatSize(download.getDownloadedBytes()),
                        FormatUtils.formatSize(download.getTotalBytes())
                );
                holder.setText(R.id.fc, statusText);
                return;
            case DownloadManager.STATUS_PAUSED:
                statusText = String.format(
                        "%s/%s",
                        FormatUtils.formatSize(download.getDownloadedBytes()),
                        FormatUtils.formatSize(download.getTotalBytes())
                );
                holder.setText(R.id.fc, statusText);
                return;
            case DownloadManager.STATUS_SUCCESSFUL:
                statusText = FormatUtils.formatSize(download.getTotalBytes());
                holder.setText(R.id.fc, statusText);
                return;
            case DownloadManager.STATUS_FAILED:
                statusText = context.getString(R.string.dz);
                holder.setText(R.id.fc, statusText);
                return;
            default:
                // Other statuses
                statusText = context.getString(R.string.e0);
                holder.setText(R.id.fc, statusText);
                return;
        }
    }
}
