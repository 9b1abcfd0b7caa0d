/*
 * Displays device information followed by the contents of every non-empty log file held by
 * LogArchive trees planted in Timber, reading them 50 lines at a time on an IO thread as the user
 * scrolls to the bottom. fileIndex and readOffset form a cursor into logFiles that readNextChunk
 * advances, and loading stops a second read from starting before appendText clears it on the main
 * thread. The export action zips the log files with a generated info.txt into a timestamped
 * archive beside them and, on success, hands it to a send intent. onViewCreated relies on
 * setupTitleBar having stored titleBar.
 */
package mark.via.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.andriod.weici.senior.spad.R;

import lib.support.common.fragment.TitleBarFragment;

import com.tuyafeng.support.dialog.DialogBuilder;
import com.tuyafeng.support.widget.ScrollViewExt;
import com.tuyafeng.support.widget.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import timber.log.Timber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mark.via.base.LogArchive;
import mark.via.common.util.FileUtils;
import mark.via.common.util.KeyboardUtil;
import mark.via.common.util.TitleBarUtils;
import mark.via.common.util.ZipUtils;

public class LogFragment extends TitleBarFragment {
    /**
     * Read cursor: fileIndex picks the file in logFiles, readOffset counts characters already
     * consumed from it, and both move together when a file is finished.
     */
    private int fileIndex = 0;
    private boolean loading = false;
    private long readOffset = 0;
    /**
     * Fixed when the view is created; holds only existing, non-empty regular files.
     */
    private List<File> logFiles;
    private TextView logView;
    private TitleBar titleBar;

    private void sendReport(File file) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Via Issue Report");
        Uri contentUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(getHostContext(), "mark.via.provider", file);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivitySafe(emailIntent);
        } catch (Exception error) {
            // ignore
        }
    }

    /**
     * The result may be empty, which hides the export action and makes loadMore return at once.
     */
    private List<File> loadLogFiles() {
        List<File> allFiles = new ArrayList<>();
        for (Timber.Tree tree : Timber.forest()) {
            if (tree instanceof LogArchive) {
                allFiles.addAll(((LogArchive)tree).getFiles());
            }
        }
        List<File> files = new ArrayList<>();
        for (File file : allFiles) {
            if (file.exists() && file.isFile()) {
                if (file.length() > 0) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Runs on an IO thread and reopens the current file each call, skips readOffset characters,
     * then reads up to 50 lines, adding each line's length plus one for its newline. A file ending
     * before 50 lines moves the cursor to the next file. Example: a 120-line file is read as 50,
     * 50 and 20 lines, and the third call moves on; a file of exactly 50 lines yields one further
     * empty chunk before moving on.
     */
    private CharSequence readNextChunk() {
        final StringBuilder sb = new StringBuilder();
        File currentFile = logFiles.get(fileIndex);
        // A file deleted since listing gives an empty chunk and advances, so the next loadMore
        // goes on to the following file.
        if (!currentFile.exists()) {
            fileIndex += 1;
            readOffset = 0;
            return sb;
        }
        String line = "";
        int lineCount = 50;
        try (final InputStreamReader isr = new InputStreamReader(new FileInputStream(logFiles.get(fileIndex)), "UTF-8");
             final BufferedReader br = new BufferedReader(isr)) {
            // skip can return fewer characters than asked for near the end of the file, and
            // readOffset takes that real count.
            readOffset = br.skip(readOffset);
            for (int i = 0; i < lineCount && (line = br.readLine()) != null; i++) {
                readOffset += line.length() + 1;
                sb.append(line).append("\n");
            }
            if (line == null) {
                fileIndex += 1;
                readOffset = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Called on the main thread with each chunk; clearing loading here lets the next scroll to the
     * end read again.
     */
    private void appendText(final CharSequence text) {
        loading = false;
        logView.setTextIsSelectable(false);
        logView.append(text);
        logView.setTextIsSelectable(true);
    }

    private void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        // The last child of the scroll view is the content whose bottom is compared.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // A distance in pixels, and 0 means scrolled to the very end. For example, child bottom
        // 2000, height 800 and scrollY 1200 give 0.
        int distanceToBottom = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
        if (distanceToBottom == 0) {
            loadMore();
        }
    }

    /**
     * zipped is the result of ZipUtils.createZip; the report is sent only when it is true and the
     * archive exists, and the progress dialog is closed either way.
     */
    private void onArchiveReady(File file, DialogBuilder dialog, Boolean zipped) {
        if (zipped && file.exists()) {
            sendReport(file);
        }
        dialog.dismiss();
    }

    private void onExportClick(View view) {
        exportLogs(new ArrayList<>(logFiles));
    }

    /**
     * Allows one read at a time and stops once fileIndex has passed the last file. The chunk is
     * appended on the main thread, errors go to Timber, and AutoDispose ends the subscription with
     * the fragment's lifecycle scope.
     */
    private void loadMore() {
        if (loading) {
            return;
        }
        if (fileIndex < 0 || fileIndex >= logFiles.size()) {
            // no more files available
            return;
        }
        loading = true;
        Observable.fromCallable(this::readNextChunk)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getScopeProvider())))
                .subscribe(this::appendText, Timber::e);
    }

    /**
     * Does nothing for an empty list. Otherwise it shows a dialog that can't be dismissed by the
     * user and, on an IO thread, writes info.txt and zips it with the logs into
     * via-log-yyyyMMdd-HHmmss.zip. Both files go in the first log's folder. On error only the
     * dialog is dismissed.
     */
    private void exportLogs(final List<File> files) {
        if (files.size() <= 0) {
            return;
        }
        final DialogBuilder dialog = DialogBuilder.with(getHostContext())
                .setMessage(R.string.mi)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        dialog.show();
        File parent = files.get(0).getParentFile();
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(System.currentTimeMillis());
        final File archiveFile = new File(parent, "via-log-" + timeStamp + ".zip");
        final String deviceInfo = KeyboardUtil.getDeviceInfo(getHostContext());
        Observable.fromCallable(() -> {
                File infoFile = new File(parent, "info.txt");
                FileUtils.writeText(infoFile, deviceInfo);
                // This appends info.txt to the list passed in, from onExportClick a copy of
                // logFiles.
                files.add(infoFile);
                return ZipUtils.createZip(archiveFile.getAbsolutePath(), files);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getScopeProvider())))
                .subscribe(zipped -> onArchiveReady(archiveFile, dialog, zipped), error -> dialog.dismiss());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScrollViewExt scrollView = view.findViewById(R.id.dg);
        scrollView.setScrollViewListener(this::onScrollChanged);
        logView = view.findViewById(R.id.f5);
        // The same device text is written to info.txt on export.
        logView.setText(KeyboardUtil.getDeviceInfo(getHostContext()));
        logView.append("\n\n");
        logFiles = loadLogFiles();
        // The export action, id 1, is visible only when at least one log file exists.
        titleBar.setActionVisible(1, !logFiles.isEmpty());
        // Reads the first chunk now; later chunks come from scrolling to the end.
        loadMore();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.v, container, false);
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        this.titleBar = titleBar;
        TitleBarUtils.setTitle(titleBar, R.string.cz);
        // Id 1 is the action that onViewCreated shows or hides.
        titleBar.addAction(
                new TitleBar.Action(
                        1,
                        0,
                        ContextCompat.getDrawable(getHostContext(), R.drawable.c6),
                        getString(R.string.ae)
                ),
                this::onExportClick
        );
    }

}
