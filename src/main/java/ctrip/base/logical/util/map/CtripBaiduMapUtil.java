/*
 * Static helpers for the Baidu map: parsing string coordinates, redrawing and recentring the map,
 * adding markers, and converting between GCJ-02 and BD-09. The conversion pair works in polar form
 * around X_PI. convertAmapDoubleLatLngToBaidu flags its result as BD-09 while convertBaiduToAmap
 * leaves its result unflagged, and toBaidu relies on that flag so a point is not converted twice.
 */
package ctrip.base.logical.util.map;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * Baidu map helpers. BD-09 and GCJ-02 convert with the public approximate formula
 * (x_pi = PI * 3000 / 180, offsets 0.0065 / 0.006).
 */
public class CtripBaiduMapUtil {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static CtripLatLng convertStringToLatLng(String lat, String lng) {
        // A null argument fails in trim and bad text fails in parseDouble; both throw
        // RuntimeExceptions, so each case gives null.
        try {
            return new CtripLatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Redraws the map by setting its current status again. */
    public static void refreshMap(BaiduMap map) {
        if (map != null) {
            MapStatus status = map.getMapStatus();
            // Only target and zoom are carried over into the new status.
            map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(status.target, status.zoom));
        }
    }

    /** Centres the map on a tapped place. The hotel's own marker, whose window is reopened after each category
     *  load, leaves the camera where the category's places were fitted. */
    public static void updateMapStatus(BaiduMap map, CtripMarker marker) {
        if (map != null && marker != null
                && !"hotel_center_marker_type".equals(marker.getExtraInfo().getString("markType"))) {
            // getPosition is already BD-09, so it is used without conversion.
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    public static CtripMarker addNormalMarkerByAnchor(BaiduMap map, CtripLatLng pos, int iconRes, float anchorX,
                                                      float anchorY, Bundle extraInfo) {
        if (map == null || pos == null) {
            return null;
        }
        try {
            MarkerOptions options = new MarkerOptions().position(toBaidu(pos))
                    .icon(BitmapDescriptorFactory.fromResource(iconRes)).anchor(anchorX, anchorY).extraInfo(extraInfo);
            return CtripMarker.wrap(map.addOverlay(options));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static CtripLatLng convertBaiduToAmap(LatLng bd) {
        // The fixed BD-09 offsets are removed first; then radius and angle are reduced by the
        // small sine and cosine corrections before converting back to latitude and longitude.
        double x = bd.longitude - 0.0065;
        double y = bd.latitude - 0.006;
        double radius = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new CtripLatLng(radius * Math.sin(theta), radius * Math.cos(theta));
    }

    public static CtripLatLng convertAmapDoubleLatLngToBaidu(double lat, double lng) {
        double radius = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        // The steps run in reverse order: radius and angle are enlarged first, then the offsets
        // are added, and the result is flagged BD-09.
        return new CtripLatLng(radius * Math.sin(theta) + 0.006, radius * Math.cos(theta) + 0.0065, true);
    }

    /** {lat, lng} in BD-09, or null when the input is not numeric. */
    public static String[] convertAmapStrLatLngToBaiduArray(String lat, String lng) {
        CtripLatLng gcj = convertStringToLatLng(lat, lng);
        if (gcj == null) {
            return null;
        }
        CtripLatLng bd = convertAmapDoubleLatLngToBaidu(gcj.latitude, gcj.longitude);
        // String.valueOf gives Java's default text form of each double.
        return new String[]{String.valueOf(bd.latitude), String.valueOf(bd.longitude)};
    }

    static LatLng toBaidu(CtripLatLng p) {
        // Flagged points are already BD-09 and pass through; all others are converted.
        CtripLatLng bd = p.isBaiduLatLng ? p : convertAmapDoubleLatLngToBaidu(p.latitude, p.longitude);
        return new LatLng(bd.latitude, bd.longitude);
    }
}
