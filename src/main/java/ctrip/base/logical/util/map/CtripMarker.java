package ctrip.base.logical.util.map;

import android.os.Bundle;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * A Baidu marker as the app sees it. There is one wrapper per marker, so wrappers handed to click
 * callbacks can be compared by identity with those returned when the marker was added.
 */
public class CtripMarker {
    /**
     * Keys and values are both weak. An entry goes away once the SDK marker is unreferenced, and a
     * wrapper no longer held is rebuilt on the next wrap.
     */
    private static final WeakHashMap<Marker, WeakReference<CtripMarker>> WRAPPERS = new WeakHashMap<>();
    private final Marker marker;

    private CtripMarker(Marker marker) {
        this.marker = marker;
    }

    static CtripMarker wrap(Marker marker) {
        WeakReference<CtripMarker> ref = WRAPPERS.get(marker);
        // A wrapper that has already been collected counts as missing and is replaced by a new one
        // for the same marker.
        CtripMarker wrapper = ref == null ? null : ref.get();
        if (wrapper == null) {
            wrapper = new CtripMarker(marker);
            WRAPPERS.put(marker, new WeakReference<>(wrapper));
        }
        return wrapper;
    }

    public Bundle getExtraInfo() {
        return marker.getExtraInfo();
    }

    public void removeMarker() {
        marker.remove();
    }

    public void setIcon(int drawableRes) {
        marker.setIcon(BitmapDescriptorFactory.fromResource(drawableRes));
    }

    public void setToTop() {
        marker.setToTop();
    }

    /** BD-09 position on the map. */
    public LatLng getPosition() {
        return marker.getPosition();
    }
}
