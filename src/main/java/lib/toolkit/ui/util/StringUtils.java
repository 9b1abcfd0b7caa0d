/*
 * Cuts strings to a length: text of max characters or fewer comes back unchanged, while "abcdef"
 * with max 4 gives "abcd".
 */
package lib.toolkit.ui.util;

public class StringUtils {

    /**
     * The first max characters of text; null stays null.
     */
    public static String truncate(String text, int max) {
        return text == null || text.length() <= max ? text : text.substring(0, max);
    }

}
