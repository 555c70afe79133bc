/*
 * Runs HotelDetailMapActivity end to end on an AMap 2D map against the backend. Screens are opened
 * through the same bus job, deep link or goNext call the program uses. The tests then tap tabs,
 * rows, markers and buttons, and read the map's markers and camera, the list rows, texts, dialogs,
 * toasts and started Intents. setUp stores "false" under 151130, so the controller picks this AMap
 * screen, and resets statics. Every interaction is followed by later() so that delayed redraws
 * have run before anything is asserted. The device position, map apps and geocoder answers are set
 * through Robolectric shadows.
 */
package ctrip.android.hotel.map.view.amap;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ctrip.android.activity.helper.ActivityInfoConfig;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.map.R;
import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.map.view.StreetScenicActivity;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.view.UI.detail.HotelDetailActivity;
import ctrip.android.hotel.view.common.view.SlidingUpPanelLayout;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.BusObject;
import ctrip.business.util.DeviceInfoUtil;

/** The AMap detail map (HotelDetailMapActivity with NearbyFacilityAdapter), its jobs end to end against the backend. */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailMapActivityTest {
    // hotel 1001 of hotels.csv
    private static final String NAME = "北京王府井云栖酒店", ADDRESS = "东城区王府井大街88号";
    /**
     * Hotel 1001's coordinates, which the camera, route and deep-link assertions compare against.
     */
    private static final double LAT = 39.9147, LNG = 116.4103;

    @Before
    public void setUp() throws Exception {
        // Stored before each test, because "true" would route detail_map_tag to the Baidu detail
        // screen instead.
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "false");
        Host.resetStatics();
    }

    @After
    public void tearDown() {
        Host.destroyAll();
    }

    // ---- starting the screen as the program does

    private static HashMap<String, Object> params(String lat, String lng, int cityId, int hotelId, String sosoUrl, int tab) {
        Bundle cords = new Bundle();
        cords.putString("mGeoLatStr", lat);
        cords.putString("mGeoLongStr", lng);
        HashMap<String, Object> p = new HashMap<>();
        p.put("hotelType", 1);
        p.put("cordsBundle", cords);
        p.put("placeList", null);
        p.put("hotelName", NAME);
        p.put("hotelAddress", ADDRESS);
        p.put("cityID", cityId);
        p.put("hotelID", hotelId);
        p.put("hotelPageType", 1);
        p.put("sosoUrl", sosoUrl);
        p.put("poiTabIndex", tab);
        return p;
    }

    /** The hotel detail page calls the bus job; the Intent of MapIntentHelper starts the screen. */
    private static HotelDetailMapActivity busJob(HashMap<String, Object> params) {
        // The bus job is called with this hotel page, and the map it starts is then taken as the
        // page's next activity.
        HotelDetailActivity from = Host.start(HotelDetailActivity.class, new Intent());
        BusObject.callData(from, "hotel_map/go_to_detail_map_with_map_params", params);
        HotelDetailMapActivity screen = Host.next(from);
        // later() lets the first marker draw and any anchored tab's answer arrive before the test
        // looks.
        later();
        return screen;
    }

    private static HotelDetailMapActivity hotel1001(int tab) {
        // Tab codes seen in these tests: -1 none, 19 traffic, 20 food, 22 scenic.
        return busJob(params(String.valueOf(LAT), String.valueOf(LNG), 1, 1001, "", tab));
    }

    /** Runs what the screen posted with a delay (marker redraws) and lets the tap debounce pass. */
    private static void later() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Host.settle();
    }

    private static void tap(View v) {
        // performClick also fires on hidden views, so visibility is asserted first, as a user
        // could only tap a shown control.
        assertTrue(v.isShown());
        v.performClick();
        Host.settle();
        later();
    }

    private static AMap map(HotelDetailMapActivity a) {
        // The map comes from the SupportMapFragment in the activity_hotel_detail_map container.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.activity_hotel_detail_map)).getMap();
    }

    private static List<Marker> poiMarkers(HotelDetailMapActivity a) {
        List<Marker> list = new ArrayList<>();
        for (Marker m : map(a).getMapScreenMarkers()) {
            // A POI marker carries its facility model as the marker object. The hotel marker
            // carries the cache bean, and highlight markers carry none.
            if (m.getObject() instanceof HotelNearbyFacilityInformationViewModel) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Returns null when no POI marker has that title.
     */
    private static Marker poiMarker(HotelDetailMapActivity a, String title) {
        for (Marker m : poiMarkers(a)) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    private static Marker hotelMarker(HotelDetailMapActivity a) {
        for (Marker m : map(a).getMapScreenMarkers()) {
            if (m.getObject() instanceof HotelMapPoiCacheBean) {
                return m;
            }
        }
        return null;
    }

    /**
     * The list's own row views come from the adapter.
     */
    private static ListView list(HotelDetailMapActivity a) {
        return a.findViewById(R.id.nearby_facility_list);
    }

    private static List<String> rows(HotelDetailMapActivity a) {
        List<String> names = new ArrayList<>();
        ListView list = list(a);
        // Footer rows are left out of the count, so only data rows are read.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((HotelNearbyFacilityInformationViewModel) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static int requestsRunning() throws Exception {
        // Reads the server manager's private static RUNNING map by reflection. Its size is the
        // number of requests still in flight.
        Field running = CtripServerManager.class.getDeclaredField("RUNNING");
        running.setAccessible(true);
        return ((Map<String, Object>) running.get(null)).size();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void deviceLocation(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Location and the GPS provider are on whether or not the permission is granted, so the
        // no-permission case still has a working provider.
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void deviceAt(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered on the shadow manager.
        shadowOf(locationManager()).simulateLocation(l);
        Host.settle();
    }

    /** An earlier page located the user at Tiananmen: the cached fix, 1.3 km from the hotel. */
    private static void cachedFixAtTiananmen() {
        deviceLocation(true);
        // A bare listener is enough to start locating, so the fix below is received and kept.
        CTLocationManager.getInstance(RuntimeEnvironment.getApplication()).startLocating(new CTLocationListener());
        deviceAt(39.9087, 116.3975);
    }

    // ---- jobs

    @Test
    public void busJobShowsTheHotelCentredWithItsInfoWindowAndDistance() {
        cachedFixAtTiananmen();
        HotelDetailMapActivity a = hotel1001(-1);

        Marker hotel = hotelMarker(a);
        // The hotel marker is titled with the name, and its info window is open from the start.
        assertEquals(NAME, hotel.getTitle());
        assertTrue(hotel.isInfoWindowShown());
        assertEquals(NAME, text(a, R.id.hotel_nav_title));
        // The cached fix adds the distance in brackets after the address.
        assertEquals(ADDRESS + "(距离您1.3公里)", text(a, R.id.hotel_nav_desc));
        assertEquals(LAT, map(a).getCameraPosition().target.latitude, 1e-5);
        assertEquals(LNG, map(a).getCameraPosition().target.longitude, 1e-5);
        // A lone hotel is centred at zoom 15.
        assertEquals(15f, map(a).getCameraPosition().zoom, 0.01);
        assertEquals("hotel_inland_detailmap", a.PageCode);
        // no tab anchored: no POI yet, the tab row is there
        assertTrue(poiMarkers(a).isEmpty());
        assertTrue(a.findViewById(R.id.hotel_map_meal).isShown());
        // The street button stays hidden because sosoUrl was empty.
        assertFalse(a.findViewById(R.id.hotel_map_btn_street_space).isShown());
    }

    @Test
    public void deepLinkC1ToC8FillsTheScreenAndOpensItsTab() {
        // Name and address are URL-encoded so the Han text survives in the query.
        Uri uri = Uri.parse("ctrip://wireless/hotel_detail_map?c1=" + Uri.encode(NAME) + "&c2=39.9147&c3=116.4103&c4="
                + Uri.encode(ADDRESS) + "&c5=1001&c6=3&c7=1&c8=22");
        // setClass points the view Intent straight at the screen instead of resolving the link.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(), HotelDetailMapActivity.class);
        HotelDetailMapActivity a = Host.start(HotelDetailMapActivity.class, intent);
        later();

        assertEquals(NAME, hotelMarker(a).getTitle());
        assertEquals(ADDRESS, hotelMarker(a).getSnippet()); // no fix yet: no distance
        // c8 = 22: the scenic tab, answered for hotel c5 of city c7
        assertEquals(List.of("故宫博物院", "天安门广场", "前门大街"), rows(a));
        assertEquals(3, poiMarkers(a).size());
        // A selected tab's text turns white. The deselect check below shows that unselected tabs
        // use 0xff59c6f3.
        assertEquals(0xffffffff, ((TextView) a.findViewById(R.id.hotel_map_spot)).getCurrentTextColor());
        assertTrue(a.findViewById(R.id.hotel_map_btn_street_space).isShown());
    }

    @Test
    public void invalidCoordinatesShowTheDialogThatClosesTheScreen() {
        // Empty coordinates are invalid and lead to the dialog.
        HotelDetailMapActivity a = busJob(params("", "", 1, 1001, "", -1));

        DialogFragment dialog = (DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("invalid_coordinate_dialog");
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertTrue(shown.isShowing());
        assertFalse(dialog.isCancelable());
        assertEquals("酒店坐标无效，无法在地图上显示", shadowOf(shown).getMessage().toString());
        // The positive button is the only way out, since the dialog cannot be cancelled.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void categoryTabsRequestOnceShowListAndMarkersAndDeselectOnSecondTap() throws Exception {
        HotelDetailMapActivity a = hotel1001(-1);
        // The in-flight count before the tap makes the tab's own request show as exactly one more.
        int before = requestsRunning();
        a.findViewById(R.id.hotel_map_meal).performClick();
        // The request is registered the moment the tab is tapped, before any settling.
        assertEquals(before + 1, requestsRunning());
        Host.settle();
        later();
        assertEquals(List.of("全聚德烤鸭店(王府井店)", "王府井小吃街"), rows(a));
        assertEquals(2, poiMarkers(a).size());
        assertEquals(NAME, text(a, R.id.hotel_nav_title)); // the hotel drawn again
        assertEquals("meal", 0xffffffff, ((TextView) a.findViewById(R.id.hotel_map_meal)).getCurrentTextColor());

        // the other facility tabs use the same answer: no second request
        a.findViewById(R.id.hotel_map_spot).performClick();
        // The count is back to the baseline: the meal request has finished, and the scenic tap
        // started none.
        assertEquals(before, requestsRunning());
        later();
        assertEquals(List.of("故宫博物院", "天安门广场", "前门大街"), rows(a));
        assertEquals(3, poiMarkers(a).size());

        // a second tap deselects: the hotel alone, the list closes, the tabs stay
        tap(a.findViewById(R.id.hotel_map_spot));
        assertTrue(poiMarkers(a).isEmpty());
        assertEquals(NAME, text(a, R.id.hotel_nav_title));
        assertFalse(list(a).isShown());
        assertEquals(0xff59c6f3, ((TextView) a.findViewById(R.id.hotel_map_spot)).getCurrentTextColor());
        // Another tab still works after deselecting and shows its single row from the same answer.
        tap(a.findViewById(R.id.hotel_map_entertainment));
        assertEquals(List.of("北京人民艺术剧院"), rows(a));
    }

    @Test
    public void emptyCategoriesShowTheEmptyStateAndAToast() {
        // a hotel in Shenzhen: nothing near it in the data
        HotelDetailMapActivity a = busJob(params("22.5431", "114.0579", 30, 0, "", -1));
        // The hotel tab asks for nearby hotels and the meal tab for facilities. Both answers are
        // empty, and each tab shows its own toast.
        tap(a.findViewById(R.id.hotel_map_hotel));
        assertEquals("周边暂无酒店信息", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.emptyPOiText).isShown());
        assertEquals("暂无周边信息", text(a, R.id.emptyPOiText));
        tap(a.findViewById(R.id.hotel_map_meal));
        assertEquals("周边暂无餐饮信息", ShadowToast.getTextOfLatestToast());
        assertTrue(poiMarkers(a).isEmpty());
    }

    @Test
    public void anchorParamOpensItsTabAtStart() {
        // Tab 19 opens the traffic list and shows the panel with no tap.
        HotelDetailMapActivity a = hotel1001(19);
        assertEquals(List.of("地铁王府井站", "地铁国贸站"), rows(a));
        assertTrue(list(a).isShown());
        assertEquals(0xffffffff, ((TextView) a.findViewById(R.id.hotel_map_traffic)).getCurrentTextColor());
    }

    @Test
    public void viewDataOpensNearbyHotelsWhoseInfoWindowOpensThatHotel() {
        HotelDetailActivity from = Host.start(HotelDetailActivity.class, new Intent());
        // This bus job returns the cache bean the detail map is started with, and the test fills
        // it by hand.
        HotelMapPoiCacheBean bean = (HotelMapPoiCacheBean) BusObject.callData(from, "hotel_map/baidu_map_switch_action");
        bean.hotelName = NAME;
        bean.hotelAddress = ADDRESS;
        bean.latitude = "39.914700";
        bean.longitude = "116.410300";
        bean.cityId = 1;
        bean.hotelId = 1001;
        bean.hotelDataType = 1;
        bean.poiType = 20;
        // With the value stored as "false" the controller returns HotelDetailMapActivity for this
        // tag, and its activity code is what goNext needs.
        String code = ActivityInfoConfig.getInstance().getActivityCode(HotelMapController.getMapActivityClass("detail_map_tag"));
        // goNext hands the bean to the screen it starts from the hotel page, and Host.next picks
        // that screen up.
        CtripServerManager.goNext(code, bean, new CtripBussinessExchangeModel.BussinessSendModelBuilder().create(), null, from);
        HotelDetailMapActivity a = Host.next(from);
        later();
        // the bean's anchor opens its tab
        assertEquals(List.of("全聚德烤鸭店(王府井店)", "王府井小吃街"), rows(a));

        // 0 anchors the hotel tab: the hotels around it without itself and hourly rooms
        bean.poiType = 0;
        CtripServerManager.goNext(code, bean, new CtripBussinessExchangeModel.BussinessSendModelBuilder().create(), null, from);
        a = Host.next(from);
        later();
        assertEquals(List.of("北京东单海棠酒店", "北京前门胡同客栈", "北京国贸海棠快捷酒店", "北京国贸松石酒店"), rows(a));
        assertEquals(4, poiMarkers(a).size());
        Marker dongdan = poiMarker(a, "北京东单海棠酒店");
        // onMarkerClick is called directly, as the map's listener would call it. later() then lets
        // the info window redraw.
        a.onMarkerClick(dongdan);
        later();
        assertTrue(dongdan.isInfoWindowShown());
        assertEquals("北京东单海棠酒店", text(a, R.id.hotel_title));
        // The info window joins stars and score, and shows the price with the "from" suffix.
        assertEquals("四星级 4.5分", text(a, R.id.hotel_review));
        assertEquals("¥680起", text(a, R.id.hotel_price));

        // Clicking the info window starts the detail page of the tapped hotel, not of 1001.
        a.onInfoWindowClick(dongdan);
        Host.settle();
        HotelDetailActivity detail = Host.next(a);
        // The detail page holds one TextView whose lines are the name, address and stay dates.
        String[] page = ((TextView) ((ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(0)).getText().toString().split("\n");
        assertEquals("北京东单海棠酒店", page[0]);
        assertEquals("东城区东单北大街12号", page[1]);
        // tonight: check-in today, check-out a day later
        String[] stay = page[2].split(" - ");
        // The dates are in basic ISO form, yyyyMMdd.
        assertEquals(LocalDate.parse(stay[0], BASIC_ISO_DATE).plusDays(1), LocalDate.parse(stay[1], BASIC_ISO_DATE));
    }

    @Test
    public void rowAndMarkerTapsSelectEachOther() {
        HotelDetailMapActivity a = hotel1001(20);
        Marker quanjude = poiMarker(a, "全聚德烤鸭店(王府井店)");
        ListView list = list(a);
        // Clicks row 1, the second food entry, using a row the adapter builds; the id equals the
        // position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        later();
        // the row's POI is highlighted and centred, its row selected
        assertEquals(39.9128, map(a).getCameraPosition().target.latitude, 1e-5);
        assertEquals(116.4103, map(a).getCameraPosition().target.longitude, 1e-5);
        // Selecting a POI adds one object-less marker with its title. Choosing another POI removes
        // that marker.
        assertEquals(1, highlights(a, "王府井小吃街"));
        assertEquals(List.of(false, true), selectedRows(a));

        // A marker tap selects its row and drops the earlier row's highlight.
        a.onMarkerClick(quanjude);
        later();
        assertEquals(List.of(true, false), selectedRows(a));
        assertEquals(0, highlights(a, "王府井小吃街"));
    }

    private static int highlights(HotelDetailMapActivity a, String title) {
        int n = 0;
        for (Marker m : map(a).getMapScreenMarkers()) {
            // Highlight markers are those without an object, so counting them by title shows which
            // POI is highlighted.
            n += m.getObject() == null && title.equals(m.getTitle()) ? 1 : 0;
        }
        return n;
    }

    private static List<Boolean> selectedRows(HotelDetailMapActivity a) {
        List<Boolean> selected = new ArrayList<>();
        ListView list = list(a);
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // A selected row has background 0xfff0f6f8. getView is given no recycled view, so the
            // state must come from the adapter.
            selected.add(((ColorDrawable) list.getAdapter().getView(i, null, list).getBackground()).getColor() == 0xfff0f6f8);
        }
        return selected;
    }

    @Test
    public void thePanelCollapsesAndExpandsWithItsArrow() {
        HotelDetailMapActivity a = hotel1001(20);
        SlidingUpPanelLayout panel = a.findViewById(R.id.detail_map_sliding_panel);
        ImageView arrow = a.findViewById(R.id.nearby_facility_panel_arrow);
        // The collapsed panel leaves 246 dp of its sliding child above the bottom edge.
        int collapsedTop = panel.getHeight() - DeviceInfoUtil.getPixelFromDip(246);
        // Child 1 is the sliding part, and its top shows the panel state.
        assertEquals(collapsedTop, panel.getChildAt(1).getTop());

        tap(a.findViewById(R.id.nearby_facility_arrow_panel));
        assertTrue(panel.isPanelExpanded());
        assertTrue(panel.getChildAt(1).getTop() < collapsedTop);
        // The arrow's drawable resource id tells the state: down when expanded, up when collapsed.
        assertEquals(R.drawable.hotel_map_arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        tap(a.findViewById(R.id.nearby_facility_arrow_panel));
        assertFalse(panel.isPanelExpanded());
        assertEquals(collapsedTop, panel.getChildAt(1).getTop());
        assertEquals(R.drawable.hotel_map_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // a row tap collapses an expanded panel so that its marker shows
        tap(a.findViewById(R.id.nearby_facility_arrow_panel));
        list(a).performItemClick(list(a).getAdapter().getView(0, null, list(a)), 0, 0);
        later();
        assertFalse(panel.isPanelExpanded());
    }

    @Test
    public void routeWithACachedFixOffersTheMapAppsToTheHotel() {
        cachedFixAtTiananmen();
        // The map app is registered before the screen opens, so the route chooser can list it.
        mapApp();
        HotelDetailMapActivity a = hotel1001(-1);
        tap(a.findViewById(R.id.hotel_map_btn_navigate));

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ADDRESS, shadowOf(chooser).getTitle().toString());
        // Item 0 starts a geo Intent at the hotel's point, with the encoded address as label.
        shadowOf(chooser).clickOnItem(0);
        Intent navigation = shadowOf(a).getNextStartedActivity();
        assertEquals("com.example.maps", navigation.getComponent().getPackageName());
        assertEquals("geo:39.9147,116.4103?q=39.9147,116.4103(" + Uri.encode(ADDRESS) + ")", navigation.getDataString());
    }

    @Test
    public void routeWithoutAFixAsksLocatesThenNavigatesAndToastsOnFailure() throws Exception {
        // Location is on but permission is not granted, so the route tap must ask first.
        deviceLocation(false);
        HotelDetailMapActivity a = hotel1001(-1);
        tap(a.findViewById(R.id.hotel_map_btn_navigate));
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        // Draining this Intent here means the later assertNull sees only what the screen itself
        // starts.
        shadowOf(a).getNextStartedActivity(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The request code the screen asked with is fed back, together with a grant.
        a.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.settle();

        // cancelling the locating dialog stops locating
        DialogFragment locating = (DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("location_info_dialog");
        locating.getDialog().cancel();
        Host.settle();
        // A fix that arrives after the cancel must start nothing.
        deviceAt(39.9087, 116.3975);
        assertNull(shadowOf(a).getNextStartedActivity());

        tap(a.findViewById(R.id.hotel_map_btn_navigate));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("location_info_dialog"));
        // The shadow geocoder is given an address to return before the fix arrives.
        geocoderAnswers();
        deviceAt(39.9087, 116.3975);
        // The fix closes the locating dialog by itself.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("location_info_dialog"));
        // no map app here: directions on the web, from the position just found
        Uri web = shadowOf(a).getNextStartedActivity().getData();
        // Both ends have the form longitude,latitude,label.
        assertEquals("116.3975,39.9087,我的位置", web.getQueryParameter("from"));
        assertEquals("116.4103,39.9147," + ADDRESS, web.getQueryParameter("to"));

        setUp(); // the fix is gone, and locating is off now
        shadowOf(locationManager()).setLocationEnabled(false);
        tap(a.findViewById(R.id.hotel_map_btn_navigate));
        // With locating off and no fix, the route tap only shows a toast.
        assertEquals("无法获取您的位置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void streetViewButtonShowsWithAStreetUrlAndOpensStreetScenicActivity() {
        String url = "https://apis.map.qq.com/uri/v1/streetview?coord=39.914700,116.410300";
        // A non-empty sosoUrl makes the street button visible from the start.
        HotelDetailMapActivity a = busJob(params(String.valueOf(LAT), String.valueOf(LNG), 1, 1001, url, -1));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is set so the street screen loads the url rather than its error dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tap(a.findViewById(R.id.hotel_map_btn_street_space));

        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNull(intent.getComponent());
        ResolveInfo target = a.getPackageManager().resolveActivity(intent, 0);
        assertEquals(StreetScenicActivity.class.getName(), target.activityInfo.name);
        StreetScenicActivity street = Host.start(StreetScenicActivity.class, intent);
        // The WebView is the first child of the content view's first child.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) street.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void poiRowButtonsCallAndNavigateFromTheHotel() {
        HotelDetailMapActivity a = hotel1001(20);
        ListView list = list(a);
        View quanjude = list.getAdapter().getView(0, null, list);
        // Row 0 is the first food entry, and its phone button lists two numbers.
        quanjude.findViewById(R.id.nearby_facility_phone).performClick();
        AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(numbers).getItems().length);
        // Item 1 dials the second number with ACTION_DIAL, so nothing is called directly.
        shadowOf(numbers).clickOnItem(1);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65253311", dial.getDataString());

        // Row navigation runs from the hotel, not the user, to the POI's six-decimal point.
        quanjude.findViewById(R.id.nearby_facility_naviigation).performClick();
        Uri web = shadowOf(a).getNextStartedActivity().getData();
        assertEquals("116.4103,39.9147," + ADDRESS, web.getQueryParameter("from"));
        assertEquals("116.412500,39.914000,全聚德烤鸭店(王府井店)", web.getQueryParameter("to"));
    }

    @Test
    public void zoomButtonsZoomAndBackCloses() {
        HotelDetailMapActivity a = hotel1001(-1);
        // The map's own zoom controls are off; the screen's buttons step the zoom by one level
        // from 15.
        assertFalse(map(a).getUiSettings().isZoomControlsEnabled());
        tap(a.findViewById(R.id.map_view_zoom_in));
        assertEquals(16f, map(a).getCameraPosition().zoom, 0.01);
        tap(a.findViewById(R.id.map_view_zoom_out));
        tap(a.findViewById(R.id.map_view_zoom_out));
        assertEquals(14f, map(a).getCameraPosition().zoom, 0.01);
        // Back finishes the screen and logs c_back.
        tap(a.findViewById(R.id.hotel_map_category_back));
        assertTrue(a.isFinishing());
        assertTrue(CtripActionLogUtil.getLastCodes().contains("c_back"));
    }

    private static void mapApp() {
        // Registers a map activity whose filter takes VIEW with the DEFAULT category on the geo
        // scheme, which the route's geo Intent matches.
        ComponentName app = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        pm.addIntentFilterForActivity(app, geo);
    }

    private static void geocoderAnswers() throws Exception {
        // CTLocationUtil's private static geocoder method is called by reflection to reach its
        // Geocoder, whose shadow is then given the address.
        Method geocoder = CTLocationUtil.class.getDeclaredMethod("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setCountryCode("CN");
        address.setLocality("北京");
        address.setAddressLine(0, "北京市东城区");
        ((ShadowGeocoder) Shadow.extract(geocoder.invoke(null))).setFromLocation(List.of(address));
    }
}
