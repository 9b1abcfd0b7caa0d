/*
 * Holds one static string that any code in the process can read or replace.
 */
package mark.via.tab.web;

/**
 * Names the current configuration of the app; GlobalConfig.configure sets a new one each time.
 */
public class SessionTag {

    public static String tag;

}
