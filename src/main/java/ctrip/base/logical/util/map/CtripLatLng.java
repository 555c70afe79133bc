package ctrip.base.logical.util.map;

/**
 * A point in the app's normal (GCJ-02) coordinates, or in Baidu's BD-09 when flagged so; the Baidu
 * map converts unflagged points before drawing them.
 */
public class CtripLatLng {
    public final double latitude;
    public final double longitude;
    /**
     * Read only inside this package, by toBaidu and toString, to tell whether a point still needs
     * converting.
     */
    final boolean isBaiduLatLng;

    public CtripLatLng(double lat, double lng) {
        this(lat, lng, false);
    }

    public CtripLatLng(double lat, double lng, boolean isBaiduLatLng) {
        latitude = lat;
        longitude = lng;
        this.isBaiduLatLng = isBaiduLatLng;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude + (isBaiduLatLng ? " (BD-09)" : "");
    }
}
