package ctrip.android.hotel.viewmodel.hotel.viewmodel;

import java.io.Serializable;

/**
 * Extra text of a list hotel, filled by WiseHotelInfoViewModel from the list service item.
 */
public class HotelAddInfoViewModel implements Serializable {
    // review score, e.g. "4.6"
    public String customerPoint = "";
    // "0" or "未知距离" mean unknown
    public String distanceRemark = "";
}
