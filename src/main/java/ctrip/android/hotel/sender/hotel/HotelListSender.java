package ctrip.android.hotel.sender.hotel;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.model.HotelDetailSearchV2Request;
import ctrip.android.hotel.model.HotelDetailSearchV2Response;
import ctrip.android.hotel.model.HotelListSearchV2Request;
import ctrip.android.hotel.model.HotelListSearchV2Response;
import ctrip.android.hotel.model.model.HotelListInformationModel;
import ctrip.android.hotel.model.model.HotelQuerySettingModel;
import ctrip.android.hotel.sender.database.HotelDBUtils;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.view.common.constant.HotelConstant.HotelBusinessTypeEnum;
import ctrip.android.hotel.viewmodel.FilterSimpleDataModel;
import ctrip.android.hotel.viewmodel.filter.FilterNode;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterUtils;
import ctrip.android.hotel.viewmodel.hotel.HotelDetailCacheBean;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.HotelListEnterType;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.SortTypeOfHotel;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.android.hotel.viewmodel.utils.HotelUtil;
import ctrip.android.location.CTCountryType;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.enumclass.BasicDirectionTypeEnum;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * The hotel list and hotel detail requests.
 */
public class HotelListSender extends Sender {

    // query items of the list request (the backend reads the same numbers)
    private static final int ITEM_ZONE = 1;
    private static final int ITEM_CITY = 4;
    private static final int ITEM_PRICE = 5;
    private static final int ITEM_STAR = 6;
    private static final int ITEM_BRAND = 7;
    private static final int ITEM_KEYWORD = 8;
    private static final int ITEM_POSITION = 9;
    private static final int PAGE_SIZE = 50;

    private static HotelListSender instance;

    public static synchronized HotelListSender getInstance() {
        if (instance == null) {
            instance = new HotelListSender();
        }
        return instance;
    }

    /**
     * A list link with the parameters cityid, checkin and checkout (yyyyMMdd; default tonight in
     * that city), lat and lng (a search around that point), keyword. A city or a point is needed.
     */
    public SenderResultModel sendGetHotelListFromUrl(HotelListCacheBean bean, Uri uri) {
        HashMap<String, String> params = CtripURLUtil.getValueMap(uri);
        CityModel city = HotelDBUtils.getCityModelByCityId(StringUtil.toInt(params.get("cityid")));
        String lat = params.get("lat") == null ? "" : params.get("lat");
        String lng = params.get("lng") == null ? "" : params.get("lng");
        boolean overseas = city != null && city.countryEnum == CityModel.CountryEnum.Global;
        boolean located = HotelUtil.isLegalLocation(lng, lat);

        bean.cityModel = city;
        if (city != null) {
            bean.cityModelForCityList = new CityModelForCityList();
            bean.cityModelForCityList.cityModel = city;
        }
        bean.hotelBusinessTypeEnum = overseas ? HotelBusinessTypeEnum.HOTEL_OVERSEA : HotelBusinessTypeEnum.HOTEL_INLAND;
        bean.latitude = located ? lat : "";
        bean.longitude = located ? lng : "";
        bean.enterType = located ? HotelListEnterType.LOCATION : HotelListEnterType.CITY_CENTER;
        bean.sortType = located ? SortTypeOfHotel.Distance_UP : SortTypeOfHotel.CTRIP;
        bean.filterRoot = HotelAdvancedFilterRoot.getNewCityFilterRoot(null, city);
        if (located) {
            bean.filterRoot.setDefaultDistance(true, overseas);
        }
        String keyword = params.get("keyword");
        if (!StringUtil.emptyOrNull(keyword)) {
            bean.filterRoot.addSelectNode(new FilterSimpleDataModel("keyword", keyword, keyword));
        }
        String checkIn = params.get("checkin");
        bean.isTodayBeforeDawn = false;
        if (checkIn == null || !checkIn.matches("\\d{8}")) {
            Calendar today = HotelCacheableDB.instance().getCurrentDateForHotel(city == null ? 0 : city.cityID, "", "");
            checkIn = DateUtil.getCalendarStrBySimpleDateFormat(today, DateUtil.FORMAT_YYYYMMDD);
            // tonight's date is still yesterday's before dawn
            Calendar now = (Calendar) today.clone();
            now.setTimeInMillis(CtripTime.getCurrentCalendar().getTimeInMillis());
            bean.isTodayBeforeDawn = !checkIn.equals(DateUtil.getCalendarStrBySimpleDateFormat(now, DateUtil.FORMAT_YYYYMMDD));
        }
        String checkOut = params.get("checkout");
        bean.checkInDate = checkIn;
        bean.checkOutDate = checkOut != null && checkOut.matches("\\d{8}") ? checkOut : nextDay(checkIn);
        return sendGetHotelList(bean, city, bean.latitude, bean.longitude, bean.filterRoot, bean.sortType,
                bean.checkInDate, bean.checkOutDate, bean.isTodayBeforeDawn, 2,
                overseas ? CTCountryType.OVERSEA : CTCountryType.Domestic, bean.enterType);
    }

    /**
     * One page of hotels in the city, or around lat/lng (in the map's system, BD-09 when the Baidu
     * switch is on) for any entry but the city centre, with the filters and sort. The answer fills
     * the bean's result; the query fields are left to the caller. isTodayBeforeDawn and source do
     * not change the request (checkIn already is the before-dawn date; every caller is the map).
     */
    public SenderResultModel sendGetHotelList(final HotelListCacheBean bean, final CityModel city, final String lat, final String lng,
                                              HotelAdvancedFilterRoot filterRoot, SortTypeOfHotel sortType,
                                              String checkIn, String checkOut, boolean isTodayBeforeDawn, int source,
                                              final CTCountryType countryType, HotelListEnterType enterType) {
        final boolean located = enterType != null && enterType != HotelListEnterType.CITY_CENTER
                && HotelUtil.isLegalLocation(lng, lat);
        SenderResultModel result = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String businessType, StringBuilder errorOut) {
                if ((city == null || city.cityID <= 0) && !located) {
                    errorOut.append("a city or a legal position is needed");
                    return false;
                }
                return true;
            }
        }, "sendGetHotelList");
        if (!result.isCanSender()) {
            return result;
        }
        boolean overseas = countryType == CTCountryType.OVERSEA;
        HotelListSearchV2Request request = new HotelListSearchV2Request();
        // the remote switch 151130 puts the domestic maps on Baidu (BD-09)
        request.mapType = overseas ? 2 : HotelMapController.isSpecialOfferEnabled() ? 4 : 0;
        request.subBusinessType = overseas ? 2 : 1;
        request.searchSettingModel.cityID = city == null ? 0 : city.cityID;
        request.searchSettingModel.districtID = city == null ? 0 : city.districtID;
        request.searchSettingModel.checkInDate = checkIn;
        request.searchSettingModel.checkOutDate = checkOut;

        FilterSimpleDataModel distance = HotelAdvancedFilterUtils.getChildGroupSelectModel(filterRoot, "distance");
        if (located) {
            addItem(request, 2, ITEM_POSITION, lat + "|" + lng + (distance == null ? "" : "|" + distance.dataValue));
        }
        if (filterRoot != null) {
            for (FilterNode node : HotelAdvancedFilterUtils.getSelectLeafNodes(filterRoot)) {
                FilterSimpleDataModel data = node.getData();
                int itemType = itemTypeOf(data);
                if (itemType > 0) {
                    addItem(request, 1, itemType, itemType == ITEM_KEYWORD ? data.dataName : data.dataValue);
                }
            }
        }
        HotelListMainSender.setCurrentLocationInfo(request.hotelQuerySettingList, overseas ? 2 : 1);

        SortTypeOfHotel sort = sortType == null ? SortTypeOfHotel.CTRIP : sortType;
        request.sortingInfoModel.pageIndex = 1;
        request.sortingInfoModel.pageSize = PAGE_SIZE;
        request.sortingInfoModel.orderBy = sort.getValue();
        request.sortingInfoModel.direction = sort == SortTypeOfHotel.Price_UP || sort == SortTypeOfHotel.Distance_UP
                ? BasicDirectionTypeEnum.ASC : BasicDirectionTypeEnum.DESC;
        request.vendorMemberInfoList = HotelUtil.getVendorMemberInfoList(null);
        request.clientEnvironmentInfo = HotelUtil.getDeviceInfo();

        BusinessRequestEntity entity = BusinessRequestEntity.getInstance();
        entity.setRequestBean(request);
        senderService(result, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask task, int taskIndex) {
                HotelListSearchV2Response response = (HotelListSearchV2Response) task.getResponseEntityArr()[taskIndex].getResponseBean();
                ArrayList<HotelListInformationModel> items = response.hotelInfoList;
                bean.hotelList = WiseHotelInfoViewModel.transResponseModelToViewModelList(items, false, "");
                bean.localRelateHotelList = new ArrayList<WiseHotelInfoViewModel>();
                bean.hotelTotal = response.hotelTotal;
                bean.recommendInfo = response.recommendInfo;
                bean.cityIDFromResponse = response.cityID;
                bean.currentPositionModel = response.currentPositionModel;
                // the country of the city searched in, else of the hotels found, else as asked
                CityModel responseCity = response.cityID > 0 ? HotelDBUtils.getCityModelByCityId(response.cityID) : null;
                boolean overseasResult = responseCity != null ? responseCity.countryEnum == CityModel.CountryEnum.Global
                        : !items.isEmpty() ? items.get(0).hotelBasicInfo.hotelDataType == 2
                        : countryType == CTCountryType.OVERSEA;
                bean.hotelBusinessTypeEnum = overseasResult ? HotelBusinessTypeEnum.HOTEL_OVERSEA : HotelBusinessTypeEnum.HOTEL_INLAND;
                return true;
            }

            @Override
            public boolean senderFail(SenderTask task, int taskIndex) {
                return false;
            }
        }, entity);
        return result;
    }

    /** The hotel for the stay; the answer fills the detail bean. */
    public SenderResultModel sendGetHotelDetail(final HotelDetailCacheBean bean, final int hotelId,
                                                final String checkIn, final String checkOut) {
        SenderResultModel result = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String businessType, StringBuilder errorOut) {
                if (hotelId <= 0) {
                    errorOut.append("hotelID is needed");
                    return false;
                }
                return true;
            }
        }, "sendGetHotelDetail");
        if (!result.isCanSender()) {
            return result;
        }
        HotelDetailSearchV2Request request = new HotelDetailSearchV2Request();
        request.hotelID = hotelId;
        request.checkInDate = checkIn == null ? "" : checkIn;
        request.checkOutDate = checkOut == null ? "" : checkOut;
        BusinessRequestEntity entity = BusinessRequestEntity.getInstance();
        entity.setRequestBean(request);
        senderService(result, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask task, int taskIndex) {
                HotelDetailSearchV2Response response = (HotelDetailSearchV2Response) task.getResponseEntityArr()[taskIndex].getResponseBean();
                bean.hotelBasicInfo = response.hotelInfo.hotelBasicInfo;
                bean.checkInDate = checkIn;
                bean.checkOutDate = checkOut;
                if (bean.cityModel == null || bean.cityModel.cityID != bean.hotelBasicInfo.cityID) {
                    bean.cityModel = HotelDBUtils.getCityModelByCityId(bean.hotelBasicInfo.cityID);
                }
                return true;
            }

            @Override
            public boolean senderFail(SenderTask task, int taskIndex) {
                return false;
            }
        }, entity);
        return result;
    }

    // the query item of a filter choice; 0 for the ones sent otherwise (distance, places with a position)
    private static int itemTypeOf(FilterSimpleDataModel data) {
        switch (data.dataType) {
            case "zone":
                return ITEM_ZONE;
            case "city":
                return ITEM_CITY;
            case "price":
                return ITEM_PRICE;
            case "star":
                return ITEM_STAR;
            case "brand":
                return ITEM_BRAND;
            case "keyword":
                return data.hasPosition() ? 0 : ITEM_KEYWORD;
            default:
                return 0;
        }
    }

    private static void addItem(HotelListSearchV2Request request, int queryType, int itemType, String value) {
        HotelQuerySettingModel item = new HotelQuerySettingModel();
        item.queryType = queryType;
        item.itemType = itemType;
        item.itemValue = value;
        request.hotelQuerySettingList.add(item);
    }

    private static String nextDay(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
                Integer.parseInt(date.substring(6, 8)));
        return DateUtil.getCalendarStrBySimpleDateFormat(DateUtil.calculateCalendar(calendar, Calendar.DAY_OF_MONTH, 1), DateUtil.FORMAT_YYYYMMDD);
    }
}
