/*
 * Small stateless helpers used across the browser's screens. They animate a sheet's size changes,
 * pull a query back out of a search URL, and classify the active network. They also open a URL in
 * a tab or in another app, and turn times, byte counts and file extensions into text or a badge.
 * No method keeps anything between calls, so each can be used on its own.
 */
package mark.via.common.util;

import android.animation.LayoutTransition;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import mark.via.Shell;

public class FormatUtils {

    /**
     * Animates the size changes of a sheet's root, growing away from the edge it is anchored to.
     */
    public static void setSheetBottom(View root, boolean fromBottom) {
        // Only a ViewGroup can carry a LayoutTransition; for any other view only the pivot is set.
        if (root instanceof ViewGroup) {
            LayoutTransition transition = new LayoutTransition();
            // CHANGING is off by default, so without it only children being added or removed would
            // animate, not the root changing size.
            transition.enableTransitionType(LayoutTransition.CHANGING);
            ((ViewGroup) root).setLayoutTransition(transition);
        }
        // Uses the height at the moment of the call, so before the first layout it is 0 and the
        // pivot stays at the top either way.
        root.setPivotY(fromBottom ? root.getHeight() : 0);
    }

    /**
     * The query of url when it is a search made with searchUrl ("…%s…"), or null.
     */
    public static String extractSearchQuery(String url, String searchUrl) {
        // -1 marks both a null searchUrl and one without a placeholder, so the single test below
        // rejects both.
        int index = searchUrl == null ? -1 : searchUrl.indexOf("%s");
        if (url == null || index < 0) {
            return null;
        }
        String prefix = searchUrl.substring(0, index);
        String suffix = searchUrl.substring(index + 2);
        // The length test stops the prefix and suffix from overlapping. With searchUrl "ab%sba"
        // and url "aba" both ends match, yet 3 < 2 + 2, and without this test substring(2, 1)
        // would throw.
        if (!url.startsWith(prefix) || !url.endsWith(suffix) || url.length() < prefix.length() + suffix.length()) {
            return null;
        }
        // '+' becomes a space before decoding, so a form-encoded "a+b" gives "a b", while a
        // percent-escaped plus comes out of the decode as a literal '+'.
        return Uri.decode(url.substring(prefix.length(), url.length() - suffix.length()).replace('+', ' '));
    }

    /**
     * 0 with no network, 2 on Wi-Fi or Ethernet, 1 on any other.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no capabilities for the active network both count as no network.
        NetworkCapabilities capabilities = manager == null ? null
                : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            return 0;
        }
        // Wi-Fi and Ethernet are tested before anything else, so a network that also has a
        // cellular transport still yields 2.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? 2 : 1;
    }

    /**
     * Opens url in a new tab of the browser, leaving the screens over it.
     */
    public static void openUrl(Context context, String url) {
        // In the app's own activity openShellEntry runs before openTab. Any other context hands
        // the URL to whichever app handles ACTION_VIEW for it.
        if (context instanceof Shell) {
            ((Shell) context).openShellEntry();
            ((Shell) context).openTab(url);
        } else {
            context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * A time as the device shows dates and times.
     */
    public static String format(Context context, long time) {
        // time is milliseconds since the epoch; the device's date and time formats are joined by
        // one space.
        return android.text.format.DateFormat.getDateFormat(context).format(time) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(time);
    }

    /**
     * A size in bytes as B, KB, MB or GB.
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is GB: 1536 gives "1.5 KB",
        // 500 stays "500 B", and 3 TB stays in GB as "3072.0 GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ROOT keeps the decimal separator a dot on every device.
        return unit == 0 ? size + " B" : String.format(java.util.Locale.ROOT, "%.1f %s", value, units[unit]);
    }

    /**
     * The background of a file type's badge: a colour of its own for each type, at opacity
     * percent.
     */
    public static android.graphics.drawable.Drawable badgeFor(String extension, int opacity) {
        android.graphics.drawable.GradientDrawable badge = new android.graphics.drawable.GradientDrawable();
        // The hue comes from the extension's hash, so the same extension always gets the same
        // colour; extension must not be null.
        float[] hsv = {Math.abs(extension.hashCode()) % 360, 0.6f, 0.8f};
        // opacity is a percentage mapped onto 0–255 alpha: 50 gives 127 after integer division.
        badge.setColor(android.graphics.Color.HSVToColor(255 * opacity / 100, hsv));
        // The radius is in pixels.
        badge.setCornerRadius(4);
        return badge;
    }

}
