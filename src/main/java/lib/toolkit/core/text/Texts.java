/*
 * Turns CharSequence input, such as text read from a view, into a String that is never null.
 */
package lib.toolkit.core.text;

public class Texts {

    /**
     * The text of value, trimmed; null gives an empty string.
     */
    public static String valueOf(CharSequence value) {
        return value == null ? "" : value.toString().trim();
    }

}
