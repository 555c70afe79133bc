/*
 * Exercises HotelMapController in two ways. First, its static choice of map screen class by tag,
 * which depends on a value stored in HotelCacheableDB under 151130. Second, camera fitting and
 * visibility counting on a real AMap 2D map hosted in a Robolectric activity. The second test
 * builds, lays out and settles the map view before taking its AMap, and tears down the view and
 * then the activity at the end.
 */
package ctrip.android.hotel.map.nav;

import static org.junit.Assert.*;

import android.app.Activity;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;

import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.map.bean.model.MarkerItem;
import ctrip.android.hotel.map.view.amap.HotelDetailMapActivity;
import ctrip.android.hotel.map.view.amap.HotelListMapActivity;
import ctrip.android.hotel.map.view.baidumap.HotelDetailBaiduMapActivityV2;
import ctrip.android.hotel.map.view.baidumap.HotelListBaiduMapActivity;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Screen choice by the remote switch, and fitting the AMap camera to markers. */
@RunWith(RobolectricTestRunner.class)
public class HotelMapControllerTest {

    @Test
    public void onlyTheExactSwitchValueTrueChoosesTheBaiduScreens() {
        // Before any value is stored, the list tag yields the AMap list screen.
        assertEquals(HotelListMapActivity.class, HotelMapController.getMapActivityClass("list_map_tag"));
        // Upper-case "TRUE" still leaves the AMap screens in place. Only the exact lower-case
        // "true" switches both tags to the Baidu classes.
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "TRUE");
        assertEquals(HotelDetailMapActivity.class, HotelMapController.getMapActivityClass("detail_map_tag"));
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "true");
        assertEquals(HotelListBaiduMapActivity.class, HotelMapController.getMapActivityClass("list_map_tag"));
        assertEquals(HotelDetailBaiduMapActivityV2.class, HotelMapController.getMapActivityClass("detail_map_tag"));
        // The overseas list tag is answered with null, even with the value set to "true".
        assertNull(HotelMapController.getMapActivityClass("oversea_list_map_tag"));
    }

    @Test
    public void zoomToFitCentresOnePlaceAndBoundsSeveral() {
        // Network access is switched off before the MapView is built, so creating the map does not
        // reach the network.
        MapsInitializer.setNetworkEnable(false);
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        MapView mapView = new MapView(host.get());
        mapView.onCreate(null);
        host.get().setContentView(mapView);
        Host.settle();
        AMap aMap = mapView.getMap();
        // getInstance takes the map it acts on. Passing null further down gives a controller with
        // no map.
        HotelMapController controller = HotelMapController.getInstance(aMap);
        ArrayList<MarkerItem> items = new ArrayList<>();
        items.add(new MarkerItem(new LatLng(39.9147, 116.4103), null, 0));
        items.add(new MarkerItem(new LatLng(39.9147, 116.4103), null, 1));
        // markers on one spot: centred at zoom 15 rather than an empty bounds
        controller.zoomToFit(items);
        assertEquals(15f, aMap.getCameraPosition().zoom, 0.01);
        assertEquals(39.9147, aMap.getCameraPosition().target.latitude, 1e-4);

        // A point a few kilometres east and one several degrees further south force a real bounds
        // fit. All four markers must then lie in the visible region.
        items.add(new MarkerItem(new LatLng(39.9092, 116.4590), null, 2));
        items.add(new MarkerItem(new LatLng(31.2397, 121.4905), null, 3));
        controller.zoomToFit(items);
        assertEquals(4, controller.countVisible(items));
        // Fitting only the first three leaves the southern point outside the view, so counting all
        // four gives 3.
        controller.zoomToFit(new ArrayList<>(items.subList(0, 3)));
        assertEquals(3, controller.countVisible(items));
        // without a map nothing moves and nothing is counted
        assertEquals(0, HotelMapController.getInstance(null).countVisible(items));
        // Ends the map view's lifecycle, which onCreate started above, before the host activity is
        // paused, stopped and destroyed.
        mapView.onDestroy();
        host.pause().stop().destroy();
    }
}
