package ctrip.android.hotel.model;

import ctrip.business.CtripBusinessBean;

/**
 * One hotel for a stay.
 */
public class HotelDetailSearchV2Request extends CtripBusinessBean {
    public int hotelID;
    // yyyyMMdd
    public String checkInDate = "";
    /**
     * Uses the same yyyyMMdd format as checkInDate and is empty until set.
     */
    public String checkOutDate = "";
}
