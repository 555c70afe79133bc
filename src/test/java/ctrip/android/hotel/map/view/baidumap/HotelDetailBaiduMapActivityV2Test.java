package ctrip.android.hotel.map.view.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ctrip.android.activity.helper.ActivityInfoConfig;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.map.HotelMapBusObject;
import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.map.R;
import ctrip.android.hotel.map.view.StreetScenicActivity;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.view.UI.detail.HotelDetailActivity;
import ctrip.android.hotel.view.common.view.SlidingUpPanelLayout;
import ctrip.android.hotel.viewmodel.hotel.HotelDetailCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;

/** The Baidu detail map (remark 151130 "true") on the backend replacement (stubs/ctrip/business/comm: Beijing). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class HotelDetailBaiduMapActivityV2Test {

    // hotels.csv 1001 (GCJ-02) and its BD-09 position
    private static final String LAT = "39.914700";
    /**
     * LAT and LNG stay strings because they travel as Bundle and query values; the tests expect
     * them back verbatim, trailing zeros included, in the route's parameters and the street-view
     * URL.
     */
    private static final String LNG = "116.410300";
    /**
     * The position the hotel marker and map centre are checked against, within 1e-5; it lies
     * 0.006295 north and 0.006384 east of LAT and LNG.
     */
    private static final double BD_LAT = 39.920995;
    private static final double BD_LNG = 116.416684;
    /**
     * Text colour the tests expect on whichever tab is currently selected, read with
     * getCurrentTextColor.
     */
    private static final int WHITE = Color.parseColor("#ffffff");

    /**
     * Every job name used below carries the hotel_map/ prefix given here; one instance serves all
     * tests for opening the map and looking up its class.
     */
    private final HotelMapBusObject bus = new HotelMapBusObject("hotel_map");
    private HotelDetailActivity caller;

    @Before
    public void setUp() throws Exception {
        // Set before the caller starts, so the detail page and the map it opens both see remark
        // 151130 on.
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "true");
        Host.resetStatics();
        // The caller stays open for the whole test; every map screen is opened from it, and
        // Host.next(caller) fetches what it started.
        caller = Host.start(HotelDetailActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        // Closes what Host started, so no screen carries over into the next test.
        Host.destroyAll();
    }

    // ---- starting the screen as the program does

    /** The hotel detail page's bus job: MapIntentHelper's Intent, started as Android would. */
    private HotelDetailBaiduMapActivityV2 openByBus(int hotelId, String lat, String lng, int poiTab, boolean poiSearch) {
        // The plain and the _google keys get the same pair, so either lookup finds the hotel's
        // coordinates.
        Bundle cords = new Bundle();
        cords.putString("mGeoLatStr", lat);
        cords.putString("mGeoLongStr", lng);
        cords.putString("mGeoLatStr_google", lat);
        cords.putString("mGeoLongStr_google", lng);
        // The key is only written to turn POI search off; with poiSearch true it stays absent and
        // the screen's default applies.
        if (!poiSearch) {
            cords.putBoolean("showPoiSearch", false);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("hotelType", 1);
        params.put("cordsBundle", cords);
        // Id 1003 gets the Guomao name and address and any other id the Wangfujing ones, so they
        // match the hotel the coordinates point at.
        params.put("hotelName", hotelId == 1003 ? "北京国贸松石酒店" : "北京王府井云栖酒店");
        params.put("hotelAddress", hotelId == 1003 ? "朝阳区建国门外大街1号" : "东城区王府井大街88号");
        params.put("cityID", 1);
        params.put("hotelID", hotelId);
        params.put("hotelPageType", 1);
        params.put("sosoUrl", "");
        // In the tests' tab assertions, -1 opens no tab, 0 the hotels, 19 traffic and 20 meals;
        // the deep link's 22 opens scenic spots.
        params.put("poiTabIndex", poiTab);
        bus.doDataJob(caller, "hotel_map/go_to_detail_map_with_map_params", params);
        // Host.next takes the activity the job started from the caller, and started settles it
        // before it is returned.
        return started(Host.next(caller));
    }

    private HotelDetailBaiduMapActivityV2 openByBus(int poiTab) {
        // The Wangfujing hotel 1001 at LAT and LNG, with POI search left on.
        return openByBus(1001, LAT, LNG, poiTab, true);
    }

    /** Hotel 1003 at Guomao: no scenic spot within 5 km. */
    private HotelDetailBaiduMapActivityV2 openGuomao(int poiTab) {
        return openByBus(1003, "39.909200", "116.459000", poiTab, true);
    }

    /** A started screen a moment later, when what it put off has run. */
    private static <T> T started(T screen) {
        // Returns the same object it was given, so it can wrap any start call without changing its
        // type.
        settle();
        return screen;
    }

    // ---- what the user sees

    private static BaiduMap map(Activity a) {
        // Looks the MapView up by a literal id and returns its BaiduMap, which the other map
        // helpers read from.
        return ((MapView) a.findViewById(906690680)).getMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(Activity a) throws Exception {
        // Reads BaiduMap's declared markers list by reflection; its order is the order titles
        // reports and the tests' expected lists follow.
        return (List<Marker>) field(BaiduMap.class, "markers").get(map(a));
    }

    private static List<String> titles(Activity a) throws Exception {
        List<String> titles = new ArrayList<>();
        for (Marker m : markers(a)) {
            // Each title comes from the marker's extra-info bundle, so titles stays index-aligned
            // with markers.
            titles.add(m.getExtraInfo().getString("markerTitle"));
        }
        return titles;
    }

    private static Marker marker(Activity a, String title) throws Exception {
        // Takes the first marker with that title; an absent title gives index -1, and get then
        // throws, failing the test.
        return markers(a).get(titles(a).indexOf(title));
    }

    private static int icon(Marker m) throws Exception {
        // Two reflective hops, from the marker to its icon descriptor and then to the descriptor's
        // resId, so the tests compare resource ids rather than bitmaps.
        Object descriptor = field(Marker.class, "icon").get(m);
        return (Integer) field(descriptor.getClass(), "resId").get(descriptor);
    }

    /** The view of the info window on the map. */
    private static View window(Activity a) throws Exception {
        // Three hops: the map's shown info window, its bitmap descriptor, then the View it was
        // built from. With no window shown the first hop yields null and the next one throws.
        Object window = field(BaiduMap.class, "infoWindow").get(map(a));
        Object descriptor = field(window.getClass(), "bitmap").get(window);
        return (View) field(descriptor.getClass(), "view").get(descriptor);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField sees only fields declared on c itself, not inherited ones, so icon and
        // window pass each hop's runtime class.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.lv_panel);
        List<String> names = new ArrayList<>();
        // Walks only the laid-out children, so the result holds the visible rows alone; children
        // without a name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nearby_facility_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.lv_panel);
        // Converts an adapter position to a child index; a position outside the laid-out rows
        // gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static boolean rowSelected(Activity a, int position) {
        // A selected row is recognised only by a ColorDrawable background of #f0f6f8; any other
        // background type throws ClassCastException.
        return ((ColorDrawable) row(a, position).getBackground()).getColor() == Color.parseColor("#f0f6f8");
    }

    private static DialogFragment dialog(HotelDetailBaiduMapActivityV2 a, String tag) {
        // Null once the fragment with that tag has been dismissed, which the location tests
        // assert.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Uri nextUri(Activity a) {
        // getNextStartedActivity removes the intent it returns, so two calls see two different
        // starts.
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        return next.getData();
    }

    // ---- acting as the user and the host

    /** A tap a while after the last one (the screen drops double taps), then the screen settles. */
    private static void click(View v) {
        // Advancing the clock 600 ms first puts the tap past the screen's double-tap guard.
        // performClick is asserted true, so a view with no click listener fails here.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(v.performClick());
        settle();
    }

    private static void settle() {
        // Advancing 600 ms between two Host.settle calls lets delayed posts on the main looper run
        // before the second settle.
        Host.settle();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Host.settle();
    }

    private static void tapRow(Activity a, int position) {
        ListView list = a.findViewById(R.id.lv_panel);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Uses performItemClick with the row's own view and adapter id, as a real tap on the list
        // would, after the same 600 ms gap as click.
        list.performItemClick(row(a, position), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** A finger tap on the map, dy pixels below where it draws the point. */
    private static void tapMap(Activity a, com.baidu.mapapi.model.LatLng at, int dy) {
        MapView view = a.findViewById(906690680);
        // The projection turns the geographic point into screen pixels; dy shifts the touch
        // vertically, so a negative dy taps above the point.
        Point p = view.getMap().getProjection().toScreenLocation(at);
        // Fails at once on a tap that would land outside the view, instead of missing silently and
        // failing later.
        assertTrue("on screen: " + p, p.x >= 0 && p.x < view.getWidth() && p.y + dy >= 0 && p.y + dy < view.getHeight());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, so the map sees a tap rather than a
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y + dy, 0));
        settle();
    }

    private static void cacheFix(double lat, double lng) throws Exception {
        // Calls the private static cacheCoordinate with a null receiver to plant a last-known fix;
        // CTCoordinate2D takes longitude first.
        Method cache = CTLocationUtil.class.getDeclaredMethod("cacheCoordinate", CTCoordinate2D.class);
        cache.setAccessible(true);
        cache.invoke(null, new CTCoordinate2D(lng, lat));
    }

    private static LocationManager location(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The global switch and the GPS provider flip together, so on gives a usable provider and
        // off gives none.
        Shadows.shadowOf(lm).setLocationEnabled(on);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return lm;
    }

    private static void moveTo(LocationManager lm, double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the manager's registered listeners, and settle lets
        // the screen act on it.
        Shadows.shadowOf(lm).simulateLocation(l);
        settle();
    }

    // ---- the jobs

    @Test
    public void busJobOpensTheHotelInBaiduCoordinatesWithItsWindow() throws Exception {
        // The cached fix lets the address line carry a distance, matched below as digits, a dot
        // and one decimal.
        cacheFix(39.908700, 116.397500);
        // No tab and POI search off, so the hotel is the only marker.
        HotelDetailBaiduMapActivityV2 screen = openByBus(1001, LAT, LNG, -1, false);

        assertEquals(1, markers(screen).size());
        Marker hotel = markers(screen).get(0);
        // The marker must stand at the converted position, not at LAT and LNG themselves.
        assertEquals(BD_LAT, hotel.getPosition().latitude, 1e-5);
        assertEquals(BD_LNG, hotel.getPosition().longitude, 1e-5);
        assertEquals(906100928, icon(hotel));
        MapStatus status = map(screen).getMapStatus();
        assertEquals(15f, status.zoom, 0f);
        assertEquals(BD_LAT, status.target.latitude, 1e-5);
        View window = window(screen);
        assertEquals("北京王府井云栖酒店", text(window, 906690770));
        assertTrue(text(window, 906690771), text(window, 906690771).matches("东城区王府井大街88号\\(距离您\\d+\\.\\d公里\\)"));
        // Hidden here with POI search off; the next test, with search on, sees it visible.
        assertEquals(View.GONE, screen.findViewById(906690678).getVisibility());
    }

    @Test
    public void anchoredTabOfTheBusJobShowsItsPlacesAtStart() throws Exception {
        // Tab 20 opens the meal places at start while the hotel's window stays open.
        HotelDetailBaiduMapActivityV2 screen = openByBus(20);

        assertEquals(WHITE, ((TextView) screen.findViewById(R.id.tv_meal)).getCurrentTextColor());
        assertEquals(List.of("全聚德烤鸭店(王府井店)", "王府井小吃街"), rows(screen));
        // Place markers come first and the hotel marker last, so titles equals rows plus the
        // trailing hotel.
        assertEquals(List.of("全聚德烤鸭店(王府井店)", "王府井小吃街", "北京王府井云栖酒店"), titles(screen));
        assertEquals(View.VISIBLE, screen.findViewById(906690678).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_poi_arrow).getVisibility());
        assertEquals("北京王府井云栖酒店", text(window(screen), 906690770));
    }

    @Test
    public void deepLinkOpensTheAnchoredScenicTabWithScenicIcons() throws Exception {
        // The map class is looked up through the bus by tag; the assertion below checks that it is
        // this screen.
        Class<?> cls = (Class<?>) bus.doDataJob(caller, "hotel_map/get_map_class", "detail_map_tag");
        // Query parameters c1 to c8 carry the name, latitude, longitude, address, hotel id and two
        // further values, and c8 carries the anchor 22.
        Uri uri = new Uri.Builder().scheme("ctrip").authority("wireless").path("hotel_detail_map")
                .appendQueryParameter("c1", "北京王府井云栖酒店").appendQueryParameter("c2", LAT).appendQueryParameter("c3", LNG)
                .appendQueryParameter("c4", "东城区王府井大街88号").appendQueryParameter("c5", "1001")
                .appendQueryParameter("c6", "1").appendQueryParameter("c7", "1").appendQueryParameter("c8", "22").build();
        @SuppressWarnings("unchecked")
        Activity screen = started(Host.start((Class<? extends Activity>) cls, new Intent(Intent.ACTION_VIEW, uri)));

        assertEquals(HotelDetailBaiduMapActivityV2.class, screen.getClass());
        assertEquals(WHITE, ((TextView) screen.findViewById(R.id.tv_spot)).getCurrentTextColor());
        // searched around the hotel itself: nearest first
        assertEquals(List.of("故宫博物院", "天安门广场", "前门大街"), rows(screen));
        // Every listed place gets the same icon and lies inside the map's visible bound.
        for (String place : rows(screen)) {
            assertEquals(906100952, icon(marker(screen, place)));
            // fitted on screen, and the hotel's window open again
            assertTrue(place, map(screen).getMapStatus().bound.contains(marker(screen, place).getPosition()));
        }
        assertEquals("北京王府井云栖酒店", text(window(screen), 906690770));
        assertEquals(BD_LAT, marker(screen, "北京王府井云栖酒店").getPosition().latitude, 1e-5);
    }

    @Test
    public void viewDataOfTheMapSwitchOpensItsAnchoredTabAndHotelsZoomedToThem() throws Exception {
        // The bus returns a bean that is filled in here before it is sent.
        HotelMapPoiCacheBean bean = (HotelMapPoiCacheBean) bus.doDataJob(caller, "hotel_map/baidu_map_switch_action");
        bean.hotelName = "北京王府井云栖酒店";
        bean.hotelAddress = "东城区王府井大街88号";
        bean.latitude = LAT;
        bean.longitude = LNG;
        bean.cityId = 1;
        bean.hotelId = 1001;
        bean.hotelDataType = 1;
        bean.poiType = 20;
        Class<?> cls = (Class<?>) bus.doDataJob(caller, "hotel_map/get_map_class", "detail_map_tag");
        // goNext starts the screen through the activity code registered for the class.
        String code = ActivityInfoConfig.getInstance().getActivityCode(cls);
        CtripServerManager.goNext(code, bean, new CtripBussinessExchangeModel.BussinessSendModelBuilder().create(), null, caller);
        HotelDetailBaiduMapActivityV2 screen = started(Host.<HotelDetailBaiduMapActivityV2>next(caller));
        // the bean's anchor opens its tab
        assertEquals(List.of("全聚德烤鸭店(王府井店)", "王府井小吃街"), rows(screen));

        // 0 anchors the hotels
        bean.poiType = 0;
        // The same bean is sent again with only poiType changed, which opens a second screen.
        CtripServerManager.goNext(code, bean, new CtripBussinessExchangeModel.BussinessSendModelBuilder().create(), null, caller);
        screen = started(Host.<HotelDetailBaiduMapActivityV2>next(caller));
        assertEquals(WHITE, ((TextView) screen.findViewById(R.id.tv_hotel)).getCurrentTextColor());
        List<String> hotels = List.of("北京东单海棠酒店", "北京前门胡同客栈", "北京国贸海棠快捷酒店", "北京国贸松石酒店");
        assertEquals(hotels, rows(screen));
        for (String hotel : hotels) {
            assertEquals("poi_hotel_type", marker(screen, hotel).getExtraInfo().getString("markType"));
        }
        // The map zooms out from its opening 15 to fit the nearby hotels, Guomao included, so it
        // ends below 14.
        assertTrue(map(screen).getMapStatus().zoom < 14f);
    }

    @Test
    public void categoryTabsLoadListAndMarkersShowEmptyStateAndToggleOff() throws Exception {
        HotelDetailBaiduMapActivityV2 screen = openGuomao(-1);
        // With tab -1 the panel arrow stays hidden until a tab is opened.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_poi_arrow).getVisibility());

        // performClick is called directly instead of click, so the loading view can be checked
        // before settle lets the answer arrive.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.tv_traffic).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_loading).getVisibility());
        settle();
        assertEquals(List.of("地铁国贸站", "地铁王府井站"), rows(screen));
        assertEquals(906100953, icon(marker(screen, "地铁国贸站")));
        // The two stations plus the hotel.
        assertEquals(3, markers(screen).size());

        // no scenic spot within 5 km of this hotel
        click(screen.findViewById(R.id.tv_spot));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_poi_content_empty_info).getVisibility());
        assertEquals("暂无周边信息", ((TextView) screen.findViewById(R.id.tv_nearby_content_desp)).getText().toString());
        // With nothing found, only the hotel marker stays and the empty view shows the stock text.
        assertEquals(List.of("北京国贸松石酒店"), titles(screen));

        // The first click reopens traffic and the second, on the now selected tab, closes it,
        // leaving the map as it opened: hotel only, at zoom 15.
        click(screen.findViewById(R.id.tv_traffic));
        click(screen.findViewById(R.id.tv_traffic));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_poi_arrow).getVisibility());
        assertEquals(List.of("北京国贸松石酒店"), titles(screen));
        assertEquals(15f, map(screen).getMapStatus().zoom, 0f);
        assertTrue(CtripActionLogUtil.getLastCodes().containsAll(List.of("c_traffic", "c_spot")));
    }

    @Test
    public void nearbyHotelMarkerShowsItsWindowWhichOpensTheHotelForTonight() throws Exception {
        HotelDetailBaiduMapActivityV2 screen = openByBus(0);
        Marker dongdan = marker(screen, "北京东单海棠酒店");

        // Tapping the marker gives it icon 906100951, the same icon the tapped station gets later,
        // and selects row 0.
        tapMap(screen, dongdan.getPosition(), 0);
        assertEquals(906100951, icon(dongdan));
        assertTrue(rowSelected(screen, 0));
        View window = window(screen);
        assertEquals("北京东单海棠酒店", text(window, R.id.poi_hotel_name));
        assertTrue(text(window, R.id.poi_hotel_price), text(window, R.id.poi_hotel_price).contains("680"));

        // Taps above the marker by 47 pixels plus half the window's measured height, which lands
        // on the open info window.
        tapMap(screen, dongdan.getPosition(), -47 - window.getMeasuredHeight() / 2);
        assertTrue(CtripActionLogUtil.getLastCodes().contains("c_map_hoteltodetail"));
        HotelDetailActivity detail = Host.next(screen);
        HotelDetailCacheBean bean = (HotelDetailCacheBean) detail.mViewData;
        assertEquals(1002, bean.hotelBasicInfo.hotelID);
        assertEquals("北京东单海棠酒店", bean.hotelBasicInfo.hotelName);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Check-out is exactly 86,400,000 ms, one day, after check-in.
        assertEquals(86_400_000L, day.parse(bean.checkOutDate).getTime() - day.parse(bean.checkInDate).getTime());
    }

    @Test
    public void nearbyHotelsShowTheirOwnBadgeAndPrice() throws Exception {
        HotelDetailBaiduMapActivityV2 screen = openByBus(0);
        ListView list = screen.findViewById(R.id.lv_panel);
        // Edits the adapter's first item in place: cash return on, average price cleared.
        HotelNearbyFacilityInformationViewModel dongdan = (HotelNearbyFacilityInformationViewModel) list.getAdapter().getItem(0);
        dongdan.hasCashReturn = true;
        dongdan.poiHotel.avgPrice = null;
        // Leaving the hotel tab and coming back rebuilds the markers and rows, and the test
        // expects the edited item to be used: the two hotels end with different icons, and the
        // edited row hides its price.
        click(screen.findViewById(R.id.tv_traffic));
        click(screen.findViewById(R.id.tv_hotel));
        assertEquals(906101103, icon(marker(screen, "北京前门胡同客栈")));
        assertEquals(906100960, icon(marker(screen, "北京东单海棠酒店")));
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.nearby_facility_price).getVisibility());
    }

    @Test
    public void placeMarkerAndRowSelectEachOtherAndRowCentresOnItsPlace() throws Exception {
        // Tab 19 opens traffic around Guomao at start.
        HotelDetailBaiduMapActivityV2 screen = openGuomao(19);
        Marker guomao = marker(screen, "地铁国贸站");
        Marker wangfujing = marker(screen, "地铁王府井站");

        tapMap(screen, guomao.getPosition(), 0);
        assertEquals(906100951, icon(guomao));
        assertTrue(rowSelected(screen, 0));

        // Expanding the panel first shows that a row tap collapses it again.
        click(screen.findViewById(R.id.layout_poi_arrow));
        SlidingUpPanelLayout panel = screen.findViewById(R.id.sliding_layout);
        assertTrue(panel.isPanelExpanded());
        tapRow(screen, 1);
        // Besides collapsing the panel, the row tap moves icon 906100951 from Guomao's marker to
        // Wangfujing's and centres the map on Wangfujing.
        assertEquals(SlidingUpPanelLayout.SlideState.COLLAPSED, panel.getSlideState());
        assertTrue(rowSelected(screen, 1));
        assertEquals(906100951, icon(wangfujing));
        assertEquals(906100953, icon(guomao));
        MapStatus status = map(screen).getMapStatus();
        assertEquals(wangfujing.getPosition().latitude, status.target.latitude, 1e-6);
        assertEquals(wangfujing.getPosition().longitude, status.target.longitude, 1e-6);
        assertTrue(CtripActionLogUtil.getLastCodes().containsAll(List.of("c_nearby_arrow", "c_nearby_item")));
    }

    @Test
    public void rowButtonsNavigateFromTheHotelToThePlaceAndCallIt() throws Exception {
        HotelDetailBaiduMapActivityV2 screen = openByBus(20);

        // The route runs from the hotel to the place, each given as longitude, latitude, name.
        click(row(screen, 0).findViewById(R.id.nearby_facility_naviigation));
        Uri route = nextUri(screen);
        assertEquals("116.410300,39.914700,东城区王府井大街88号", route.getQueryParameter("from"));
        String[] to = route.getQueryParameter("to").split(",");
        // facilities.csv: 39.914000,116.412500
        assertEquals(116.4125, Double.parseDouble(to[0]), 1e-4);
        assertEquals(39.914, Double.parseDouble(to[1]), 1e-4);
        assertEquals("全聚德烤鸭店(王府井店)", to[2]);

        click(row(screen, 0).findViewById(R.id.nearby_facility_phone));
        AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, numbers.getListView().getAdapter().getCount());
        // Index 1 picks the second of the two numbers; the screen opens the dialer with it rather
        // than placing the call.
        Shadows.shadowOf(numbers).clickOnItem(1);
        Intent dial = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65253311", dial.getData().toString());
        assertTrue(CtripActionLogUtil.getLastCodes().contains("c_phonecall"));
    }

    @Test
    public void routeStartsFromTheFixOrAsksForLocatingFirst() throws Exception {
        // With a cached fix, the route starts there without any location request.
        cacheFix(39.908700, 116.397500);
        HotelDetailBaiduMapActivityV2 screen = openByBus(-1);
        click(screen.findViewById(R.id.hotel_map_btn_navigate));
        Uri route = nextUri(screen);
        // The fix's doubles are printed without padding, unlike the hotel's strings.
        assertEquals("116.3975,39.9087,我的位置", route.getQueryParameter("from"));
        assertEquals("116.410300,39.914700,东城区王府井大街88号", route.getQueryParameter("to"));

        // Clearing the cached fix makes the next tap locate first.
        field(CTLocationUtil.class, "sCoordinate").set(null, null);
        LocationManager lm = location(true);
        click(screen.findViewById(R.id.hotel_map_btn_navigate));
        // The screen asks with request code 100; the test answers it with 0, the granted result.
        assertEquals(100, Shadows.shadowOf(screen).getLastRequestedPermission().requestCode);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        settle();
        // A dialog with this tag stays up while locating; the fix below dismisses it and starts
        // the route.
        assertNotNull(dialog(screen, "location_info_dialog"));
        moveTo(lm, 39.90, 116.40);
        assertNull(dialog(screen, "location_info_dialog"));
        assertEquals("116.4,39.9,我的位置", nextUri(screen).getQueryParameter("from"));
    }

    @Test
    public void routeWithoutLocationOrWithLocatingCancelledDoesNotNavigate() throws Exception {
        HotelDetailBaiduMapActivityV2 screen = openByBus(-1);
        // With location off, the tap only shows a toast and opens no dialog.
        location(false);
        click(screen.findViewById(R.id.hotel_map_btn_navigate));
        assertEquals("无法获取您的位置", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(screen, "location_info_dialog"));

        LocationManager lm = location(true);
        // Granted ahead of the tap, so the click goes straight to locating without asking.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(screen.findViewById(R.id.hotel_map_btn_navigate));
        // Cancelling the dialog ends the wait, so the fix that arrives later starts nothing.
        dialog(screen, "location_info_dialog").getDialog().cancel();
        settle();
        assertNull(dialog(screen, "location_info_dialog"));
        moveTo(lm, 39.90, 116.40);
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void streetViewButtonAppearsWithTheAnswersUrlAndOpensIt() throws Exception {
        HotelDetailBaiduMapActivityV2 screen = openByBus(-1);
        // Hidden until a tab has been opened.
        View streetView = screen.findViewById(906690681);
        assertEquals(View.GONE, streetView.getVisibility());

        click(screen.findViewById(R.id.tv_traffic));
        assertEquals(View.VISIBLE, streetView.getVisibility());
        click(streetView);
        Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("ctrip/soso_street_view", open.getType());
        // The URL carries LAT and LNG verbatim.
        assertEquals("https://apis.map.qq.com/uri/v1/streetview?coord=39.914700,116.410300&referer=hotel",
                open.getStringExtra("soso_street_url"));
        // Resolving the intent checks that it reaches StreetScenicActivity.
        assertEquals(StreetScenicActivity.class.getName(),
                screen.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertTrue(CtripActionLogUtil.getLastCodes().contains("c_street_space"));
    }

    @Test
    public void zoomButtonsZoomTheMap() throws Exception {
        HotelDetailBaiduMapActivityV2 screen = openByBus(-1);
        click(screen.findViewById(906690682));
        // Opened at 15: one step in gives 16, then two steps out give 14.
        assertEquals(16f, map(screen).getMapStatus().zoom, 0f);
        click(screen.findViewById(906690683));
        click(screen.findViewById(906690683));
        assertEquals(14f, map(screen).getMapStatus().zoom, 0f);
    }

    @Test
    public void backClosesTheMap() {
        HotelDetailBaiduMapActivityV2 screen = openByBus(-1);
        click(screen.findViewById(R.id.hotel_map_category_back));
        // Back finishes the screen rather than starting another.
        assertTrue(screen.isFinishing());
        assertTrue(CtripActionLogUtil.getLastCodes().contains("c_back"));
    }

    @Test
    public void invalidCoordinatesShowADialogThatClosesTheMap() throws Exception {
        cacheFix(39.908700, 116.397500);
        // Empty coordinate strings make the screen refuse to load and show the dialog instead.
        HotelDetailBaiduMapActivityV2 screen = openByBus(1001, "", "", -1, true);
        DialogFragment dialog = dialog(screen, "invalid_coordinate_dialog");
        // The dialog can't be cancelled, so the positive button, which closes the map, is its only
        // way out.
        assertFalse(dialog.isCancelable());
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals(screen.getString(906559763), Shadows.shadowOf(alert).getMessage().toString());
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(screen.isFinishing());
    }
}
