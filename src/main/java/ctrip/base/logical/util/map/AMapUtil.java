/*
 * Small AMap helpers: forcing a redraw, and parsing string coordinates into an AMap LatLng.
 */
package ctrip.base.logical.util.map;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;

public class AMapUtil {

    public static void refreshMap(AMap map) {
        if (map != null) {
            map.invalidate();
        }
    }

    /** Null when either value is empty or not a number. */
    public static LatLng convertToLatLng(String lat, String lng) {
        // A null argument fails in trim and bad text fails in parseDouble; both throw
        // RuntimeExceptions, so each case gives null.
        try {
            return new LatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
