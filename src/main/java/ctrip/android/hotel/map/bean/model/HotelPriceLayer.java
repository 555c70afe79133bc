package ctrip.android.hotel.map.bean.model;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;

import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;

/**
 * Hotel markers titled with short name and price on the Baidu list map (many hotels visible); a
 * tap opens an info window with the title.
 */
public class HotelPriceLayer extends HotelClusterLayer {

    public HotelPriceLayer(Context context, BaiduMap map) {
        super(context, map);
    }

    @Override
    Bundle extraInfo(WiseHotelInfoViewModel hotel) {
        // Starts from the parent bundle so markObject stays; only markType is overwritten.
        Bundle bundle = super.extraInfo(hotel);
        bundle.putString("markType", "hotel_small_marker_type_with_infowindow");
        // The short name is followed directly by the price text, with no separator.
        bundle.putString("markerTitle", HotelMarkerManager.getShortName(hotel) + HotelMarkerManager.getPriceText(hotel));
        return bundle;
    }

    @Override
    public void clear() {
        // Clearing the markers also closes an open info window, so the window can't outlive its
        // marker.
        super.clear();
        clearSelection();
    }

    /** Closes the info window of the tapped marker. */
    public void clearSelection() {
        // The map is null after release.
        if (getMap() != null) {
            getMap().hideInfoWindow();
        }
    }
}
