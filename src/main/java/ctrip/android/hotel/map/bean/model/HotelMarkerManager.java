/*
 * Keeps a set of hotel markers on an AMap 2D map in step with a list of MarkerItem entries.
 * setHotels indexes the entries by their own index, and addMarkers then removes the old markers
 * and adds one per entry. Each marker's icon comes from the hotel's status flags, and its title is
 * the shortened name followed by the average price. hotelItems and markerMap share the same
 * integer keys, which is how findHotelByMarker maps a tapped marker back to its hotel. A click
 * listener toggles info windows and records the open one in selectedMarker, which clearSelection,
 * reset and release close or drop.
 */
package ctrip.android.hotel.map.bean.model;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import ctrip.android.hotel.model.model.HotelBasicInformationModel;
import ctrip.android.hotel.model.model.HotelTinyPriceModel;
import ctrip.android.hotel.view.common.constant.HotelListV2FlagEnum;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.business.util.EnumUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.widget.PersonUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用来管理marker显示的逻辑
 *
 */
public class HotelMarkerManager {
    private SoftReference<AMap> mapRef;
    /**
     * Marker whose info window the click listener last opened; null when none is open through that
     * listener.
     */
    private Marker selectedMarker;
    /**
     * Entries keyed by MarkerItem.getIndex(); markerMap uses the same key for that entry's marker.
     */
    private Map<Integer, MarkerItem> hotelItems;
    private Map<Integer, Marker> markerMap;
    /**
     * Size of the last list passed to setHotels, counting null entries even though they are
     * skipped.
     */
    private int markerCount;
    private AMap map;

    /**
     * Seeding with an empty list runs setHotels once, which installs the marker click listener
     * before any hotels arrive.
     */
    public HotelMarkerManager(Context context, AMap aMap) {
        mapRef = new SoftReference<>(aMap);
        hotelItems = new HashMap<>();
        markerMap = new HashMap<>();
        map = aMap;
        ArrayList<MarkerItem> list = new ArrayList<>();
        setHotels(list);
    }

    private void addMarkers() {
        if (map == null || hotelItems == null) {
            return;
        }
        // Removing the previous markers first keeps a repeated call from leaving duplicates on the
        // map.
        clearMarkers();

        for (Map.Entry<Integer, MarkerItem> entry : hotelItems.entrySet()) {

            MarkerItem item = entry.getValue();
            String shortName = getShortName(item.getHotel());
            String priceText = getPriceText(item.getHotel());
            LatLng latLng = item.getLatLng();
            int markerType = getMarkerType(item.getHotel());
            int resId = getIconResId(markerType);
            MarkerOptions options = new MarkerOptions().position(latLng)
                    .title(shortName + priceText).icon(BitmapDescriptorFactory.fromResource(resId));
            Marker marker = map.addMarker(options);
            markerMap.put(item.getIndex(), marker);
        }

        // Set again on every call, replacing any earlier listener on this map; returning true
        // reports the click as handled.
        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A second tap on the same marker closes its window and clears the selection.
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    selectedMarker = null;
                } else {
                    marker.showInfoWindow();
                    selectedMarker = marker;
                }

                return true;
            }
        });
    }

    private void clearMarkers() {
        for (Map.Entry<Integer, Marker> entry : markerMap.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().remove();
            }
        }
        markerMap.clear();
    }

    /**
     * Linear scan of markerMap comparing markers with equals; returns null when the marker was not
     * added by this manager.
     */
    public WiseHotelInfoViewModel findHotelByMarker(Marker marker) {
        WiseHotelInfoViewModel hotel = null;
        for (Map.Entry<Integer, Marker> entry : markerMap.entrySet()) {
            if (entry.getValue().equals(marker)) {
                MarkerItem item = hotelItems.get(entry.getKey());
                hotel = item.getHotel();
                break;
            }
        }
        return hotel;
    }

    /**
     * Builds the currency text followed by the display price. A zero priceValue or an empty
     * display string yields "", so the marker title then shows only the name.
     */
    public static String getPriceText(WiseHotelInfoViewModel hotel) {
        String priceText = "";
        HotelTinyPriceModel priceModel = hotel.avgPrice;
        if (priceModel != null) {
            String currency = StringUtil.getFormatCurrency(priceModel.currency);
            String price = priceModel.price.getPriceValueForDisplay();
            if (priceModel.price.priceValue == 0) {
                price = "";
            }
            if (!StringUtil.emptyOrNull(price)) {
                priceText = currency + price;
            }
        }
        return priceText;
    }

    /**
     * Falls back to the full hotel name when the short name is empty, then truncates it. The limit
     * is 12 characters plus "..." when PersonUtil.isEnString returns 1, and 6 otherwise; for
     * example, an 8-character name of the second kind keeps its first 6 characters and gains
     * "...".
     */
    public static String getShortName(WiseHotelInfoViewModel hotel) {
        HotelBasicInformationModel hotelBasicInformationModel = hotel.hotelBasicInfo;
        String shortName = hotelBasicInformationModel.hotelShortName;

        if (StringUtil.emptyOrNull(shortName)) {
            shortName = hotelBasicInformationModel.hotelName;
        }
        if (PersonUtil.isEnString(shortName) == 1) {
            if (shortName.length() > 12) {
                shortName = shortName.substring(0, 12) + "...";
            }
        } else if (shortName.length() > 6) {
            shortName = shortName.substring(0, 6) + "...";
        }
        return shortName;
    }

    /**
     * Worked cases: a null hotel gives 1. FullRoom with the 4 bit clear gives 3, and with the bit
     * set the default 4 remains. RelateGroupon without FullRoom gives 5. With neither flag, the
     * result is 2 when the 4 bit is set and 1 otherwise. FullRoom is checked first, so it wins
     * over RelateGroupon.
     */
    public static int getMarkerType(WiseHotelInfoViewModel hotel) {
        int type = HOTEL_HOTEL_RESOURCE_STATUS_AVAILABLE;
        if (hotel != null) {
            int hotelStatusBitMap = hotel.hotelStatusBitMap;
            // bit 4 of the status bitmap selects between the two icon variants
            if (EnumUtil.isContainEnum(hotelStatusBitMap, HotelListV2FlagEnum.FullRoom)) {
                if ((hotel.hotelStatusBitMap & 4) != 4) {
                    type = HOTEL_HOTEL_RESOURCE_STATUS_NEARSET_FULL;
                }
            } else if (EnumUtil.isContainEnum(hotelStatusBitMap, HotelListV2FlagEnum.RelateGroupon)) {
                //团购
                type = HOTEL_HOTEL_RESOURCE_STATUS_NEARSET_GROUPON;
            } else {
                if ((hotel.hotelStatusBitMap & 4) == 4) {
                    type = HOTEL_NEARSET_AVAILABLE;
                } else {
                    type = HOTEL_NEARSET_FULL;
                }
            }
        } else {
            type = HOTEL_NEARSET_FULL;
        }
        return type;
    }

    /**
     * 团购
     */
    private static final int HOTEL_HOTEL_RESOURCE_STATUS_NEARSET_GROUPON = 5;

    private static final int HOTEL_HOTEL_RESOURCE_STATUS_AVAILABLE = 4;

    /**
     * 满房的状态
     */
    private static final int HOTEL_HOTEL_RESOURCE_STATUS_NEARSET_FULL = 3;

    // 可售状态
    private static final int HOTEL_NEARSET_AVAILABLE = 2;

    /**
     * These five private values are compared only inside this class, linking getMarkerType's
     * result to a drawable in getIconResId.
     */
    private static final int HOTEL_NEARSET_FULL = 1;

    /**
     * Any type outside 1 to 5 falls back to the same drawable as type 1.
     */
    private int getIconResId(int markerType) {
        int resId = 906101103;
        switch (markerType) {
            case HOTEL_HOTEL_RESOURCE_STATUS_AVAILABLE:
                resId = 906101101;
                break;
            case HOTEL_HOTEL_RESOURCE_STATUS_NEARSET_FULL:
                resId = 906101102;
                break;
            case HOTEL_HOTEL_RESOURCE_STATUS_NEARSET_GROUPON:
                resId = 906100938;
                break;
            case HOTEL_NEARSET_AVAILABLE:
                resId = 906101100;
                break;
            case HOTEL_NEARSET_FULL:
                resId = 906101103;
                break;
        }
        return resId;
    }

    /**
     * A null list is ignored and leaves the current markers in place. Null entries are dropped,
     * and entries that share an index collapse to the last one. The selection is closed before the
     * rebuild because its marker is about to be removed.
     */
    public void setHotels(ArrayList<MarkerItem> hotels) {
        if (hotels != null) {
            hotelItems.clear();
            markerCount = hotels.size();
            for (MarkerItem info : hotels) {
                if (info != null) {
                    hotelItems.put(info.getIndex(), info);
                }
            }
            clearSelection();
            addMarkers();
        }
    }

    public void clearSelection() {
        if (selectedMarker != null) {
            if (selectedMarker.isInfoWindowShown()) {
                selectedMarker.hideInfoWindow();
            }
            selectedMarker = null;
        }
    }

    /**
     * Clears everything on the map, not only this manager's markers, and empties both lookup
     * tables.
     */
    public void release() {
        if (map != null) {
            map.clear();
        }
        mapRef.clear();
        markerMap.clear();
        hotelItems.clear();
        selectedMarker = null;
    }

    /**
     * Unlike release, removes only the markers this manager added, leaving other map content in
     * place.
     */
    public void reset() {
        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            selectedMarker.hideInfoWindow();
        }
        mapRef.clear();
        selectedMarker = null;
        clearMarkers();
        hotelItems.clear();
    }
}
