package ctrip.android.hotel.viewmodel.hotel;

import ctrip.android.hotel.model.model.HotelBasicInformationModel;
import ctrip.business.viewmodel.CityModel;

/**
 * View data of the hotel detail page, filled by the list page and the detail request.
 */
public class HotelDetailCacheBean {
    /**
     * Never null by default; saveViewData replaces it only with a non-null model.
     */
    public HotelBasicInformationModel hotelBasicInfo = new HotelBasicInformationModel();
    public CityModel cityModel;
    // yyyyMMdd
    public String checkInDate = "";
    public String checkOutDate = "";
    public boolean isTodayBeforeDawn;
    // rooms
    public int quantity = 1;
}
