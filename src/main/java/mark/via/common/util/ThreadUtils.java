/*
 * Runs work on a shared background pool, and posts work back to the main thread only while a
 * fragment is still added to its activity.
 */
package mark.via.common.util;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    /**
     * A cached pool starts threads as needed and reuses idle ones, so tasks start at once, run in
     * parallel and finish in no set order.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    /**
     * Runs task on the main thread while owner is still added.
     */
    public static void runOnUi(Fragment owner, Runnable task) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // isAdded is tested when the task runs, not when it is posted, so a fragment removed
            // in between skips it.
            if (owner.isAdded()) {
                task.run();
            }
        });
    }

}
