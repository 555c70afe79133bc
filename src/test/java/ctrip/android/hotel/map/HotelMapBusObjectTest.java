/*
 * Tests the hotel_map bus jobs by calling BusObject.callData with a job name and arguments, as
 * another module would, from a started hotel list page. Most jobs open a map activity, which
 * Host.next then starts so its view data, extras, intent and map markers can be checked. A remark
 * stored under 151130 in HotelCacheableDB changes which domestic map classes the jobs pick. List
 * data comes from a real list request built from a URL query and settled before use.
 */
package ctrip.android.hotel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.map.bean.model.MarkerItem;
import ctrip.android.hotel.map.view.HotelUrlMapLaunchActivity;
import ctrip.android.hotel.map.view.amap.HotelDetailMapActivity;
import ctrip.android.hotel.map.view.amap.HotelListMapActivity;
import ctrip.android.hotel.map.view.baidumap.HotelDetailBaiduMapActivityV2;
import ctrip.android.hotel.map.view.baidumap.HotelListBaiduMapActivity;
import ctrip.android.hotel.map.view.google.OverseaHotelDetailMapActivity;
import ctrip.android.hotel.map.view.google.OverseaHotelListMapActivity;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.sender.hotel.HotelListSender;
import ctrip.android.hotel.view.UI.list.HotelListActivity;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.bus.BusObject;

/** The bus jobs, called as another module calls them: BusObject.callData(context, "hotel_map/...", args). */
@RunWith(RobolectricTestRunner.class)
public class HotelMapBusObjectTest {

    /**
     * The page that every callData call passes as context and, for the jumping jobs, as the
     * activity whose next started intent Host.next reads.
     */
    private CtripBaseActivityV2 listPage;

    @Before
    public void setUp() {
        // Cleared before the page starts, so each test begins with the remark empty whatever an
        // earlier test left behind.
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "");
        listPage = Host.start(HotelListActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        Host.destroyAll();
        // Cleared again because some tests set it to "true".
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "");
    }

    /** The list page's search result, as the hotel list module holds it. */
    private HotelListCacheBean search(String query) {
        HotelListCacheBean bean = new HotelListCacheBean();
        CtripServerManager.getTargetNow(new CtripBussinessExchangeModel.BussinessSendModelBuilder(HotelListSender.getInstance()
                .sendGetHotelListFromUrl(bean, Uri.parse("ctrip://wireless/hotel_map?" + query))).create(), null, listPage);
        // Waits for the request threads and the main looper, so the bean is filled when it is
        // returned.
        Host.settle();
        return bean;
    }

    @Test
    public void getMapClass() {
        String[] tags = {"list_map_tag", "detail_map_tag", "oversea_list_map_tag", "url_map_lanch_activity_tag",
                "oversea_detail_map_tag", "other"};
        Class<?>[] amap = {HotelListMapActivity.class, HotelDetailMapActivity.class, OverseaHotelListMapActivity.class,
                HotelUrlMapLaunchActivity.class, OverseaHotelDetailMapActivity.class, null};
        Class<?>[] baidu = {HotelListBaiduMapActivity.class, HotelDetailBaiduMapActivityV2.class,
                OverseaHotelListMapActivity.class, HotelUrlMapLaunchActivity.class, OverseaHotelDetailMapActivity.class, null};
        // With the remark empty, each tag maps to its AMap-based or overseas class, and an unknown
        // tag such as "other" yields null.
        for (int i = 0; i < tags.length; i++) {
            assertEquals(tags[i], amap[i], BusObject.callData(listPage, "hotel_map/get_map_class", tags[i]));
        }
        // With the remark set, only the domestic list and detail tags change to the Baidu classes.
        // The overseas and URL-launch classes stay the same.
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "true");
        for (int i = 0; i < tags.length; i++) {
            assertEquals(tags[i], baidu[i], BusObject.callData(listPage, "hotel_map/get_map_class", tags[i]));
        }
    }

    @Test
    public void goToListMap() {
        // cityid=2 opens the AMap list map, which receives the same bean and the first-position
        // argument 3 as an extra.
        HotelListCacheBean inland = search("cityid=2");
        BusObject.callData(listPage, "hotel_map/go_to_list_map", listPage, null, inland, 3);
        HotelListMapActivity map = Host.next(listPage);
        assertSame(inland, map.mViewData);
        assertEquals(3, map.mExtraData.getInt("Key_Hotel_First_Position"));
        // The expected count is one marker per hotel plus one more, so a result of 20 hotels would
        // need 21 markers.
        assertEquals(inland.hotelList.size() + 1, mapOf(map, R.id.hotel_list_map_fragment).getMapScreenMarkers().size());

        // cityid=633 opens the Google-based overseas page, which gets the bean but no extras
        // bundle.
        HotelListCacheBean overseas = search("cityid=633");
        BusObject.callData(listPage, "hotel_map/go_to_list_map", listPage, null, overseas, 3);
        OverseaHotelListMapActivity google = Host.next(listPage);
        assertSame(overseas, google.mViewData);
        assertNull(google.mExtraData);
    }

    @Test
    public void goToMainListMap() {
        HotelListCacheBean inland = search("cityid=1");
        // A non-null fourth argument makes this job start nothing.
        BusObject.callData(listPage, "hotel_map/go_to_main_list_map", listPage, "not null", inland);
        assertNull(Shadows.shadowOf(listPage).getNextStartedActivity());

        // With the remark set and null in that slot, the Baidu list map opens, and unlike
        // go_to_list_map it gets no first-position extra.
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "true");
        BusObject.callData(listPage, "hotel_map/go_to_main_list_map", listPage, null, inland);
        HotelListBaiduMapActivity baidu = Host.next(listPage);
        assertSame(inland, baidu.mViewData);
        assertFalse(baidu.mExtraData.containsKey("Key_Hotel_First_Position"));
    }

    /**
     * Parameters in the shape the detail-map job reads. In these tests hotelType 1 opens the AMap
     * detail map and 2 the overseas page, and cordsBundle holds the coordinates under the keys
     * that map uses.
     */
    private static HashMap<String, Object> detailParams(int hotelType, Bundle cords) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("hotelType", hotelType);
        params.put("cordsBundle", cords);
        params.put("hotelName", "上海外滩云栖酒店");
        params.put("hotelAddress", "中山东一路");
        params.put("cityID", 2);
        params.put("hotelID", 2001);
        params.put("hotelPageType", 1);
        params.put("sosoUrl", "https://street.example/pano?id=1");
        params.put("poiTabIndex", -1);
        return params;
    }

    @Test
    public void goToDetailMapWithMapParams() {
        Bundle cords = new Bundle();
        cords.putString("mGeoLatStr", "31.2400");
        cords.putString("mGeoLongStr", "121.4900");
        BusObject.callData(listPage, "hotel_map/go_to_detail_map_with_map_params", detailParams(1, cords));
        HotelDetailMapActivity amap = Host.next(listPage);
        // The first marker is the hotel's. Its title is hotelName and its position is the parsed
        // coordinate strings, here 31.24, 121.49.
        Marker hotel = mapOf(amap, R.id.activity_hotel_detail_map).getMapScreenMarkers().get(0);
        assertEquals("上海外滩云栖酒店", hotel.getTitle());
        assertEquals(new LatLng(31.24, 121.49), hotel.getPosition());
        // The street URL and hotel id pass through to the detail map as intent extras.
        assertEquals("https://street.example/pano?id=1", amap.getIntent().getStringExtra("soso_street_url"));
        assertEquals(2001, amap.getIntent().getIntExtra("hotel_id", 0));

        Bundle google = new Bundle();
        google.putString("mGeoLatStr_google", "35.6812");
        google.putString("mGeoLongStr_google", "139.7671");
        BusObject.callData(listPage, "hotel_map/go_to_detail_map_with_map_params", detailParams(2, google));
        OverseaHotelDetailMapActivity overseas = Host.next(listPage);
        // The overseas page draws its map in a WebView. The test fetches the bridge registered as
        // "mapDAO", calls onMapLoaded as the page's script would, and settles before reading the
        // hotel item back.
        OverseaHotelDetailMapActivity.MapJsBridge page = (OverseaHotelDetailMapActivity.MapJsBridge) Shadows.shadowOf(
                (WebView) overseas.findViewById(R.id.id_google_map_webview)).getJavascriptInterface("mapDAO");
        page.onMapLoaded();
        Host.settle();
        assertEquals(35.6812, page.getItemLat(0), 1e-9);
        assertTrue(page.getItemName(0), page.getItemName(0).contains("上海外滩云栖酒店"));
    }

    @Test
    public void autoZoomSpanAndCountMarkerOnMap() {
        HotelListCacheBean inland = search("cityid=2");
        BusObject.callData(listPage, "hotel_map/go_to_list_map", listPage, null, inland, 0);
        AMap aMap = mapOf(Host.next(listPage), R.id.hotel_list_map_fragment);
        ArrayList<MarkerItem> items = new ArrayList<>();
        items.add(new MarkerItem(new LatLng(31.20, 121.40), null, 0));
        items.add(new MarkerItem(new LatLng(31.30, 121.55), null, 1));
        // auto_zoom_span must move the camera so that both points fall inside the visible bounds.
        BusObject.callData(listPage, "hotel_map/auto_zoom_span", aMap, items);
        LatLngBounds visible = aMap.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.contains(items.get(0).getLatLng()) && visible.contains(items.get(1).getLatLng()));
        // A third point far from the first two lies outside those bounds, so countMarkerOnMap
        // counts 2 of the 3 items. A null list yields null rather than 0.
        items.add(new MarkerItem(new LatLng(39.91, 116.40), null, 2));
        assertEquals(2, BusObject.callData(listPage, "hotel_map/countMarkerOnMap", aMap, items));
        assertNull(BusObject.callData(listPage, "hotel_map/countMarkerOnMap", aMap, null));
    }

    @Test
    public void baiduMapSwitchAction() {
        // Each of the two calls returns a new HotelMapPoiCacheBean, not the previous one.
        Object first = BusObject.callData(listPage, "hotel_map/baidu_map_switch_action");
        assertTrue(first instanceof HotelMapPoiCacheBean);
        assertNotSame(first, BusObject.callData(listPage, "hotel_map/baidu_map_switch_action"));
    }

    /**
     * Reads the AMap from the SupportMapFragment with the given id. The cast needs the activity to
     * be a CtripBaseActivityV2.
     */
    private static AMap mapOf(Activity activity, int fragmentId) {
        return ((SupportMapFragment) ((CtripBaseActivityV2) activity).getSupportFragmentManager()
                .findFragmentById(fragmentId)).getMap();
    }
}
