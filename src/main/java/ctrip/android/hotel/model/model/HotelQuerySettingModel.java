package ctrip.android.hotel.model.model;

import java.io.Serializable;

/**
 * One query condition of a list search, e.g. item type 9 with "lat|lon|radius".
 */
public class HotelQuerySettingModel implements Serializable {
    /**
     * The list sender uses queryType 2 for the user-position condition.
     */
    public int queryType;
    public int itemType;
    public String itemValue = "";
}
