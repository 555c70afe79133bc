/*
 * Tests MapMarkerManager, which builds the Baidu detail map's POI markers from a
 * HotelMapPoiCacheBean and requests POI groups for a hotel. The constructor takes a map (null
 * where nothing is drawn), the bean and a starting category code. The tests check the icon for
 * each code, the tag and position of drawn markers, and that each group is requested once with its
 * outcome reported to a Handler.
 */
package ctrip.android.hotel.map.bean.marker;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;

import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.base.logical.util.map.CtripMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** POI markers of the Baidu detail map: icon and tag by category, one request per group. */
@RunWith(RobolectricTestRunner.class)
public class MapMarkerManagerTest {

    @Test
    public void everyCategoryHasItsOwnIcon() {
        // Icon lookup draws nothing, so no map is passed.
        MapMarkerManager manager = new MapMarkerManager(null, new HotelMapPoiCacheBean(), 19);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        StringBuilder names = new StringBuilder();
        for (int code : new int[]{19, 20, 21, 22, 23, 24, 5, 6}) {
            names.append(res.getResourceEntryName(manager.getIconResId(code))).append(' ');
        }
        // Icons are compared by resource entry name, in the same order as the codes above.
        assertEquals("hotel_map_traffic hotel_map_meal hotel_map_fun hotel_map_scenic hotel_map_shop hotel_marker_default "
                + "hotel_promotion_fullmap_icon hotel_return_fullmap_icon ", names.toString());
        // A code with no icon, such as 25, gives resource id 0.
        assertEquals(0, manager.getIconResId(25));
    }

    @Test
    public void markersAreTaggedByTheCurrentCategoryAndDrawnInBd09() {
        HotelMapPoiCacheBean bean = new HotelMapPoiCacheBean();
        HotelNearbyFacilityInformationViewModel poi = new HotelNearbyFacilityInformationViewModel();
        poi.name = "故宫博物院";
        poi.latitude = "39.916300";
        poi.longitude = "116.397200";
        // The same point goes into both the scenic and the hotel list, so each category shows it
        // and only the tag differs.
        bean.scenicList.add(poi);
        bean.hotelList.add(poi);
        MapMarkerManager manager = new MapMarkerManager(new MapView(RuntimeEnvironment.getApplication()).getMap(), bean, 22);
        manager.showMarkers(22);
        List<CtripMarker> markers = manager.getCurrentMarkers();
        // Category 22 tags its marker poi_other_type, and the POI object itself rides along under
        // markObject.
        assertEquals("poi_other_type", markers.get(0).getExtraInfo().getString("markType"));
        assertEquals(poi, markers.get(0).getExtraInfo().getSerializable("markObject"));
        // a GCJ-02 point is converted for the map
        assertEquals(39.9223, markers.get(0).getPosition().latitude, 1e-3);
        manager.setCategory(24);
        manager.showMarkers(24);
        assertEquals("poi_hotel_type", manager.getCurrentMarkers().get(0).getExtraInfo().getString("markType"));
        // with the Baidu switch on the points already are BD-09
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "true");
        manager.showMarkers(24);
        assertEquals(39.9163, manager.getCurrentMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void eachGroupIsRequestedOnceAndReportedToTheHandler() {
        List<String> messages = new ArrayList<>();
        // Records each message as what/arg1/arg2, so "2/1/20" means what 2, arg1 1 and arg2 20.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what + "/" + msg.arg1 + "/" + msg.arg2));
        HotelMapPoiCacheBean bean = new HotelMapPoiCacheBean();
        bean.hotelId = 1001;
        bean.hotelDataType = 1;
        bean.latitude = "39.914700";
        bean.longitude = "116.410300";
        MapMarkerManager manager = new MapMarkerManager(null, bean, 20);
        // This first request carries the hotel id, data type and coordinates set above, and settle
        // waits for its request thread.
        manager.requestPoiData(handler, null, 20);
        Host.settle();
        // the other non-hotel tabs share that first request
        manager.requestPoiData(handler, null, 21);
        manager.requestPoiData(handler, null, 24);
        Host.settle();
        // Only two messages arrive, because 21 sent nothing after 20 while 24 made its own
        // request. The shared answer filled restaurantList with two entries.
        assertEquals("[2/1/20, 3/1/24]", messages.toString());
        assertEquals(2, bean.restaurantList.size());
        // a failed request reports 0 and is not sent again
        manager = new MapMarkerManager(null, new HotelMapPoiCacheBean(), 19);
        messages.clear();
        manager.requestPoiData(handler, null, 19);
        Host.settle();
        manager.requestPoiData(handler, null, 19);
        Host.settle();
        assertEquals("[2/0/19]", messages.toString());
    }
}
