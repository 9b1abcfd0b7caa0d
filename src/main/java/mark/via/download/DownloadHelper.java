/*
 * Measures, types and saves the payload of data: URIs, and lists files from a download directory
 * as LocalFileItem rows. saveDataUri fills in a missing MIME type from dataUriMimeType.
 * writeDataUri then decodes the payload as Base64 or UTF-8 text and writes it through
 * StorageUtils.openOutputStream into downloadDir, naming the file with buildFileName when no name
 * is given. listFiles picks its source by API level: a MediaStore Downloads query from Android Q
 * on, or a directory scan before that, which needs WRITE_EXTERNAL_STORAGE. The class holds no
 * state apart from the downloadDir constant.
 */
package mark.via.download;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import core.common.base.util.IoUtils;
import core.common.base.util.MimeUtils;
import core.common.download.DownloadItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mark.via.common.util.StorageUtils;
import timber.log.Timber;

/**
 * 本地下载文件与 Data URI 的工具方法
 */
public class DownloadHelper {

    /**
     * Relative path under the Download directory. StorageUtils.openOutputStream and the MediaStore
     * RELATIVE_PATH match use it as it is, while listLegacyFiles appends it to the external
     * storage root.
     */
    public static final String downloadDir =
            Environment.DIRECTORY_DOWNLOADS + File.separatorChar +
                    "mark.via" + File.separatorChar + "files";

    /**
     * A null item counts as inaccessible; otherwise StorageUtils.canAccess decides from the item's
     * path.
     */
    public static boolean isAccessible(Context context, DownloadItem item) {

        if (item == null)
            return false;

        return StorageUtils.canAccess(context, item.getPath());
    }

    /**
     * 计算 Data URI 中数据的字节数
     *
     * @param dataUri DataUri
     * @return 字节数
     */
    public static long dataUriLength(String dataUri) {

        // A string that is not a data: URI, or that has no comma between header and payload,
        // counts as zero bytes.
        if (dataUri == null || dataUri.isEmpty() || !dataUri.startsWith("data:"))
            return 0;

        final int commaIndex = dataUri.indexOf(',');
        if (commaIndex < 0)
            return 0;

        // lastIndexOf with the comma as start searches backwards, so only a ;base64 marker in the
        // header switches decoding, never one inside the payload. A result of 0 or -1 means plain
        // text. Example: a Base64 payload of 4 characters with no padding decodes to 3 bytes.
        final boolean base64 = dataUri.lastIndexOf(";base64", commaIndex) > 0;
        final String payload = dataUri.substring(commaIndex + 1).trim();
        if (payload.isEmpty())
            return 0;

        // Starts as an empty array, so when decoding throws (Base64.decode rejects bad input with
        // IllegalArgumentException) the length stays 0. Plain text is counted as UTF-8 bytes as
        // written, without percent-decoding: the payload a%20b counts 5 bytes.
        byte[] data = new byte[0];
        try {
            data = base64 ? Base64.decode(payload, Base64.DEFAULT)
                    : payload.getBytes("UTF-8");
        } catch (Exception ignored) {
            // 解码失败时按 0 字节处理
        }

        return data.length;
    }

    /**
     * 生成随机文件名
     * <p>32 位 UUID，扩展名优先取自 MIME 类型
     *
     * @param mimeType  MIME 类型
     * @param extension 默认扩展名
     * @return 文件名
     */
    public static String buildFileName(String mimeType, String extension) {
        // An extension derived from the MIME type takes precedence, and the caller's extension is
        // only a fallback. If both are null, the name has no extension.
        String fromMime = MimeUtils.getExtensionFromMimeType(mimeType);
        if (fromMime != null)
            extension = fromMime;
        // A UUID string has 36 characters including 4 hyphens, so 32 hex digits remain.
        String name = UUID.randomUUID().toString().replace("-", "");

        return extension != null ? name + "." + extension : name;
    }

    /**
     * 取出 Data URI 中的 MIME 类型，没有时返回 null
     *
     * @param dataUri DataUri
     * @return MIME
     */
    public static String dataUriMimeType(String dataUri) {

        if (dataUri == null || dataUri.isEmpty() || !dataUri.startsWith("data:"))
            return null;

        // Finds ;base64, by searching backwards from the first comma. If there is no comma,
        // indexOf gives -1 and so does lastIndexOf, and the else branch finds no comma either, so
        // the result is null.
        final int base64Index = dataUri.lastIndexOf(";base64,", dataUri.indexOf(','));
        String mimeType = null;

        // Index 5 is just past data:. For example, data:image/png;base64,xyz gives image/png,
        // data:text/html,x gives text/html, and data:,x gives an empty string, which is returned
        // as null. Parameters such as ;charset=... stay in the result.
        if (base64Index > 0)
            mimeType = dataUri.substring(5, base64Index).trim();

        else {
            final int commaIndex = dataUri.indexOf(',');
            if (commaIndex > 0)
                mimeType = dataUri.substring(5, commaIndex).trim();
        }

        return mimeType == null || mimeType.isEmpty() ? null : mimeType;
    }

    /**
     * Uses the same scheme as Arrays.hashCode(Object[]): start at 1, then for each value multiply
     * by 31 and add its hash, with null counting as 0. Int overflow wraps around. The long
     * arguments arrive boxed as Long.
     */
    private static int hashOf(Object... values) {

        if (values == null)
            return 0;

        int result = 1;
        for (Object value : values)
            result = 31 * result + (value == null ? 0 : value.hashCode());

        return result;
    }

    /**
     * A missing path or a directory gives null, and listLegacyFiles skips those entries.
     */
    private static LocalFileItem toEntry(File file) {

        if (file == null || !file.exists() || !file.isFile())
            return null;

        final String path = file.getAbsolutePath();
        final int dot = path.lastIndexOf('.');
        final String extension = dot > 0 ? path.substring(dot + 1) : null;
        // 负数 id，避免与下载记录的 id 冲突
        final int id = -Math.abs(hashOf(path, file.lastModified(), file.length()));

        return new LocalFileItem(
                id,
                DownloadManager.STATUS_SUCCESSFUL,
                file.length(),
                file.length(),
                path,
                null,
                Uri.fromFile(file),
                MimeUtils.getMimeTypeFromExtension(extension, "*/*"),
                file.lastModified());
    }

    /**
     * The scan is not recursive, because subdirectories give null from toEntry and are dropped. An
     * empty list comes back on Q and later, without the storage permission, or when the target is
     * missing or is a file.
     */
    private static List<LocalFileItem> listLegacyFiles(Context context, String dir) {

        final List<LocalFileItem> items = new ArrayList<>();
        if (dir == null || dir.isEmpty() || context == null ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return items;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            return items;

        final String path =
                Environment.getExternalStorageDirectory().getAbsolutePath() +
                        File.separatorChar + dir;
        final File target = new File(path);

        if (!target.exists() || target.isFile())
            return items;

        // File.listFiles returns null on an I/O error, which is handled here like an empty
        // directory.
        final File[] files = target.listFiles();
        if (files == null || files.length == 0)
            return items;

        for (File file : files) {
            LocalFileItem item = toEntry(file);
            if (item != null)
                items.add(item);
        }

        return items;
    }

    /**
     * Both sources return LocalFileItem, so callers get one row type on every API level.
     */
    public static List<LocalFileItem> listFiles(Context context, String dir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return queryMediaStore(context, dir);
        return listLegacyFiles(context, dir);
    }

    private static List<LocalFileItem> queryMediaStore(Context context, String dir) {

        final List<LocalFileItem> items = new ArrayList<>();
        if (dir == null || dir.isEmpty() || context == null ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return items;

        final Uri collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL);
        final String[] projection = new String[]{
                MediaStore.Downloads._ID,
                MediaStore.Downloads.DISPLAY_NAME,
                MediaStore.Downloads.DOWNLOAD_URI,
                MediaStore.Downloads.DATE_ADDED,
                MediaStore.Downloads.MIME_TYPE,
                MediaStore.Downloads.SIZE
        };
        // LIKE dir% is a prefix match, so it also matches subfolders and any RELATIVE_PATH that
        // merely starts with dir.
        final String selection = MediaStore.Downloads.RELATIVE_PATH + " like ?";
        final String[] args = new String[]{dir + "%"};
        final String order = MediaStore.Downloads.DATE_ADDED + " DESC";

        // try-with-resources closes the cursor. If the query or getColumnIndexOrThrow throws, the
        // error is logged and the rows already added are still returned.
        try (Cursor cursor = context.getApplicationContext()
                .getContentResolver().query(collection, projection, selection, args, order)) {

            if (cursor == null)
                return items;

            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);
            int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DOWNLOAD_URI);
            int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DATE_ADDED);
            int typeIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads.MIME_TYPE);
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads.SIZE);

            while (cursor.moveToNext()) {

                long id = cursor.getLong(idIndex);
                String name = cursor.getString(nameIndex);
                String path = cursor.getString(dataIndex);
                // DATE_ADDED is in seconds; multiplying by 1000 gives milliseconds, the same unit
                // as File.lastModified in toEntry. Example: 1,000 s becomes 1,000,000 ms.
                long date = cursor.getLong(dateIndex) * 1000;
                String type = cursor.getString(typeIndex);
                long size = cursor.getLong(sizeIndex);
                // Content Uri of this row: the collection Uri with the id appended, for example
                // /42 for id 42.
                Uri uri = ContentUris.withAppendedId(collection, id);

                items.add(new LocalFileItem(
                        id,
                        DownloadManager.STATUS_SUCCESSFUL,
                        size,
                        size,
                        name,
                        path,
                        uri,
                        type,
                        date));
            }

        } catch (Exception e) {
            Timber.e(e);
        }

        return items;
    }

    /**
     * 保存 Data URI 到下载目录，没有 MIME 类型时按 text/plain 处理
     *
     * @param context  上下文
     * @param dataUri  dataUri
     * @param mimeType mime
     * @param fileName filename
     * @return 是否保存成功
     */
    public static boolean saveDataUri(Context context, String dataUri, String mimeType, String fileName) {

        // The caller's MIME type is used first, then the one in the URI header, then text/plain.
        if (context == null || dataUri == null || dataUri.isEmpty() || !dataUri.startsWith("data:"))
            return false;

        if (mimeType == null || mimeType.isEmpty())
            mimeType = dataUriMimeType(dataUri);

        final String resolvedType = mimeType == null ? "text/plain" : mimeType;
        return writeDataUri(context, dataUri, resolvedType, fileName);
    }

    private static boolean writeDataUri(Context context, String dataUri, String mimeType, String fileName) {

        final int commaIndex = dataUri.indexOf(',');
        final boolean base64 = dataUri.lastIndexOf(";base64", commaIndex) > 0;
        final String payload = dataUri.substring(commaIndex + 1).trim();
        if (payload.isEmpty())
            return false;

        // With no name, a random UUID name is generated. txt is used only when MimeUtils knows no
        // extension for the resolved type.
        if (fileName == null || fileName.isEmpty())
            fileName = buildFileName(mimeType, "txt");

        BufferedOutputStream stream = null;
        try {
            // Decoding happens inside the try, so bad Base64 makes the method return false before
            // any output is opened.
            byte[] data = base64 ? Base64.decode(payload, Base64.DEFAULT)
                    : payload.getBytes("UTF-8");
            OutputStream output = StorageUtils.openOutputStream(context, downloadDir,
                    fileName, mimeType);
            if (output == null)
                return false;

            stream = new BufferedOutputStream(output);
            stream.write(data);
            stream.flush();
            return true;

        } catch (Exception e) {
            return false;
        } finally {
            // Closing the BufferedOutputStream also closes the stream it wraps. stream is still
            // null if decoding or opening failed.
            IoUtils.closeQuietly(stream);
        }
    }
}
