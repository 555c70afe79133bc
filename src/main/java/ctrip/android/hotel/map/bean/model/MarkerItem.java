/*
 * Pairs one hotel with a map position and the integer index that HotelMarkerManager uses as its
 * lookup key.
 */
package ctrip.android.hotel.map.bean.model;

import com.amap.api.maps2d.model.LatLng;

import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.base.logical.util.map.CtripLatLng;

public class MarkerItem {
    private WiseHotelInfoViewModel hotel;
    private LatLng latLng;
    private int index;

    private CtripLatLng ctripLatLng;

    /**
     * Sets only the CtripLatLng, so getLatLng returns null for items built this way.
     */
    public MarkerItem(CtripLatLng ctripLatLng, WiseHotelInfoViewModel hotel, int idx) {
        this.hotel = hotel;
        this.ctripLatLng = ctripLatLng;
        index = idx;
    }

    /**
     * Sets only the AMap LatLng, which is the position HotelMarkerManager places markers at;
     * getCtripLatLng stays null.
     */
    public MarkerItem(LatLng latLng, WiseHotelInfoViewModel hotel, int idx) {
        this.hotel = hotel;
        this.latLng = latLng;
        index = idx;
    }

    public WiseHotelInfoViewModel getHotel() {
        return hotel;
    }

    public int getIndex() {
        return index;
    }

    public CtripLatLng getCtripLatLng() {
        return ctripLatLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
