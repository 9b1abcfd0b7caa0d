/*
 * The channel is a fixed constant, so isGlobalChannel is always false in this build.
 */
package mark.via.common.util;

/**
 * The store channel this build is made for.
 */
public class ChannelUtils {

    private static final String CHANNEL = "default";

    public static boolean isGlobalChannel() {
        return "global".equals(CHANNEL);
    }

}
