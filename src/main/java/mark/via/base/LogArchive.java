/*
 * A Timber tree that appends every log call to a text file for the current day, in a logs folder
 * under the app's files directory; getFiles lists those files. Each call opens the file, appends
 * to it and closes it, so no writer is held between calls.
 */
package mark.via.base;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * A log tree that appends each message to a file a day under the app's files, planted while
 * logging is on.
 */
public class LogArchive extends Timber.Tree {

    private final File dir;

    public LogArchive(Context context) {
        dir = new File(context.getFilesDir(), "logs");
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Date now = new Date();
        // Runs on every call, so logging carries on even if the folder was deleted; a folder that
        // already exists is left as it is.
        dir.mkdirs();
        // The name is a yyyyMMdd stamp plus .log, taken from the same instant as the line's time,
        // so a new file starts at local midnight.
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            // A line holds the time, the numeric priority, "tag: " when there is a tag, and the
            // message; for example, priority 6 with tag Net and message timeout ends in "6 Net:
            // timeout".
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + priority
                    + " " + (tag == null ? "" : tag + ": ") + message + "\n");
            if (t != null) {
                writer.write(Log.getStackTraceString(t) + "\n");
            }
        } catch (IOException e) {
            // The log can't be kept; the message is lost.
        }
    }

    /**
     * The day log files, oldest first.
     */
    public List<File> getFiles() {
        File[] files = dir.listFiles((folder, name) -> name.endsWith(".log"));
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // A null comparator sorts Files by path; since the names are date stamps in one folder,
        // that order is oldest first.
        list.sort(null);
        return list;
    }

}
