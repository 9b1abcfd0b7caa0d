/*
 * Sends a URL-encoded form by HTTP POST off the main thread and reports the result back on the
 * main thread. post builds the body on the caller's thread and hands the request to ThreadUtils'
 * pool. The reply is read with FetchTask.read. Then either onSuccess or a failure toast is posted
 * to the main looper.
 */
package mark.via.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import timber.log.Timber;

/**
 * Posts a form in the background; the success callback runs on the main thread once the server
 * answers "0". Any other answer tells the user it failed.
 */
public class PostTask {

    private final Context context;

    /**
     * May be null, in which case a success does nothing; it is read only when the answer arrives,
     * so it may still be set after post.
     */
    private Runnable onSuccess;

    public PostTask(Context context) {
        this.context = context;
    }

    public void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * Fields with a null value are left out.
     */
    public void post(String url, Map<String, String> fields) {
        // Uri.Builder percent-encodes each pair, so the encoded query is already a form body such
        // as "a=1&b=x%20y".
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                form.appendQueryParameter(field.getKey(), field.getValue());
            }
        }
        byte[] body = form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
        ThreadUtils.runInBackground(() -> {
            // Stays false on any I/O error and on any reply other than status 200 with body "0";
            // all of these end as failure.
            boolean ok = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK && FetchTask.read(connection.getInputStream()).trim().equals("0");
                connection.disconnect();
            } catch (IOException e) {
                Timber.e(e);
            }
            // The lambda below needs an effectively final copy of ok.
            boolean success = ok;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (success && onSuccess != null) {
                    onSuccess.run();
                } else if (!success) {
                    // Shown with the context given to the constructor, on the main thread as Toast
                    // requires.
                    Toast.makeText(context, com.andriod.weici.senior.spad.R.string.c8, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

}
