/*
 * Returns true for a null or zero-length grant results array, so callers can check this before
 * reading an entry.
 */
package ctrip.android.hotel.view.common.tools;

public class CommonUtils {

    public static boolean checkGrantResultsIsEmpty(int[] grantResults) {
        return grantResults == null || grantResults.length == 0;
    }
}
