package ctrip.base.core.util;

import android.os.SystemClock;

/** Global tap debounce. */
public class CheckDoubleClick {

    private static final long INTERVAL_MS = 500;
    /**
     * Starts one interval back, so a first click even at clock 0 is accepted: 0 - (-500) = 500,
     * which is not below 500.
     */
    private static long sLastClickTime = -INTERVAL_MS;

    /** True when a click was accepted less than 500 ms ago; otherwise records this click. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        long passed = now - sLastClickTime;
        // a clock that went back (a new process clock) does not count as a double click
        if (passed >= 0 && passed < INTERVAL_MS) {
            return true;
        }
        // Rejected clicks do not move the window: clicks at 0, 300 and 600 ms are accepted,
        // rejected and accepted.
        sLastClickTime = now;
        return false;
    }
}
