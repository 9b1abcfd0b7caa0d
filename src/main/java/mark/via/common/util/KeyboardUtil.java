/*
 * Helpers for the soft keyboard, for outside screens and for system information. show and hide
 * drive the input method for one view, while openAppMarket and openSettings start other apps.
 * getDeviceInfo builds a report and calls getVersionInfo for its app line.
 * requestLocationPermission and isPermissionGranted are a pair that share request code 1;
 * checkPermission takes its code from the caller.
 */
package mark.via.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import core.base.android.webview.WebViewCleaner;
import mark.via.BrowserApp;

public class KeyboardUtil {

    public static void show(View view) {
        // The input method shows only for the focused view, so focus is taken first.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT lets the system decline when it judges the request was not made directly
        // by the user.
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hide(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token picks the window whose keyboard is hidden; a detached view has none,
        // and then nothing is hidden.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the app's page in a market app, or on the web when no market app is installed.
     */
    public static void openAppMarket(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * The app's version name and code.
     */
    public static String getVersionInfo() {
        try {
            BrowserApp app = BrowserApp.getInstance();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            // Gives, for example, "5.2 (520)" for versionName 5.2 and version code 520.
            return info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the version is left blank rather than
            // failing the report.
            return "";
        }
    }

    /**
     * The device, system, app and WebView versions, a line each.
     */
    public static String getDeviceInfo(Context context) {
        PackageInfo webView = WebViewCleaner.getWebViewPackage(context);
        // The WebView line shows "-" when the provider package is unknown.
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
                + "\nApp: " + getVersionInfo()
                + "\nWebView: " + (webView == null ? "-" : webView.packageName + " " + webView.versionName);
    }

    /**
     * The icon of an empty list.
     */
    public static int emptyIcon() {
        return com.andriod.weici.senior.spad.R.drawable.empty;
    }

    public static boolean isChineseLocale() {
        // Compares only the language, so "zh" with any region or script counts.
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    /**
     * The sample text that the shade is previewed over.
     */
    public static String getHintText() {
        return "Aa Bb Cc 123";
    }

    public static void requestLocationPermission(Fragment fragment) {
        // Request code 1 is the only one isPermissionGranted accepts.
        fragment.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Whether the answer to request 1 grants every permission asked for.
     */
    public static boolean isPermissionGranted(Context context, int requestCode, int[] grantResults) {
        // Another request's answer, or the empty result of a cancelled request, is never a grant.
        if (requestCode != 1 || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the app may use shared storage; before Android 10 it asks for the permission, with
     * requestCode, and answers false until it has it.
     */
    public static boolean checkPermission(Fragment fragment, int requestCode) {
        // From Android 10 it answers true without asking. Earlier it checks, and if the permission
        // is missing it asks and returns false; the answer arrives in the fragment's permission
        // callback under requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || fragment.requireContext().checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        fragment.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

}
