/*
 * Small static helpers for object and int arrays: a length check, and an in-place descending sort.
 */
package core.common.base.util;

public class ArrayUtils {

    /**
     * True for a null array and for one with fewer than length items.
     */
    public static boolean isShorterThan(Object[] array, int length) {
        return array == null || array.length < length;
    }

    /**
     * Sorts ascending, then reverses by swapping from both ends; [3,1,2] becomes [1,2,3], then
     * [3,2,1].
     */
    public static void sortDescending(int[] array) {
        java.util.Arrays.sort(array);
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            int swap = array[i];
            array[i] = array[j];
            array[j] = swap;
        }
    }

}
