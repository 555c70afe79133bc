/*
 * Collects the inputs for a hotel map POI page into one value object. Callers chain Builder
 * setters and then call build(), which passes the builder to the constructor; the constructor
 * copies the builder's fields one by one into the new object. Only getters are public afterwards,
 * so the fields are not reassigned, but the Bundle and list stay shared with whoever supplied
 * them. Unset ints default to 0 and unset references to null, except the POI tab index, which
 * defaults to -1.
 */
package ctrip.android.hotel.map.bean.model;

import android.os.Bundle;

import ctrip.android.hotel.model.model.HotelpPlaceInformationModel;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;

import java.util.ArrayList;

public class HotelMapPoiParams {
    private int hotelBusinessType;
    private Bundle extras;
    private int hotelId;
    private String hotelName;
    private String hotelAddress;
    private int cityId;
    private HotelMapPoiCacheBean.HotelPageType pageType;
    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * through getPlaceList.
     */
    private ArrayList<HotelpPlaceInformationModel> placeList;
    private String hotelPageTag;
    private String sosoUrl;

    /**
     * -1 means no tab index was chosen; for example, a Builder that never calls setPoiTabIndex
     * yields getPoiTabIndex() == -1.
     */
    private int poiTabIndex = -1;

    public int getHotelBusinessType() {
        return hotelBusinessType;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public int getCityId() {
        return cityId;
    }

    public int getHotelId() {
        return hotelId;
    }

    public HotelMapPoiCacheBean.HotelPageType getPageType() {
        return pageType;
    }

    public ArrayList<HotelpPlaceInformationModel> getPlaceList() {
        return placeList;
    }

    public String getHotelPageTag() {
        return hotelPageTag;
    }

    public String getSosoUrl() {
        return sosoUrl;
    }

    public int getPoiTabIndex() {
        return poiTabIndex;
    }

    /**
     * Reads the builder's fields directly rather than cloning them, so the Bundle and the list are
     * the same objects the builder held.
     */
    public HotelMapPoiParams(Builder builder) {
        this.hotelBusinessType = builder.hotelBusinessType;
        this.extras = builder.extras;
        this.placeList = builder.placeList;
        this.hotelName = builder.hotelName;
        this.hotelAddress = builder.hotelAddress;
        this.cityId = builder.cityId;
        this.hotelId = builder.hotelId;
        this.pageType = builder.pageType;
        this.poiTabIndex = builder.poiTabIndex;
        this.sosoUrl = builder.sosoUrl;
    }

    /**
     * Fluent builder: each setter stores one value and returns this, so calls chain in any order,
     * and a setter called twice keeps its last value.
     */
    public static class Builder {
        private int hotelBusinessType;
        private Bundle extras;
        private int hotelId;
        private String hotelName;
        private String hotelAddress;
        private int cityId;
        private HotelMapPoiCacheBean.HotelPageType pageType;
        private ArrayList<HotelpPlaceInformationModel> placeList;
        private String sosoUrl;

        /**
         * Keeps the same -1 default as the params class, so build() passes -1 through when no tab
         * index is set.
         */
        private int poiTabIndex = -1;

        public Builder setHotelBusinessType(int hotelBusinessType) {
            this.hotelBusinessType = hotelBusinessType;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setHotelId(int hotelId) {
            this.hotelId = hotelId;
            return this;
        }

        public Builder setHotelName(String hotelName) {
            this.hotelName = hotelName;
            return this;
        }

        public Builder setHotelAddress(String hotelAddress) {
            this.hotelAddress = hotelAddress;
            return this;
        }

        public Builder setCityId(int cityId) {
            this.cityId = cityId;
            return this;
        }

        public Builder setPlaceList(ArrayList<HotelpPlaceInformationModel> placeList) {
            this.placeList = placeList;
            return this;
        }

        public Builder setSosoUrl(String sosoUrl) {
            this.sosoUrl = sosoUrl;
            return this;
        }

        public Builder setPoiTabIndex(int poiTabIndex) {
            this.poiTabIndex = poiTabIndex;
            return this;
        }

        public Builder setPageType(HotelMapPoiCacheBean.HotelPageType pageType) {
            this.pageType = pageType;
            return this;
        }

        /**
         * Each call creates a new params object from the builder's current values, so one builder
         * can produce several snapshots as its setters change.
         */
        public HotelMapPoiParams build() {
            return new HotelMapPoiParams(this);
        }
    }
}
