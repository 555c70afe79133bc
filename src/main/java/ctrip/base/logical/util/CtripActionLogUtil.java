package ctrip.base.logical.util;

import java.util.ArrayList;
import java.util.List;

import ctrip.foundation.util.LogUtil;

/** Logs user-action codes; the last ones stay in memory. */
public class CtripActionLogUtil {

    private static final int KEEP = 50;
    private static final List<String> sLastCodes = new ArrayList<String>();

    public static void logCode(String code) {
        LogUtil.d("ActionLog", code);
        synchronized (sLastCodes) {
            // The oldest code is dropped before adding, so at most KEEP (50) codes stay; the 51st
            // call removes the first.
            if (sLastCodes.size() == KEEP) {
                sLastCodes.remove(0);
            }
            sLastCodes.add(code);
        }
    }

    /** The codes logged last, oldest first. */
    public static List<String> getLastCodes() {
        // Copying under the lock lets callers iterate while other threads keep logging.
        synchronized (sLastCodes) {
            return new ArrayList<String>(sLastCodes);
        }
    }
}
