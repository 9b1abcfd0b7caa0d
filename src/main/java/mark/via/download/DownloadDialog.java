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
    private Callback callback;
    private FileEntry fileEntry;
    private EditText nameInput;
    private TextView sizeText;
    private TextView openButton;

    private void onNameFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // Select the name without a short extension
            String obj = this.nameInput.getText().toString();
            int lastIndexOf = obj.lastIndexOf(".");
            // A dot followed by six or more characters counts as part of the name. For
            // "report.pdf", 10 - 6 = 4, so only "report" (0 to 6) is selected.
            if (lastIndexOf == -1 || obj.length() - lastIndexOf >= 7) {
                this.nameInput.selectAll();
            } else {
                this.nameInput.setSelection(0, lastIndexOf);
            }
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onOpenClick(View view) {
        ExternalOpener.open(requireContext(), this.fileEntry.getMimeType(), R.string.lg);
        dismiss();
    }

    /**
     * Without a callback the typed name is discarded, but the dialog still closes.
     */
    private void onConfirmClick(View view) {
        if (this.callback != null) {
            String trim = this.nameInput.getText().toString().trim();
            this.fileEntry.setName(trim);
            // The type is worked out again from the typed extension, with the current type passed
            // along. A name with no dot keeps the current type.
            int lastIndexOf = trim.lastIndexOf('.');
            if (lastIndexOf >= 0) {
                this.fileEntry.setPath(MimeUtils.getMimeTypeFromExtension(trim.substring(lastIndexOf + 1), this.fileEntry.getPath()));
            }
            this.callback.onConfirm(this.fileEntry);
        }
        dismiss();
    }

    private void onDataSizeLoaded() {
        // Above this size the open button is hidden. At or below it the button keeps its current
        // visibility.
        if (this.fileEntry.getSize() > 1019904) {
            this.openButton.setVisibility(View.GONE);
        }
        updateSizeText();
        saveArguments();
    }

    /**
     * Runs on a background thread. The entry is changed here, but views are touched only in the
     * posted runnable.
     */
    private void loadDataSize() {
        long dataUriLength = DownloadHelper.dataUriLength(this.fileEntry.getMimeType());
        this.fileEntry.setSize(dataUriLength);
        ThreadUtils.runOnUi(this, new Runnable() {
            @Override
            public final void run() {
                DownloadDialog.this.onDataSizeLoaded();
            }
        });
    }

    private void onHeadersLoaded() {
        saveArguments();
        // This overwrites anything typed into the name field before the response arrived.
        this.nameInput.setText(this.fileEntry.getName());
        updateSizeText();
        // Unlike onDataSizeLoaded, this sets visibility both ways. An unknown size of -1 leaves
        // the button shown.
        this.openButton.setVisibility(this.fileEntry.getSize() > 64198568 ? 8 : 0);
    }

    // Sends a HEAD request to learn the size, type and file name
    private void loadHeaders() {
        HttpURLConnection httpURLConnection = null;
        try {
            // getMimeType() holds the address here, as newInstance stores it under "url".
            final String mimeType = this.fileEntry.getMimeType();
            httpURLConnection = (HttpURLConnection) new URL(mimeType).openConnection();
            // The cookies and referer are those of the download address itself.
            httpURLConnection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(mimeType));
            httpURLConnection.setRequestProperty("Referer", mimeType);
            httpURLConnection.setRequestMethod("HEAD");
            httpURLConnection.connect();
            // Any other response code leaves the entry and the views as they were.
            if (httpURLConnection.getResponseCode() == 200) {
                // getContentLength returns -1 for lengths above Integer.MAX_VALUE as well as for
                // unknown ones. A -1 size hides the size text.
                long j = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? httpURLConnection.getContentLengthLong() : httpURLConnection.getContentLength();
                fileEntry.setSize(j);
                String contentType = httpURLConnection.getContentType();
                // "text/html; charset=utf-8" becomes "text/html". Index 0 is excluded, so a value
                // starting with ';' is kept whole.
                int indexOf = contentType == null ? -1 : contentType.indexOf(';');
                if (indexOf > 0) {
                    contentType = contentType.substring(0, indexOf);
                }
                if (contentType != null) {
                    fileEntry.setPath(contentType);
                }
                String str = FileNames.guess(
                        mimeType,
                        httpURLConnection.getHeaderField("Content-Disposition"),
                        contentType
                );
                // A name ending in .apk forces the package type, whatever type the server sent.
                if (str.endsWith(".apk")) {
                    fileEntry.setPath("application/vnd.android.package-archive");
                }
                fileEntry.setName(str);
                ThreadUtils.runOnUi(this, new Runnable() {
                    @Override
                    public final void run() {
                        DownloadDialog.this.onHeadersLoaded();
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            // The connection is closed on every path, including failures and non-200 replies.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * getPath() is stored as "mimeType", getUri() as "userAgent" and getTitle() as
     * "contentDisposition". onCreate reads these keys back.
     */
    public static DownloadDialog newInstance(FileEntry fileEntry) {
        Bundle bundle = new Bundle();
        bundle.putString("url", fileEntry.getMimeType());
        bundle.putString("fileName", fileEntry.getName());
        bundle.putString("userAgent", fileEntry.getUri());
        bundle.putString("contentDisposition", fileEntry.getTitle());
        bundle.putString("mimeType", fileEntry.getPath());
        bundle.putLong("contentLength", fileEntry.getSize());
        DownloadDialog downloadDialog = new DownloadDialog();
        downloadDialog.setArguments(bundle);
        return downloadDialog;
    }

    private void loadHeadersAsync() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public final void run() {
                DownloadDialog.this.loadHeaders();
            }
        });
    }

    private void loadDataSizeAsync() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public final void run() {
                DownloadDialog.this.loadDataSize();
            }
        });
    }

    /**
     * This stores the current entry under the same keys onCreate reads, so a re-created dialog keeps the
     * learned name, type and size. A null entry stores null.
     */
    private void saveArguments() {
        Bundle bundle = null;
        if (this.fileEntry != null) {
            bundle = new Bundle();
            bundle.putString("url", fileEntry.getMimeType());
            bundle.putString("fileName", fileEntry.getName());
            bundle.putString("contentDisposition", fileEntry.getTitle());
            bundle.putString("mimeType", fileEntry.getPath());
            bundle.putString("userAgent", fileEntry.getUri());
            bundle.putLong("contentLength", fileEntry.getSize());
        }
        setArguments(bundle);
    }

    /**
     * A size of zero or less, meaning unknown, hides the size text instead of showing "0".
     */
    private void updateSizeText() {
        int i = 0;
        long size = this.fileEntry.getSize();
        if (size > 0) {
            this.sizeText.setText(
                    getString(R.string.eq, new Object[]{FormatUtils.formatSize(size)})
            );
        } else {
            i = 8;
        }
        this.sizeText.setVisibility(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Touches outside the dialog do not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // With no entry or address there is nothing to download, so the dialog closes before any
        // view is looked up.
        if (this.fileEntry == null || this.fileEntry.getMimeType() == null) {
            dismiss();
            return;
        }
        String name = this.fileEntry.getName();
        // For data: URIs the type and name come from the URI itself. No request is made for them.
        if (this.fileEntry.getMimeType().startsWith("data:")) {
            if (this.fileEntry.getPath() == null || this.fileEntry.getPath().isEmpty()) {
                this.fileEntry.setPath(DownloadHelper.dataUriMimeType(this.fileEntry.getMimeType()));
            }
            if (name == null || name.isEmpty()) {
                name = DownloadHelper.buildFileName(this.fileEntry.getPath(), null);
                this.fileEntry.setName(name);
            }
            saveArguments();
        }
        // An empty name is kept here. Only a null name is guessed.
        if (name == null) {
            name = FileNames.guess(this.fileEntry.getMimeType(), this.fileEntry.getTitle(), this.fileEntry.getPath());
            this.fileEntry.setName(name);
            if (name.endsWith(".apk")) {
                this.fileEntry.setPath("application/vnd.android.package-archive");
            }
            saveArguments();
        }
        this.nameInput = view.findViewById(R.id.b0);
        this.sizeText = view.findViewById(R.id.ew);
        this.nameInput.setText(name);
        this.nameInput.setSelectAllOnFocus(true);
        this.nameInput.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public final void onFocusChange(View view, boolean hasFocus) {
                        DownloadDialog.this.onNameFocusChanged(view, hasFocus);
                    }
                }
        );
        view.findViewById(R.id.ek).setOnClickListener(
                new View.OnClickListener() {
                    public final void onClick(View view) {
                        DownloadDialog.this.onCancelClick(view);
                    }
                }
        );
        this.openButton = view.findViewById(R.id.em);
        this.openButton.setOnClickListener(
                new View.OnClickListener() {
                    public final void onClick(View view) {
                        DownloadDialog.this.onOpenClick(view);
                    }
                }
        );
        updateSizeText();
        view.findViewById(R.id.ep).setOnClickListener(
                new View.OnClickListener() {
                    public final void onClick(View view) {
                        DownloadDialog.this.onConfirmClick(view);
                    }
                }
        );
        // Size is fetched only when unknown. Addresses that are neither network nor data URLs keep
        // the size text hidden.
        if (this.fileEntry.getSize() <= 0) {
            String mimeType = this.fileEntry.getMimeType();
            if (URLUtil.isNetworkUrl(mimeType)) {
                loadHeadersAsync();
            } else if (URLUtil.isDataUrl(mimeType)) {
                loadDataSizeAsync();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle bundle2 = getArguments();
        if (bundle2 != null && !bundle2.isEmpty()) {
            this.fileEntry = new FileEntry(
                    bundle2.getString("contentDisposition"),
                    bundle2.getString("fileName"),
                    bundle2.getString("userAgent"),
                    bundle2.getString("url"),
                    bundle2.getString("mimeType"),
                    bundle2.getLong("contentLength")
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
