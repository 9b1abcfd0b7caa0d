package core.common.base.util;

public class ArrayUtils {

    /**
     * True for a null array and for one with fewer than length items.
     */
    public static boolean isShorterThan(Object[] array, int length) {
        return array == null || array.length < length;
    }

}
