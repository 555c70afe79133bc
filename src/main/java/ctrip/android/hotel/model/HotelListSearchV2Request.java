package ctrip.android.hotel.model;

import ctrip.android.hotel.model.basicModel.BasicFilterSettingModel;
import ctrip.android.hotel.model.model.HotelDeviceInfoModel;
import ctrip.android.hotel.model.model.HotelQuerySettingModel;
import ctrip.android.hotel.model.model.HotelSearchSettingModel;
import ctrip.android.hotel.model.model.HotelVendorMemberInfoModel;
import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

/**
 * Hotel-list search: city and dates, query settings ("lat|lon|radius" etc.), sort and paging.
 */
public class HotelListSearchV2Request extends CtripBusinessBean {
    // 0 = AMap, 4 = Baidu, 2 = overseas (Google) coordinates
    public int mapType;
    public HotelSearchSettingModel searchSettingModel = new HotelSearchSettingModel();
    /**
     * Each entry is one condition; a position search uses item type 9 with "lat|lon|radius".
     */
    public ArrayList<HotelQuerySettingModel> hotelQuerySettingList = new ArrayList<HotelQuerySettingModel>();
    public int controlBitMap;
    /**
     * Paging and sort order; pageIndex starts at 1.
     */
    public BasicFilterSettingModel sortingInfoModel = new BasicFilterSettingModel();
    public int subBusinessType;
    // hotel to leave out of the result
    public String hiddenHotelID = "";
    public ArrayList<HotelVendorMemberInfoModel> vendorMemberInfoList = new ArrayList<HotelVendorMemberInfoModel>();
    /**
     * The only field not created empty; it is null until set.
     */
    public HotelDeviceInfoModel clientEnvironmentInfo;
}
