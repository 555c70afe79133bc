package ctrip.android.hotel.model.model;

import java.io.Serializable;

/**
 * One facility of the nearby-facility search.
 */
public class HotelNearbyFacilityInformationModel implements Serializable {
    public String name = "";
    public String address = "";
    /**
     * Coordinates are text and must be parsed; both are empty by default.
     */
    public String latitude = "";
    public String longitude = "";
    // metres from the hotel
    public int distance;
    // several numbers as "[a];[b]"
    public String telephone = "";
    public String rating = "";
    public String openTime = "";
    // category bits
    public long flag;
    public boolean hasCashReturn;
    public boolean hasDiscount;
}
