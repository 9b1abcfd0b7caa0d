package mark.via.common.util;

/**
 * The user agent for a mode: 1 the WebView's own, 2 to 5 the presets below, 6 the custom string.
 * Desktop mode turns a mobile agent into a desktop one.
 */
public class UserAgentBuilder {

    /**
     * mode - 2 indexes this array, so its four entries cover modes 2 to 5 in order.
     */
    private static final String[] PRESETS = {
            "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36",
            "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1",
            "Mozilla/5.0 (iPad; CPU OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36",
    };

    public static String build(int mode, String custom, String defaultAgent, boolean desktop) {
        String agent = defaultAgent;
        // Mode 1, any unknown mode, and mode 6 with a null or empty custom string all keep
        // defaultAgent.
        if (mode >= 2 && mode <= 5) {
            agent = PRESETS[mode - 2];
        } else if (mode == 6 && custom != null && !custom.isEmpty()) {
            agent = custom;
        }
        if (desktop && agent != null) {
            // Swaps the first bracket naming Android, iPhone or iPad for a Linux desktop one and
            // drops " Mobile". The Android preset becomes "Mozilla/5.0 (X11; Linux x86_64) …
            // Chrome/120.0 Safari/537.36"; the Windows preset matches neither part and is left as
            // it is.
            agent = agent.replaceFirst("\\([^)]*(Android|iPhone|iPad)[^)]*\\)", "(X11; Linux x86_64)")
                    .replace(" Mobile", "");
        }
        return agent;
    }

}
