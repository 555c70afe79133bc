package ctrip.android.hotel.map.bean.model;

import android.os.Bundle;

import ctrip.android.hotel.model.model.HotelpPlaceInformationModel;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;

import java.util.ArrayList;

public class HotelMapPoiParams {
    private int pageIndex;
    private Bundle extras;
    private int limit;
    private String keyword;
    private String cityName;
    private int radius;
    private HotelMapPoiCacheBean.HotelPageType pageType;
    private ArrayList<HotelpPlaceInformationModel> placeList;
    private String searchText;
    private String title;

    private int sortType = -1;

    public int getPageIndex() {
        return pageIndex;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCityName() {
        return cityName;
    }

    public int getRadius() {
        return radius;
    }

    public int getLimit() {
        return limit;
    }

    public HotelMapPoiCacheBean.HotelPageType getPageType() {
        return pageType;
    }

    public ArrayList<HotelpPlaceInformationModel> getPlaceList() {
        return placeList;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getTitle() {
        return title;
    }

    public int getSortType() {
        return sortType;
    }

    public HotelMapPoiParams(Builder builder) {
        this.pageIndex = builder.pageIndex;
        this.extras = builder.extras;
        this.placeList = builder.placeList;
        this.keyword = builder.keyword;
        this.cityName = builder.cityName;
        this.radius = builder.radius;
        this.limit = builder.limit;
        this.pageType = builder.pageType;
        this.sortType = builder.sortType;
        this.title = builder.title;
    }

    public static class Builder {
        private int pageIndex;
        private Bundle extras;
        private int limit;
        private String keyword;
        private String cityName;
        private int radius;
        private HotelMapPoiCacheBean.HotelPageType pageType;
        private ArrayList<HotelpPlaceInformationModel> placeList;
        private String title;

        private int sortType = -1;

        public Builder setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Builder setCityName(String cityName) {
            this.cityName = cityName;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setPlaceList(ArrayList<HotelpPlaceInformationModel> paramPlacelist) {
            this.placeList = paramPlacelist;
            return this;
        }

        public Builder setTitle(String paramTitle) {
            this.title = paramTitle;
            return this;
        }

        public Builder setSortType(int params) {
            this.sortType = params;
            return this;
        }

        public Builder setPageType(HotelMapPoiCacheBean.HotelPageType pageType) {
            this.pageType = pageType;
            return this;
        }

        public HotelMapPoiParams build() {
            return new HotelMapPoiParams(this);
        }
    }
}
