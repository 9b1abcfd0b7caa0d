/*
 * Packs a list of files into one new zip archive, each stored flat under its own name.
 */
package mark.via.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Writes the files, by name, into a new zip at path; false when that fails.
     */
    public static Boolean createZip(String path, List<File> files) {
        // An existing file at path is truncated and replaced.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Only the file name is kept, so two files with the same name in different folders
                // make a duplicate entry, which fails the whole archive.
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    // Copies in 8 KiB chunks until read reports the end of the file.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            // The streams are closed before the catch runs, so the partial archive can be deleted.
            new File(path).delete();
            return false;
        }
    }

}
