package ctrip.android.hotel.model;

import ctrip.business.CtripBusinessBean;

/**
 * Facilities (traffic, food, entertainment, shopping, scenic spots) near a hotel.
 */
public class NearbyFacilitySearchV2Request extends CtripBusinessBean {
    /**
     * Coordinates are sent as text; mapType sets their system.
     */
    public String latitude = "";
    public String longitude = "";
    public int cityID;
    public int hotelID;
    public int hotelDataType;
    // 2 = order-detail map
    public int moduleSourceType;
    // 4 = Baidu coordinates
    public int mapType;
    // bit mask of the wanted facility kinds
    public long flag;
}
