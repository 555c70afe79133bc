/*
 * Sends debug and error messages to Android's log under a default tag, and String.valueOf logs a
 * null message as "null".
 */
package ctrip.foundation.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "CtripLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
