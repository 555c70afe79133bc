package ctrip.android.hotel.model.model;

import java.io.Serializable;

public class HotelBasicInformationModel implements Serializable {
    public int hotelID;
    public int cityID;
    public int hotelPriceType;
    // 1 domestic, 2 overseas, 3 domestic from a third-party inventory (GHI)
    public int hotelDataType;
    public String hotelName = "";
    /**
     * Empty by default, so a fallback to hotelName must test for empty, not null.
     */
    public String hotelShortName = "";
    public String hotelAddress = "";
    public String zoneName = "";
    public String locationName = "";
    // cover image URL
    public String hotelURL = "";
}
