/*
 * Drives the nearby-facility and nearby-hotel requests of HotelMapPoiHelper end to end, and checks
 * how HotelMapSender fills a HotelMapPoiCacheBean and parses a detail-map link. Each request
 * reports success or failure through a callback that appends to results. The facilities helper
 * sends, settles and takes the oldest result, so exactly one answer per call is expected. The bean
 * helper fixes hotel 1001, its data type and its longitude, and each test steers the answer by
 * varying the latitude, the alternative coordinate pairs or the stored switch value.
 */
package ctrip.android.hotel.map.sender;

import static org.junit.Assert.*;

import android.net.Uri;

import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.map.nav.HotelMapPoiHelper;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The two nearby requests through the transport and the backend, and the detail-map link. */
@RunWith(RobolectricTestRunner.class)
public class HotelMapSenderTest {

    /**
     * Callback results in arrival order, shared by the facility and hotel requests of one test.
     */
    private final List<Boolean> results = new ArrayList<>();

    // around hotel 1001 in Beijing (hotels.csv)
    private static HotelMapPoiCacheBean bean(String lat) {
        HotelMapPoiCacheBean bean = new HotelMapPoiCacheBean();
        bean.hotelId = 1001;
        bean.hotelDataType = 1;
        bean.latitude = lat;
        bean.longitude = "116.410300";
        return bean;
    }

    private boolean facilities(HotelMapPoiCacheBean bean) {
        HotelMapPoiHelper.sendPoiRequest(null, bean, results::add);
        Host.settle();
        // Removing index 0 throws if no answer arrived, which fails the test at once.
        return results.remove(0);
    }

    // sizes of the traffic, food, entertainment, shopping and scenic lists
    private static String sizes(HotelMapPoiCacheBean b) {
        // The counts are joined with spaces so one assertion checks all five lists.
        return b.trafficList.size() + " " + b.restaurantList.size() + " " + b.entertainmentList.size() + " "
                + b.shoppingList.size() + " " + b.scenicList.size();
    }

    @Test
    public void facilitiesFillTheCategoryListsNearestFirst() {
        HotelMapPoiCacheBean bean = bean("39.914700");
        assertTrue(facilities(bean));
        // the traffic entry without a name is left out
        assertEquals("2 2 1 3 3", sizes(bean));
        // Index 0 of each list is its nearest entry.
        assertEquals("全聚德烤鸭店(王府井店)", bean.restaurantList.get(0).name);
        assertEquals("故宫博物院", bean.scenicList.get(0).name);
        // The sender also fills sosoUrl from the bean's own coordinate strings, latitude first,
        // exactly as given.
        assertTrue(bean.sosoUrl.contains("streetview?coord=39.914700,116.410300"));
    }

    @Test
    public void badInputFailsAndAFarPointEmptiesTheLists() {
        HotelMapPoiCacheBean bean = bean("");
        // no coordinate in any system: refused before sending
        assertFalse(facilities(bean));
        // the Google pair stands in for the primary one; a latitude out of range is refused by the backend
        bean.latitudeGoogle = "91";
        bean.longitudeGoogle = "116.41";
        assertFalse(facilities(bean));
        bean = bean("39.914700");
        assertTrue(facilities(bean));
        // The point is moved to latitude 30.0 and hotelId cleared. The call still succeeds, but
        // the lists filled by the previous call come back empty, so each answer replaces the lists
        // rather than appending. sosoUrl keeps its old value when nothing is found.
        bean.latitude = "30.0";
        bean.hotelId = 0;
        bean.sosoUrl = "kept";
        assertTrue(facilities(bean));
        assertEquals("0 0 0 0 0", sizes(bean));
        assertEquals("kept", bean.sosoUrl);
    }

    @Test
    public void theBaiduSwitchAsksAndAnswersInBd09() {
        // Storing "true" under 151130 makes the request use the Baidu pair. The primary latitude 1
        // lies far from the hotel, so a non-empty scenic list shows the Baidu pair was the one
        // sent.
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "true");
        // The hotel's AMap point is converted to Baidu coordinates, which the bean then carries as
        // strings.
        CtripLatLng hotel = CtripBaiduMapUtil.convertAmapDoubleLatLngToBaidu(39.9147, 116.4103);
        HotelMapPoiCacheBean bean = bean("1");
        bean.latitudeBaidu = String.valueOf(hotel.latitude);
        bean.longtitudeBaidu = String.valueOf(hotel.longitude);
        assertTrue(facilities(bean));
        // The palace's AMap point, converted the same way, must match the first scenic entry to
        // within 1e-6. This shows the answers come back in Baidu coordinates too.
        CtripLatLng palace = CtripBaiduMapUtil.convertAmapDoubleLatLngToBaidu(39.9163, 116.3972);
        assertEquals(palace.latitude, Double.parseDouble(bean.scenicList.get(0).latitude), 1e-6);
        assertEquals(palace.longitude, Double.parseDouble(bean.scenicList.get(0).longitude), 1e-6);
    }

    @Test
    public void nearbyHotelsLeaveOutTheHotelItselfAndHourlyRooms() {
        HotelMapPoiCacheBean bean = bean("39.914700");
        // sendPoiDetailRequest fills hotelList and reports once through the same callback.
        HotelMapPoiHelper.sendPoiDetailRequest(null, bean, results::add);
        Host.settle();
        assertEquals("[true]", results.toString());
        // 1001 is hidden by the request, 1006 (price type 5) dropped by the sender
        StringBuilder ids = new StringBuilder();
        for (HotelNearbyFacilityInformationViewModel hotel : bean.hotelList) {
            ids.append(hotel.poiHotel.hotelBasicInfo.hotelID).append(' ');
        }
        // Remaining ids are listed in list order; the trailing space comes from the loop.
        assertEquals("1002 1005 1004 1003 ", ids.toString());
        // Entry coordinates are six-decimal strings, compared here as text.
        assertEquals("39.912500", bean.hotelList.get(0).latitude);
    }

    @Test
    public void detailMapLinkFillsTheBeanWithoutARequest() {
        HotelMapPoiCacheBean bean = new HotelMapPoiCacheBean();
        // c1 to c5 give the name, latitude, longitude, address and hotel id; c6 is the data type
        // and c7 the city id. c6 = 3 is not kept and becomes 1, while c8 = 20 becomes poiType.
        // isUnSync is false because the bean is filled at once.
        assertFalse(HotelMapSender.getInstance().loadHotelDetailMapFromUrl(bean,
                Uri.parse("ctrip://x?c1=a&c2=39.9&c3=116.4&c4=b&c5=1001&c6=3&c7=1&c8=20")).isUnSync());
        assertEquals("a|39.9|116.4|b|1001|1|1|20", bean.hotelName + "|" + bean.latitude + "|" + bean.longitude
                + "|" + bean.hotelAddress + "|" + bean.hotelId + "|" + bean.cityId + "|" + bean.hotelDataType + "|" + bean.poiType);
        // A link with only c6 resets the other fields: empty name, id 0 and poiType -1. Data type
        // 2 is kept as given.
        HotelMapSender.getInstance().loadHotelDetailMapFromUrl(bean, Uri.parse("ctrip://x?c6=2"));
        assertEquals("|0|2|-1", bean.hotelName + "|" + bean.hotelId + "|" + bean.hotelDataType + "|" + bean.poiType);
        // a missing or unknown data type becomes 1
        HotelMapSender.getInstance().loadHotelDetailMapFromUrl(bean, Uri.parse("ctrip://x"));
        assertEquals(1, bean.hotelDataType);
    }
}
