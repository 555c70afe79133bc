package ctrip.android.hotel.model.model;

import java.io.Serializable;

/**
 * One hotel of a list-search response.
 */
public class HotelListInformationModel implements Serializable {
    public HotelBasicInformationModel hotelBasicInfo = new HotelBasicInformationModel();
    public HotelActiveInformationModel hotelActiveInfo = new HotelActiveInformationModel();
    // review score, e.g. "4.6"
    public String customerPoint = "";
    // distance text from the search position; "0" or "未知距离" when unknown
    public String distanceRemark = "";
    // lowest average price, null when none
    public HotelTinyPriceModel avgPrice;
    // bits of HotelListV2FlagEnum; 0x1000 = favourite
    public int hotelStatusBitMap;
    /**
     * Never null by default, unlike avgPrice, which must be checked before reading a price.
     */
    public HotelGHIInfoModel ghiInfo = new HotelGHIInfoModel();
    // "Chinese-friendly" (华) tag
    public boolean hasHuaTag;
}
