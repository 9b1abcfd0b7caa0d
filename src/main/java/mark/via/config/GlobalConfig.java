/*
 * Loads the user's saved preferences and a few device facts into public static fields that the
 * rest of the app reads directly. configure must run before those fields hold real values, and
 * each later call overwrites every field from current preferences. Each call also bumps
 * launchCount and stamps SessionTag.tag with it. Only the WebView version check, done on Android
 * 10 and up, feeds into the logging setting.
 */
package mark.via.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebSettings;

import core.base.android.webview.WebViewCleaner;
import core.base.device.util.DeviceCompat;

import mark.via.common.util.FormatUtils;
import mark.via.common.util.UserAgentBuilder;
import mark.via.tab.web.SessionTag;

public class GlobalConfig {
  public static int launchCount;

  private static boolean isWebViewChecked;

  public static boolean useDesktopUa;

  public static boolean cookiesEnabled;
  public static boolean javaScriptEnabled;
  public static boolean imagesEnabled;
  public static boolean popupsBlocked;
  public static boolean useDarkMode;
  public static boolean forceDarkMode;
  public static boolean saveFormData;
  public static boolean skipLegacyCheck;
  public static boolean loadImagesLazily;
  public static boolean isNetworkUnknown;
  public static boolean allowLocation;
  public static boolean allowPluginsFlag;
  public static boolean blockThirdPartyCookies;
  public static boolean restoreTabs;
  public static boolean loggingEnabled;

  public static boolean useWideViewport;
  public static boolean useOverviewMode;
  public static boolean enableZoom;
  public static boolean showDownloadPrompt;
  public static boolean enableTouchIcons;

  public static String defaultHomeUrl;
  public static String userAgent;
  public static String defaultUserAgent;
  public static int userAgentMode;
  public static int textZoom;

  public static void configure(Context context) {
    // Increments on every configure call, so the second call sets the tag to "g2".
    ++launchCount;
    SessionTag.tag = "g" + launchCount;

    AppPreferences prefs = AppPreferences.getInstance(context);
    ContentSettings contentPrefs = prefs.getContentSettings();

    defaultHomeUrl = prefs.getHomeUrl();

    // True on Android O and newer regardless of device, otherwise only when the device is not a
    // legacy one.
    skipLegacyCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || !DeviceCompat.isLegacyDevice();

    cookiesEnabled = contentPrefs.isCookiesEnabled();
    javaScriptEnabled = contentPrefs.isJavaScriptEnabled();
    saveFormData = contentPrefs.isSaveFormData();

    int networkType = FormatUtils.getNetworkType(context);
    // With forced dark on, dark mode depends on the network type being 2; with it off, dark mode
    // follows plugins being disabled.
    useDarkMode = (contentPrefs.isForceDarkEnabled() && networkType == 2)
        || (!contentPrefs.isForceDarkEnabled() && !contentPrefs.isPluginsEnabled());
    isNetworkUnknown = networkType == 0;
    forceDarkMode = contentPrefs.isForceDarkEnabled();

    // The stored index is 1-based: 1 gives 130, 3 gives 100, 5 gives 70. Anything outside 1 to 5
    // throws ArrayIndexOutOfBoundsException.
    int zoomIndex = prefs.getTextZoomIndex() - 1;
    textZoom = new int[] {130, 115, 100, 85, 70}[zoomIndex];

    // Lazy loading keeps images enabled even when the user hides them.
    imagesEnabled = !contentPrefs.isImagesHidden() || contentPrefs.isImagesLazy();
    enableZoom = contentPrefs.isZoomEnabled();
    showDownloadPrompt = contentPrefs.isDownloadPromptEnabled();
    enableTouchIcons = contentPrefs.isTouchIconsEnabled();
    useOverviewMode = contentPrefs.isOverviewEnabled();
    useWideViewport = contentPrefs.isWideViewportEnabled();
    allowLocation = contentPrefs.isGeolocationEnabled();
    useDesktopUa = contentPrefs.isDesktopUaEnabled();
    allowPluginsFlag = contentPrefs.isPluginsFlagEnabled();
    blockThirdPartyCookies = contentPrefs.isThirdPartyCookiesBlocked();

    userAgentMode = prefs.getUserAgentMode();
    restoreTabs = prefs.getRestoreTabs();

    // Below Lollipop the builder receives null as the default agent.
    defaultUserAgent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        ? WebSettings.getDefaultUserAgent(context) : null;
    userAgent = UserAgentBuilder.build(userAgentMode,
        prefs.getUserAgentString(null), defaultUserAgent, useDesktopUa);

    popupsBlocked = contentPrefs.isPopupsBlocked();
    loadImagesLazily = contentPrefs.isImagesLazy();

    // Reset first so any path that skips or fails the check leaves it false.
    isWebViewChecked = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      PackageInfo webViewPackage = WebViewCleaner.getWebViewPackage(context);
      if (webViewPackage != null) {
        String versionName = webViewPackage.versionName;
        // For "85.0.1" the prefix parses to 85, which passes; "45.2" fails; "12.3" passes. A
        // non-numeric prefix is swallowed and leaves the flag false.
        int dotIndex = versionName.indexOf('.');
        if (dotIndex > 0) {
          try {
            int majorVersion = Integer.parseInt(versionName.substring(0, dotIndex));
            // major version 10..29 or 80 and above
            isWebViewChecked = majorVersion >= 80 || (majorVersion >= 10 && majorVersion < 30);
          } catch (NumberFormatException ignored) {
            // ignored
          }
        }
      }
    }

    loggingEnabled = prefs.isLogEnabled(isWebViewChecked);
  }
}
