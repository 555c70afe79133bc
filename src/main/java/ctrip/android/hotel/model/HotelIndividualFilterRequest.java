package ctrip.android.hotel.model;

import ctrip.business.CtripBusinessBean;

/**
 * The filter options a city offers beyond the fixed ones (zones, districts, landmarks, brands);
 * with no city (cityID 0) and a province or country, its cities.
 */
public class HotelIndividualFilterRequest extends CtripBusinessBean {
    /**
     * 0 means no city; provinceID then selects the region whose cities come back.
     */
    public int cityID;
    public int provinceID;
    // the system of the positions that come back (landmarks), as in the list request: 4 BD-09, 2 overseas, 0 GCJ-02
    public int mapType;
}
