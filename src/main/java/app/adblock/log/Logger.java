/*
 * Forwards messages to Timber: debug passes its format and arguments on only while the static
 * switch is set, and log always reports the error.
 */
package app.adblock.log;

import timber.log.Timber;

/**
 * The log of the ad blocker and the downloads; ad-block matches are logged only while
 * debugLogging is on.
 */
public class Logger {

    /**
     * Static and mutable, so one change affects every caller at once.
     */
    public static boolean debugLogging = false;

    public static void debug(String format, Object... args) {
        if (debugLogging) {
            Timber.d(format, args);
        }
    }

    public static void log(Throwable error) {
        Timber.e(error);
    }

}
