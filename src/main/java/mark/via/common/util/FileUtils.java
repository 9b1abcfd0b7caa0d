/*
 * File helpers for the app's private storage and for handing files to other apps: fixed folders
 * under the files directory, small read, write and delete wrappers, and intents that open a
 * download's folder or a file. Paths are plain strings. The null checks make a missing path give
 * 0, false or nothing instead of throwing.
 */
package mark.via.common.util;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import core.common.base.util.MimeUtils;
import mark.via.download.DownloadHelper;

public class FileUtils {

    /**
     * The directory of the lists that the app offers, copied from its assets at the first start.
     */
    public static String getDir(Context context) {
        return new File(context.getFilesDir(), "presets").getPath();
    }

    /**
     * The path of name in the directory of the ad-block lists; null names the directory itself.
     */
    public static String getFile(Context context, String name) {
        // getFile creates the rules folder if it is missing, so callers can write into the path it
        // returns.
        File dir = new File(context.getFilesDir(), "rules");
        dir.mkdirs();
        return name == null ? dir.getPath() : new File(dir, name).getPath();
    }

    /**
     * 0 when there is no such file.
     */
    public static long getLastModified(String path) {
        // A null path also gives 0, the same as File.lastModified on a file that does not exist.
        return path == null ? 0 : new File(path).lastModified();
    }

    public static boolean delete(String path) {
        // False for a null path, a missing file, or a folder that is not empty.
        return path != null && new File(path).delete();
    }

    public static List<String> readLines(String path) throws IOException {
        return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
    }

    public static void writeText(File file, String text) throws IOException {
        // The parent folders are created first, and any existing content is overwritten, not
        // appended to.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Opens the folder that holds a download; false when it has no file or nothing can show it. A
     * file of the Downloads collection (a content URI) lies in the app's download folder.
     */
    public static boolean openFolder(Context context, String path, android.net.Uri uri) {
        if (uri == null) {
            return false;
        }
        // A file URI opens its own parent folder; any other scheme falls back to the public folder
        // named by DownloadHelper.downloadDir.
        android.net.Uri folder = android.net.Uri.fromFile("file".equals(uri.getScheme())
                ? new File(uri.getPath()).getParentFile()
                : Environment.getExternalStoragePublicDirectory(DownloadHelper.downloadDir));
        try {
            // Only apps that claim the resource/folder type can handle this; when none does,
            // startActivity throws and false is returned.
            context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW)
                    .setDataAndType(folder, "resource/folder"));
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a network URL, or a local path through the app's FileProvider with its type.
     */
    public static void openFile(Context context, String url) {
        if (url == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
        // Only absolute paths go through the FileProvider; any other string is passed to the
        // viewer as a parsed URI.
        if (url.startsWith("/")) {
            File file = new File(url);
            // The extension is whatever follows the last dot, so /a/b.pdf gives pdf; a path with
            // no dot passes the whole path. The read grant lets the receiving app open the content
            // URI.
            intent.setDataAndType(FileProvider.getUriForFile(context, "mark.via.provider", file),
                    MimeUtils.getMimeTypeFromExtension(url.substring(url.lastIndexOf('.') + 1), "*/*"))
                    .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Nothing can open it.
        }
    }

}
