/*
 * Returns true on platform versions below API 24.
 */
package core.base.device.util;

import android.os.Build;

public class DeviceCompat {

    /**
     * Devices before Android 7.
     */
    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

}
