/*
 * Drives HotelListSender through CtripServerManager. Each request model the sender returns is
 * wrapped in a business send model with a listener, and Host.settle() lets the exchange finish
 * before the result is read. On success the listener reads hotel ids from the same cache bean the
 * sender was given, so one bean has to be passed both to the sender and to run. The tests cover
 * queries by city or by point, radius, sort and filters, and how a hotel_map link is turned into
 * bean fields.
 */
package ctrip.android.hotel.sender.hotel;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.sender.database.HotelDBUtils;
import ctrip.android.hotel.view.common.constant.HotelConstant.HotelBusinessTypeEnum;
import ctrip.android.hotel.viewmodel.FilterSimpleDataModel;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.HotelListEnterType;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.SortTypeOfHotel;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.android.location.CTCountryType;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel.BussinessSendModelBuilder;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list request built from the map's query, its answer in the bean, and the list link. */
@RunWith(RobolectricTestRunner.class)
public class HotelListSenderTest {

    /**
     * Written by the anonymous listener inside run and returned from there, so each run starts by
     * resetting it.
     */
    private String outcome;

    // the hotel ids found, or the failure
    private String run(HotelListCacheBean bean, SenderResultModel request) {
        // The success callback appends to this field, so ids from an earlier run would otherwise
        // lead the result.
        outcome = "";
        CtripServerManager.getTargetNow(new BussinessSendModelBuilder(request).addServerInterface(new CtripServerInterfaceNormal() {
            @Override
            public void bussinessSuccess(String tag, ResponseModel responseModel, boolean isCache) {
                // Ids come from bean.hotelList rather than from responseModel, so this relies on
                // the sender having written the answer into the bean before calling back.
                for (WiseHotelInfoViewModel hotel : bean.hotelList) {
                    outcome += hotel.hotelBasicInfo.hotelID + " ";
                }
            }

            @Override
            public void bussinessFail(String tag, ResponseModel responseModel, boolean isCache) {
                // A failure replaces the text with errorInfo, which the tests compare as the
                // message.
                outcome = responseModel.errorInfo;
            }
        }).create(), null, null);
        // Runs the pending work so that one of the callbacks has set outcome before it is read.
        Host.settle();
        // Drops the space left after the last id.
        return outcome.trim();
    }

    /**
     * Longitude and dates are fixed here. The city is looked up by id, and the tests pass 0 where
     * no city is meant.
     */
    private String list(HotelListCacheBean bean, int cityId, String lat, HotelAdvancedFilterRoot root, SortTypeOfHotel sort,
                        CTCountryType country, HotelListEnterType enter) {
        return run(bean, HotelListSender.getInstance().sendGetHotelList(bean, HotelDBUtils.getCityModelByCityId(cityId), lat,
                "116.4103", root, sort, "20250301", "20250302", false, 2, country, enter));
    }

    @Test
    public void cityOrPointWithRadiusSortAndFilters() {
        HotelListCacheBean bean = new HotelListCacheBean();
        HotelAdvancedFilterRoot root = HotelAdvancedFilterRoot.getDefaultFilterRoot();
        // the city centre ignores the point
        assertEquals("1006 1004 1005 1002 1001 1003", list(bean, 1, "39.9147", root, SortTypeOfHotel.Price_UP,
                CTCountryType.Domestic, HotelListEnterType.CITY_CENTER));
        // The total counts all six hotels of the city, not just the ids shown.
        assertEquals(6, bean.hotelTotal);
        // A 1 km distance choice with LOCATION and no city narrows the list to two hotels sorted
        // nearest first. The response still names city 1.
        root.addSelectNode(new FilterSimpleDataModel("distance", "1公里", "1"));
        assertEquals("1001 1002", list(bean, 0, "39.9147", root, SortTypeOfHotel.Distance_UP, CTCountryType.Domestic,
                HotelListEnterType.LOCATION));
        assertEquals(1, bean.cityIDFromResponse);
        root.setDefaultDistance(false);
        root.addSelectNode(new FilterSimpleDataModel("star", "五星/豪华", "5"));
        // An empty latitude and a null sort are accepted. The five-star choice leaves two hotels.
        assertEquals("1003 1001", list(bean, 1, "", root, null, CTCountryType.Domestic, HotelListEnterType.CURRENT));
        // neither a city nor a legal point
        assertEquals("a city or a legal position is needed", list(bean, 0, "91", root, null, CTCountryType.Domestic,
                HotelListEnterType.LOCATION));
    }

    @Test
    public void listLinkSearchesAroundItsPointWithTheKeyword() {
        HotelListCacheBean bean = new HotelListCacheBean();
        // A link with a point and a keyword becomes a LOCATION search sorted by distance, with a
        // default 5 km radius and the keyword as a choice in the filter text.
        assertEquals("1002 1004", run(bean, HotelListSender.getInstance().sendGetHotelListFromUrl(bean, Uri.parse(
                "ctrip://wireless/hotel_map?cityid=1&checkin=20250301&checkout=20250303&lat=39.9147&lng=116.4103&keyword=%E6%B5%B7%E6%A3%A0"))));
        assertEquals(HotelListEnterType.LOCATION + " " + SortTypeOfHotel.Distance_UP, bean.enterType + " " + bean.sortType);
        assertEquals("5公里,海棠", bean.filterRoot.getSelectFilterTextForMap());
        // Dates present in the link are kept as given.
        assertEquals("20250301-20250303", bean.checkInDate + "-" + bean.checkOutDate);
        // no legal point and no dates: the city centre from tonight, one night
        bean = new HotelListCacheBean();
        // The value "abc" is not a number, so there is no point and city 633's centre is searched.
        // That city also marks the bean as an overseas business type.
        assertEquals("4002 4001", run(bean, HotelListSender.getInstance().sendGetHotelListFromUrl(bean,
                Uri.parse("ctrip://wireless/hotel_map?cityid=633&lat=abc&lng=1"))));
        assertEquals(HotelListEnterType.CITY_CENTER, bean.enterType);
        assertEquals(HotelBusinessTypeEnum.HOTEL_OVERSEA, bean.hotelBusinessTypeEnum);
        // BASIC_ISO_DATE reads yyyyMMdd. plusDays crosses month ends, so 20250228 is followed by
        // 20250301.
        java.time.LocalDate in = java.time.LocalDate.parse(bean.checkInDate, java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(in.plusDays(1).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), bean.checkOutDate);
    }
}
