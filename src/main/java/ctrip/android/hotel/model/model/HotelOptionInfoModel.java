package ctrip.android.hotel.model.model;

import java.io.Serializable;

/**
 * Extra options of a nearby-facility response.
 */
public class HotelOptionInfoModel implements Serializable {
    // street-view page of the hotel
    public String sosoUrl = "";
}
