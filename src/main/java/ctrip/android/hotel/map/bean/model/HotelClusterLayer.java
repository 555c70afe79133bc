/*
 * Draws one Baidu map marker per hotel, centred on its position, and keeps them so that the next
 * call or clear can remove them. showMarkers always clears first, so each call replaces the
 * previous set. extraInfo builds the bundle attached to each marker, and the price layer overrides
 * it to change the marker type and add a title. release clears the markers and drops the map,
 * after which showMarkers draws nothing.
 */
package ctrip.android.hotel.map.bean.model;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;

import java.util.ArrayList;

import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripMarker;

/**
 * One marker per hotel on the Baidu list map (few hotels visible); the screen opens the hotel on a
 * tap, by the marker's "markType".
 */
public class HotelClusterLayer {
    private BaiduMap map;
    /**
     * Markers drawn by the last showMarkers; this layer owns them and removes them only through
     * clear.
     */
    private final ArrayList<CtripMarker> markers = new ArrayList<>();

    public HotelClusterLayer(Context context, BaiduMap map) {
        this.map = map;
    }

    public void showMarkers(ArrayList<MarkerItem> items) {
        clear();
        if (map == null || items == null) {
            return;
        }
        for (MarkerItem item : items) {
            // Items without a position are skipped instead of being drawn at some default point.
            if (item == null || item.getCtripLatLng() == null) {
                continue;
            }
            WiseHotelInfoViewModel hotel = item.getHotel();
            CtripMarker marker = CtripBaiduMapUtil.addNormalMarkerByAnchor(map, item.getCtripLatLng(),
                    HotelMarkerController.iconResId(hotel), 0.5f, 0.5f, extraInfo(hotel));
            // A marker the util did not return is not tracked, so clear never calls removeMarker
            // on null.
            if (marker != null) {
                markers.add(marker);
            }
        }
    }

    Bundle extraInfo(WiseHotelInfoViewModel hotel) {
        Bundle bundle = new Bundle();
        bundle.putString("markType", "hotel_normal_marker_type_with_no_infowindow");
        bundle.putSerializable("markObject", hotel);
        return bundle;
    }

    public void clear() {
        for (CtripMarker marker : markers) {
            marker.removeMarker();
        }
        markers.clear();
    }

    public void release() {
        clear();
        map = null;
    }

    BaiduMap getMap() {
        return map;
    }
}
