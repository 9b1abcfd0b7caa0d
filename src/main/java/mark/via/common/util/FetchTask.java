/*
 * A one-shot HTTP GET helper. load can show a spinner dialog that cannot be cancelled, reads the
 * body on a background thread, then on the main thread dismisses the dialog and passes the text to
 * the callback. The loading flag must be set before load, because load decides on the dialog when
 * it is called; the callback field is read only when the result arrives.
 */
package mark.via.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import timber.log.Timber;

/**
 * Fetches a URL in the background and hands its text to the main thread; a failed fetch hands an
 * empty text. It can show a loading dialog meanwhile.
 */
public class FetchTask {

    private final Context context;

    private boolean showLoading;

    private Consumer<String> onResult;

    public FetchTask(Context context) {
        this.context = context;
    }

    public void setShowLoading(boolean show) {
        showLoading = show;
    }

    public void setOnResult(Consumer<String> onResult) {
        this.onResult = onResult;
    }

    public void load(String url) {
        // With showLoading set, this has to run on the main thread, because it shows a dialog
        // straight away.
        AlertDialog loading = showLoading
                ? new AlertDialog.Builder(context).setView(new ProgressBar(context)).setCancelable(false).show()
                : null;
        ThreadUtils.runInBackground(() -> {
            String text = fetch(url);
            // Posting to the main looper lets the callback touch views, and it keeps the dismiss
            // on the thread that showed the dialog.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (loading != null) {
                    loading.dismiss();
                }
                if (onResult != null) {
                    onResult.accept(text);
                }
            });
        });
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return read(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Timber.e(e);
            // A failure gives an empty string, so the callback cannot tell an error from an empty
            // body.
            return "";
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop stops when read returns -1 at the end of the stream. The body is decoded as
        // UTF-8 whatever charset the server declares.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

}
