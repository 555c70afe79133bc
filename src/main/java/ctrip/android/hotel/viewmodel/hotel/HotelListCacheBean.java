package ctrip.android.hotel.viewmodel.hotel;

import ctrip.android.hotel.model.model.CurrentPosotionEntityModel;
import ctrip.android.hotel.view.common.constant.HotelConstant;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.HotelListEnterType;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.SortTypeOfHotel;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.android.hotel.viewmodel.utils.HotelDefine;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;

import java.util.ArrayList;

/**
 * A hotel-list query and its result, shared by the list page and the list maps.
 */
public class HotelListCacheBean {
    public HotelConstant.HotelBusinessTypeEnum hotelBusinessTypeEnum = HotelConstant.HotelBusinessTypeEnum.HOTEL_INLAND;
    /**
     * Each bean starts with its own default tree, without any city's options.
     */
    public HotelAdvancedFilterRoot filterRoot = HotelAdvancedFilterRoot.getDefaultFilterRoot();
    public SortTypeOfHotel sortType = SortTypeOfHotel.CTRIP;
    public int queryBitmap;
    public CityModel cityModel;
    public CityModelForCityList cityModelForCityList;
    // query position
    public String latitude = "";
    public String longitude = "";
    // null means CITY_CENTER
    public HotelListEnterType enterType = HotelListEnterType.CITY_CENTER;
    // yyyyMMdd
    public String checkInDate = "";
    public String checkOutDate = "";
    public boolean isTodayBeforeDawn;
    // tells the list page to reload
    public boolean isNeedRefreshList;
    public HotelDefine.HotelCategoryType hotelCategoryType = HotelDefine.HotelCategoryType.Normal;
    public ArrayList<WiseHotelInfoViewModel> hotelList = new ArrayList<WiseHotelInfoViewModel>();
    // shown after the main results
    public ArrayList<WiseHotelInfoViewModel> localRelateHotelList = new ArrayList<WiseHotelInfoViewModel>();
    public CurrentPosotionEntityModel currentPositionModel = new CurrentPosotionEntityModel();
    public String recommendInfo = "";
    public int hotelTotal;
    // "interested hotels" list: nothing is drawn on the map
    public boolean isInterestedHotel;
    // address of the last "search here"
    public String distanceInfo = "";
    public WiseHotelInfoViewModel selectHotelViewModel;
    public int cityIDFromResponse;
    // rooms
    public int quantity = 1;
    // the query position is BD-09
    public boolean isBaiduLatLng;

    public boolean isOverseasHotel() {
        // Only HOTEL_OVERSEA counts as overseas.
        return hotelBusinessTypeEnum == HotelConstant.HotelBusinessTypeEnum.HOTEL_OVERSEA;
    }

    /** Drops the previous result before a new search. */
    public void reset() {
        // New lists rather than clear(), so lists already handed out keep the previous results.
        hotelList = new ArrayList<WiseHotelInfoViewModel>();
        localRelateHotelList = new ArrayList<WiseHotelInfoViewModel>();
        // Query fields (filters, dates, position, sort) are kept; only the result is dropped.
        hotelTotal = 0;
        recommendInfo = "";
        cityIDFromResponse = 0;
        selectHotelViewModel = null;
    }

    /**
     * Hands the shared query data to the bean of the next page; pathKey is "from#to#back", the
     * target is the "to" page's bean.
     */
    public void saveViewData(String pathKey, Object target) {
        // Other target types are ignored, and pathKey is not read.
        if (target instanceof HotelDetailCacheBean) {
            HotelDetailCacheBean detail = (HotelDetailCacheBean) target;
            // References are shared, not copied; changes on one page show on the other.
            detail.cityModel = cityModel;
            detail.checkInDate = checkInDate;
            detail.checkOutDate = checkOutDate;
            detail.isTodayBeforeDawn = isTodayBeforeDawn;
            detail.quantity = quantity;
            // Without a selected hotel the detail bean keeps its own basic info.
            if (selectHotelViewModel != null && selectHotelViewModel.hotelBasicInfo != null) {
                detail.hotelBasicInfo = selectHotelViewModel.hotelBasicInfo;
            }
        }
    }

    /** The city to fall back on when a city lookup fails: the list's city, else an empty one. */
    public CityModel getCompensateCityModel() {
        if (cityModel != null) {
            return cityModel;
        }
        if (cityModelForCityList != null && cityModelForCityList.cityModel != null) {
            return cityModelForCityList.cityModel;
        }
        // A new empty city on each call, so the result is never null.
        return new CityModel();
    }
}
