/*
 * Places one AMap marker per hotel, with an icon chosen by its marker type, and reports taps on
 * those markers to a single listener. setHotels removes the previous markers and adds the new
 * ones, storing the hotel on each. It then installs a map click listener that recognises its own
 * markers by their membership in the shared list. release removes the markers and drops both the
 * map and the listener.
 */
package ctrip.android.hotel.map.bean.model;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;

import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;

/**
 * Single hotel markers on the AMap list map (few hotels visible): a tap opens the hotel.
 */
public class HotelMarkerController {
    private AMap map;
    private final ArrayList<Marker> markers = new ArrayList<>();
    private HotelMarkerClickListener listener;

    public interface HotelMarkerClickListener {
        void onHotelClick(WiseHotelInfoViewModel hotel);
    }

    public HotelMarkerController(Context context, AMap map) {
        this.map = map;
    }

    public void setOnHotelClickListener(HotelMarkerClickListener listener) {
        this.listener = listener;
    }

    public void setHotels(ArrayList<MarkerItem> items) {
        reset();
        if (map == null || items == null) {
            return;
        }
        for (MarkerItem item : items) {
            if (item != null && item.getLatLng() != null) {
                Marker marker = map.addMarker(new MarkerOptions().position(item.getLatLng())
                        .icon(BitmapDescriptorFactory.fromResource(iconResId(item.getHotel()))));
                // The hotel is stored on the marker so that the click handler can hand it back
                // without a lookup.
                marker.setObject(item.getHotel());
                markers.add(marker);
            }
        }
        // Hotel markers are handled here; others (location, current position) keep the map's default.
        map.setOnMarkerClickListener(marker -> {
            // Membership is a linear search over the current markers; after reset or release the
            // list is empty, so every tap falls through to the map.
            if (!markers.contains(marker)) {
                return false;
            }
            if (listener != null) {
                listener.onHotelClick((WiseHotelInfoViewModel) marker.getObject());
            }
            return true;
        });
    }

    public void reset() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void release() {
        reset();
        map = null;
        listener = null;
    }

    /** The icons HotelMarkerManager draws for each marker type (module bundle drawables). */
    static int iconResId(WiseHotelInfoViewModel hotel) {
        // Types 2 to 5 each get their own icon, and any other type gets the default one;
        // HotelClusterLayer uses the same mapping for its Baidu markers.
        switch (HotelMarkerManager.getMarkerType(hotel)) {
            case 2:
                return 906101100;
            case 3:
                return 906101102;
            case 4:
                return 906101101;
            case 5:
                return 906100938;
            default:
                return 906101103;
        }
    }
}
