/*
 * Converts dip to pixels with the system density, rounding half up: 3dip at density 1.5 gives 5.
 */
package ctrip.business.util;

import android.content.res.Resources;

public class DeviceInfoUtil {

    public static int getPixelFromDip(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
