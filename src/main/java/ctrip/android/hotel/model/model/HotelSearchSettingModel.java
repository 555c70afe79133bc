/*
 * Core search scope of a list request: the stay dates plus the city and district ids.
 */
package ctrip.android.hotel.model.model;

import java.io.Serializable;

public class HotelSearchSettingModel implements Serializable {
    // yyyyMMdd
    public String checkInDate = "";
    public String checkOutDate = "";
    public int cityID;
    public int districtID;
}
