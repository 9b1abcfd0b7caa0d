/*
 * Shows a confirmation dialog for a pending download, where the user can edit the file name, see
 * the size, open the link externally or confirm. onCreate rebuilds the entry from fragment
 * arguments, and onViewCreated completes it: type and name for data: URLs, a guessed name
 * otherwise. When the size is unknown, a background HEAD request fills it in for network URLs, or
 * the data: URL is measured. Background results are applied on the UI thread, and each change is
 * written back with saveArguments so a re-created dialog starts from the learned values.
 * Confirming hands the final entry to the registered Callback.
 */
package mark.via.download;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.andriod.weici.senior.spad.R;

import java.net.HttpURLConnection;
import java.net.URL;

import app.adblock.log.Logger;
import core.common.base.util.MimeUtils;
import kit.base.download.FileNames;
import kit.base.ui.util.ExternalOpener;
import mark.via.common.BaseDialog;
import mark.via.common.util.FormatUtils;
import mark.via.common.util.ThreadUtils;

public class DownloadDialog extends BaseDialog {
    /**
     * Set through setCallback; while null, confirming only closes the dialog.
     */
    private Callback callback;
    /**
     * Built in onCreate from the arguments; it stays null when there were none, and onViewCreated
     * then dismisses.
     */
    private FileEntry fileEntry;
    private EditText nameInput;
    private TextView sizeText;
    private TextView openButton;

    private void onNameFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // Select the name without a short extension
            String name = this.nameInput.getText().toString();
            int dotIndex = name.lastIndexOf(".");
            // Leaves a short extension out of the selection so typing replaces only the base name.
            // For "photo.jpeg" (length 10, dot at 5, 10 - 5 = 5) only "photo" is selected. A name
            // with no dot, or with six or more characters after the dot, is selected whole.
            if (dotIndex == -1 || name.length() - dotIndex >= 7) {
                this.nameInput.selectAll();
            } else {
                this.nameInput.setSelection(0, dotIndex);
            }
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onOpenClick(View view) {
        ExternalOpener.open(requireContext(), this.fileEntry.getUrl(), R.string.lg);
        dismiss();
    }

    private void onConfirmClick(View view) {
        if (this.callback != null) {
            // The trimmed name replaces the entry's name, and its extension re-derives the MIME
            // type, with the current type passed along to MimeUtils. Renaming "song.mp3" to
            // "song.txt" therefore changes the type.
            String name = this.nameInput.getText().toString().trim();
            this.fileEntry.setName(name);
            int dotIndex = name.lastIndexOf('.');
            if (dotIndex >= 0) {
                this.fileEntry.setMimeType(MimeUtils.getMimeTypeFromExtension(name.substring(dotIndex + 1), this.fileEntry.getMimeType()));
            }
            this.callback.onConfirm(this.fileEntry);
        }
        // Closes in every case, even with no callback registered.
        dismiss();
    }

    private void onDataSizeLoaded() {
        // Above 1019904 bytes the Open button is hidden; otherwise it keeps the visibility set in
        // onViewCreated.
        if (this.fileEntry.getSize() > 1019904) {
            this.openButton.setVisibility(View.GONE);
        }
        updateSizeText();
        // Persists the measured size so it is not measured again after re-creation.
        saveArguments();
    }

    private void loadDataSize() {
        // Runs on a background thread; the length measured from the data: URL becomes the entry's
        // size before the UI update is posted.
        long dataUriLength = DownloadHelper.dataUriLength(this.fileEntry.getUrl());
        this.fileEntry.setSize(dataUriLength);
        ThreadUtils.runOnUi(this, this::onDataSizeLoaded);
    }

    private void onHeadersLoaded() {
        // Stores the header results first, then puts the learned name in the field, replacing
        // anything the user typed. Open stays visible up to 64198568 bytes, which includes an
        // unknown size of -1.
        saveArguments();
        this.nameInput.setText(this.fileEntry.getName());
        updateSizeText();
        this.openButton.setVisibility(this.fileEntry.getSize() > 64198568 ? View.GONE : View.VISIBLE);
    }

    // Sends a HEAD request to learn the size, type and file name
    private void loadHeaders() {
        HttpURLConnection connection = null;
        try {
            final String url = this.fileEntry.getUrl();
            // Runs on a background thread and sends the page's cookies, with the URL itself as
            // Referer.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
            connection.setRequestProperty("Referer", url);
            connection.setRequestMethod("HEAD");
            connection.connect();
            // Only a 200 response updates the entry and posts the UI update. Other codes and any
            // exception leave the dialog as it was, and finally closes the connection either way.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The long form is used from Android N onward and the int form before that; both
                // give -1 for an unknown length, which later hides the size line.
                long length = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? connection.getContentLengthLong() : connection.getContentLength();
                fileEntry.setSize(length);
                String contentType = connection.getContentType();
                // Cuts parameters after ';', so "text/html; charset=utf-8" becomes "text/html". A
                // missing header keeps the current type.
                int semicolonIndex = contentType == null ? -1 : contentType.indexOf(';');
                if (semicolonIndex > 0) {
                    contentType = contentType.substring(0, semicolonIndex);
                }
                if (contentType != null) {
                    fileEntry.setMimeType(contentType);
                }
                // The name is guessed from the URL, the Content-Disposition header and the trimmed
                // type. A ".apk" name forces the Android package type.
                String name = FileNames.guess(
                        url,
                        connection.getHeaderField("Content-Disposition"),
                        contentType
                );
                if (name.endsWith(".apk")) {
                    fileEntry.setMimeType("application/vnd.android.package-archive");
                }
                fileEntry.setName(name);
                ThreadUtils.runOnUi(this, this::onHeadersLoaded);
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Each part of the entry is stored under its own key; onCreate reads these keys back.
     */
    public static DownloadDialog newInstance(FileEntry fileEntry) {
        Bundle bundle = new Bundle();
        bundle.putString("url", fileEntry.getUrl());
        bundle.putString("fileName", fileEntry.getName());
        bundle.putString("userAgent", fileEntry.getUserAgent());
        bundle.putString("contentDisposition", fileEntry.getContentDisposition());
        bundle.putString("mimeType", fileEntry.getMimeType());
        bundle.putLong("contentLength", fileEntry.getSize());
        DownloadDialog downloadDialog = new DownloadDialog();
        downloadDialog.setArguments(bundle);
        return downloadDialog;
    }

    private void loadHeadersAsync() {
        // Network I/O is not allowed on Android's main thread, so loadHeaders runs in the
        // background.
        ThreadUtils.runInBackground(this::loadHeaders);
    }

    private void loadDataSizeAsync() {
        ThreadUtils.runInBackground(this::loadDataSize);
    }

    /**
     * This stores the current entry under the same keys onCreate reads, so a re-created dialog keeps
     * the learned name, type and size. A null entry stores null.
     */
    private void saveArguments() {
        Bundle bundle = null;
        if (this.fileEntry != null) {
            bundle = new Bundle();
            bundle.putString("url", fileEntry.getUrl());
            bundle.putString("fileName", fileEntry.getName());
            bundle.putString("contentDisposition", fileEntry.getContentDisposition());
            bundle.putString("mimeType", fileEntry.getMimeType());
            bundle.putString("userAgent", fileEntry.getUserAgent());
            bundle.putLong("contentLength", fileEntry.getSize());
        }
        setArguments(bundle);
    }

    private void updateSizeText() {
        int visibility = View.VISIBLE;
        long size = this.fileEntry.getSize();
        // A size of zero or below, whether unset or -1 from the HEAD request, hides the size line.
        if (size > 0) {
            this.sizeText.setText(
                    getString(R.string.eq, FormatUtils.formatSize(size))
            );
        } else {
            visibility = View.GONE;
        }
        this.sizeText.setVisibility(visibility);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Touches outside the dialog do not dismiss it, so the user has to use one of its
            // buttons; this is set on every resume.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Without a URL there is nothing to download, so the dialog closes before any view is
        // wired.
        if (this.fileEntry == null || this.fileEntry.getUrl() == null) {
            dismiss();
            return;
        }
        String name = this.fileEntry.getName();
        // For data: URLs the type is read from the URL itself when none was given, and a missing
        // or empty name is built from that type. The arguments are then saved so this is not
        // repeated.
        if (this.fileEntry.getUrl().startsWith("data:")) {
            if (this.fileEntry.getMimeType() == null || this.fileEntry.getMimeType().isEmpty()) {
                this.fileEntry.setMimeType(DownloadHelper.dataUriMimeType(this.fileEntry.getUrl()));
            }
            if (name == null || name.isEmpty()) {
                name = DownloadHelper.buildFileName(this.fileEntry.getMimeType(), null);
                this.fileEntry.setName(name);
            }
            saveArguments();
        }
        // Only a null name is guessed here, so an empty name from the arguments is kept for URLs
        // that are not data: URLs.
        if (name == null) {
            name = FileNames.guess(this.fileEntry.getUrl(), this.fileEntry.getContentDisposition(), this.fileEntry.getMimeType());
            this.fileEntry.setName(name);
            if (name.endsWith(".apk")) {
                this.fileEntry.setMimeType("application/vnd.android.package-archive");
            }
            saveArguments();
        }
        this.nameInput = view.findViewById(R.id.b0);
        this.sizeText = view.findViewById(R.id.ew);
        this.nameInput.setText(name);
        this.nameInput.setSelectAllOnFocus(true);
        this.nameInput.setOnFocusChangeListener(this::onNameFocusChanged);
        view.findViewById(R.id.ek).setOnClickListener(this::onCancelClick);
        this.openButton = view.findViewById(R.id.em);
        this.openButton.setOnClickListener(this::onOpenClick);
        updateSizeText();
        view.findViewById(R.id.ep).setOnClickListener(this::onConfirmClick);
        // A size of 0 or below means unknown. Network URLs are probed with a HEAD request and
        // data: URLs are measured, while other schemes keep the size line hidden.
        if (this.fileEntry.getSize() <= 0) {
            String url = this.fileEntry.getUrl();
            if (URLUtil.isNetworkUrl(url)) {
                loadHeadersAsync();
            } else if (URLUtil.isDataUrl(url)) {
                loadDataSizeAsync();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            // Reads the keys written by newInstance and saveArguments. A missing contentLength
            // reads back as 0, which counts as unknown.
            this.fileEntry = new FileEntry(
                    args.getString("contentDisposition"),
                    args.getString("fileName"),
                    args.getString("userAgent"),
                    args.getString("url"),
                    args.getString("mimeType"),
                    args.getLong("contentLength")
            );
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(
                R.layout.j,
                viewGroup,
                false
        );
    }

    public interface Callback {
        void onConfirm(FileEntry fileEntry);
    }
}
