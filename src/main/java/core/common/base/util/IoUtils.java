/*
 * Closes a Closeable and ignores a null argument or an IOException from close.
 */
package core.common.base.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        try {
            // A null argument is skipped, so callers can pass a stream that may never have been
            // opened.
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Nothing more to do with it.
        }
    }

}
