/*
 * Holds what the hotel detail maps read: which page opened them, the hotel's identity and address,
 * its position in three coordinate systems, and one list of nearby points per category. The bean
 * is Serializable, so any new field must also be of a serializable type, or writing the bean
 * fails.
 */
package ctrip.android.hotel.viewmodel.hotel.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * View data of the detail maps: the hotel, its coordinates in three systems and the nearby lists.
 */
public class HotelMapPoiCacheBean implements Serializable {

    public enum HotelPageType {
        Others, DetailMap, OrderDetailMap
    }

    /**
     * Stays Others unless a caller sets one of the two map pages.
     */
    public HotelPageType hotelPageType = HotelPageType.Others;
    public int cityId;
    public int hotelId;
    // 1 domestic, 2 overseas, 3 another domestic kind
    public int hotelDataType;
    // tab to open first; -1 none
    public int poiType = -1;
    public boolean isShowPoiSearch = true;
    public String hotelName = "";
    public String hotelAddress = "";
    public String hotelAdditionalInfo = "";
    public String sosoUrl = "";
    // AMap (GCJ-02)
    public String latitude = "";
    public String longitude = "";
    /**
     * Baidu (BD-09) and Google copies of the point above; nothing here keeps the three pairs in
     * step, so a moved position needs all of them set.
     */
    public String latitudeBaidu = "";
    public String longtitudeBaidu = "";
    public String latitudeGoogle = "";
    public String longitudeGoogle = "";
    /**
     * Each list starts empty rather than null, so readers can iterate at once unless a caller
     * assigns null.
     */
    public ArrayList<HotelNearbyFacilityInformationViewModel> trafficList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
    public ArrayList<HotelNearbyFacilityInformationViewModel> restaurantList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
    public ArrayList<HotelNearbyFacilityInformationViewModel> entertainmentList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
    public ArrayList<HotelNearbyFacilityInformationViewModel> shoppingList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
    public ArrayList<HotelNearbyFacilityInformationViewModel> scenicList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
    public ArrayList<HotelNearbyFacilityInformationViewModel> hotelList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
}
