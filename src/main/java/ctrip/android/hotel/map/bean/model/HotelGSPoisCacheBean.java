/*
 * Holds a mutable list of POI groups, which starts out empty.
 */
package ctrip.android.hotel.map.bean.model;

import java.util.ArrayList;

public class HotelGSPoisCacheBean {
    public ArrayList<HotelGSPoisItem> allTypeList = new ArrayList<>();
}
