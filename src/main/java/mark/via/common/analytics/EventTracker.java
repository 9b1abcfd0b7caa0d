/*
 * A singleton that writes analytics events and settings-page visits to the Timber log at info
 * level. It also answers two feature switches that nothing in the class ever changes.
 */
package mark.via.common.analytics;

import timber.log.Timber;

/**
 * The app's analytics. No analytics service is here, so events go to the log. Its two switches
 * turn on entries of the about page that only an analytics campaign offers; both are off.
 */
public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    /**
     * Fixed at false, because the class has no setter.
     */
    private boolean shellEntryEnabled = false;

    private boolean wechatEnabled = false;

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(String event) {
        Timber.i("event %s", event);
    }

    public void logSettingsPage(String page) {
        Timber.i("settings page %s", page);
    }

    public boolean isShellEntryEnabled() {
        return shellEntryEnabled;
    }

    public boolean isWechatEnabled() {
        return wechatEnabled;
    }

}
