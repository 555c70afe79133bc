/*
 * Pairs a POI type code, which is -1 until assigned, with an initially empty list of POI models.
 */
package ctrip.android.hotel.map.bean.model;

import ctrip.android.hotel.model.model.HotelGSPoiModel;

import java.util.ArrayList;

public class HotelGSPoisItem {
    public int poiType = -1;
    public ArrayList<HotelGSPoiModel> itemList = new ArrayList<>();
}
