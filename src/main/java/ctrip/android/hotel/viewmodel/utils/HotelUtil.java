package ctrip.android.hotel.viewmodel.utils;


import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.model.model.HotelDeviceInfoModel;
import ctrip.android.hotel.model.model.HotelVendorMemberInfoModel;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;

import java.util.ArrayList;
import java.util.List;

public class HotelUtil {

    /** Longitude first. True when both parse, are non-zero and in range. */
    public static boolean isLegalLocation(String longitude, String latitude) {
        try {
            // Null text or text that does not parse throws and lands in the catch. "NaN" parses
            // but fails the range checks. ("121.47", "31.23") is legal; ("0", "31.23") is not.
            double lng = Double.parseDouble(longitude.trim());
            double lat = Double.parseDouble(latitude.trim());
            return lng != 0 && lat != 0 && Math.abs(lng) <= 180 && Math.abs(lat) <= 90;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The vendor memberships to send with a request: the known ones (none when null), nulls left out. */
    public static ArrayList<HotelVendorMemberInfoModel> getVendorMemberInfoList(List<HotelVendorMemberInfoModel> known) {
        // Always a new list, never null, so callers may change it without touching the input.
        ArrayList<HotelVendorMemberInfoModel> list = new ArrayList<HotelVendorMemberInfoModel>();
        if (known != null) {
            for (HotelVendorMemberInfoModel item : known) {
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    public static HotelDeviceInfoModel getDeviceInfo() {
        // A new empty model on every call; nothing is shared between requests.
        return new HotelDeviceInfoModel();
    }

    /**
     * The last location fix, or null; in BD-09 when the Baidu maps are on (remark 151130), as the
     * Baidu screens take it (they flag it as a Baidu point and measure from it to Baidu positions).
     */
    public static CTCoordinate2D getCacheCoordidate() {
        CTCoordinate2D fix = CTLocationUtil.getCachedCoordinate();
        // A null fix is passed through as is. With the maps off, the raw cached object comes back.
        if (fix == null || !HotelMapController.isSpecialOfferEnabled()) {
            return fix;
        }
        // The converter takes latitude first, CTCoordinate2D longitude first. A new object is
        // returned, so the cached fix stays unconverted.
        CtripLatLng baidu = CtripBaiduMapUtil.convertAmapDoubleLatLngToBaidu(fix.latitude, fix.longitude);
        return new CTCoordinate2D(baidu.longitude, baidu.latitude);
    }
}
