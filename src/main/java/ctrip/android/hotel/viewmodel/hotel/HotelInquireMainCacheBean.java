package ctrip.android.hotel.viewmodel.hotel;

import ctrip.android.hotel.view.common.constant.HotelConstant;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.business.viewmodel.CityModel;

/**
 * State of the hotel search page, kept in Session under "inquire_cache_bean".
 */
public class HotelInquireMainCacheBean {

    /** How the list was entered. */
    public enum HotelListEnterType {
        CITY_CENTER, LOCATION, CURRENT, LANDMARK, DESTINATION_CITY
    }

    /** Sort of a hotel list: a display name and the value sent with the request. */
    public enum SortTypeOfHotel {
        /**
         * The int is what the request carries; it is read through getValue(), so reordering the
         * constants changes no sent value.
         */
        CTRIP("推荐排序", 0),
        Price_UP("价格 低→高", 1),
        Price_DOWN("价格 高→低", 2),
        Star_DOWN("星级 高→低", 3),
        Distance_UP("距离 近→远", 4),
        Score_DOWN("评分 高→低", 5);

        private final String displayName;
        private final int value;

        SortTypeOfHotel(String displayName, int value) {
            this.displayName = displayName;
            this.value = value;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * null until set; unlike HotelListCacheBean no tree is created here.
     */
    public HotelAdvancedFilterRoot filterRoot;
    public CityModel cityModel;
    /**
     * "" when there is no position.
     */
    public String longitude = "";
    public String latitude = "";
    public SortTypeOfHotel sortType = SortTypeOfHotel.CTRIP;
    public HotelListEnterType enterType = HotelListEnterType.CITY_CENTER;
    public boolean isTodayBeforeDawn;
    // rooms
    public int quantity = 1;
    public HotelConstant.HotelBusinessTypeEnum businessType = HotelConstant.HotelBusinessTypeEnum.HOTEL_INLAND;
}
