/*
 * Drives the hotel list map screen under Robolectric the way a user would, then checks what the
 * Baidu map, the hint line, the action log and the shared search bean show afterwards. Each test
 * reaches the screen through open(), which lets the list page fill a HotelListCacheBean from a
 * deep-link query and hand it over by the bus call. The same bean is kept in the bean field, so
 * assertions read the very object the screen changes. Markers are told apart by the markType in
 * their extra info: NORMAL or PRICE for hotels, none for the centre, landmark and user markers.
 * Most helpers end with Host.settle(), so each assertion runs only after that settle call.
 */
package ctrip.android.hotel.map.view.baidumap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.map.R;
import ctrip.android.hotel.map.view.HotelUrlMapLaunchActivity;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.sender.hotel.HotelListSender;
import ctrip.android.hotel.view.UI.detail.HotelDetailActivity;
import ctrip.android.hotel.view.UI.filter.HotelIndividualFilterServiceHelper;
import ctrip.android.hotel.view.UI.list.HotelListActivity;
import ctrip.android.hotel.view.common.tools.session.Session;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.HotelListEnterType;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.business.basicModel.BasicCoordinateModel;
import ctrip.business.bus.BusObject;
import ctrip.business.viewmodel.CityModel;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

/** The Baidu list map (remark 151130 on), opened by the list page's bus job or the deep link. */
@RunWith(RobolectricTestRunner.class)
public class HotelListBaiduMapActivityTest {
    /**
     * markType of plain hotel markers; tapping one opens the detail page at once, and the layer
     * test expects every hotel to use it once fewer than twenty hotels are in view.
     */
    private static final String NORMAL = "hotel_normal_marker_type_with_no_infowindow";
    /**
     * markType of hotel markers whose extra info carries a name-and-price title; the first tap on
     * one shows its window instead of opening the hotel.
     */
    private static final String PRICE = "hotel_small_marker_type_with_infowindow";
    /**
     * Check-in and check-out query parameters appended to most queries; the detail test expects to
     * see these same two values on the detail page.
     */
    private static final String DATES = "&checkin=20300110&checkout=20300111";

    /**
     * The bean the current screen works on; open() replaces it, so after a second open() it
     * belongs to the newer screen.
     */
    private HotelListCacheBean bean;

    @Before
    public void setUp() throws Exception {
        // Set before open() in every test, because the screen under test is the one reached with
        // this remark set to true.
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "true");
        // Clears the origin flags and the inquire bean that some tests put in the session, so
        // that, for example, a leftover from_list cannot make map-to-list finish in a later test.
        for (String key : new String[]{"inquire_cache_bean", "from_inquire", "from_list", "is_current_location"}) {
            Session.getSessionInstance().removeAttribute(key);
        }
        Host.resetStatics();
    }

    @After
    public void tearDown() {
        Host.destroyAll();
    }

    // ---- the jobs

    @Test
    public void busJobShowsTheHotelsAtTheirBaiduCoordinatesAndTheTitledCentreMarker() {
        // The cityid=1 fixture has six hotels, and this query carries no dates.
        HotelListBaiduMapActivity a = open("cityid=1");
        assertEquals(6, markers(a, NORMAL).size());
        // Every plain marker sits on its hotel's first listed coordinate to 1e-6, so no conversion
        // is applied to that pair.
        for (Marker m : markers(a, NORMAL)) {
            BasicCoordinateModel bd = hotel(m).hotelActiveInfoModel.coordinateItemList.get(0); // BD first
            assertEquals(Double.parseDouble(bd.latitude), m.getPosition().latitude, 1e-6);
            assertEquals(Double.parseDouble(bd.longitude), m.getPosition().longitude, 1e-6);
        }
        // After opening, all six hotels lie inside the map bounds.
        assertEquals(6, visibleCount(a));
        // The centre marker's window is titled with the city name followed by its centre label.
        assertEquals("北京市(市中心)", text(window(a), R.id.infowindow_title));
        assertEquals("共6家酒店", hint(a));
    }

    @Test
    public void layersSwitchAtTwentyVisibleHotelsTheHintFollowsTheZoomAndRecoverGoesBack() {
        // The cityid=17 fixture has 24 hotels; the opening map status is kept so that the recover
        // button can be checked against it.
        HotelListBaiduMapActivity a = open("cityid=17");
        MapStatus start = map(a).getMapStatus();
        assertEquals(24, markers(a, PRICE).size());
        // A price marker's title is the hotel name joined to its price.
        assertEquals("湖滨云栖¥980", marker(a, 1701).getExtraInfo().getString("markerTitle"));
        // Zoom in until fewer than 20 hotels lie inside the bounds; then all 24 hotels switch to
        // plain markers, including those now off screen, so the layer depends on the visible count
        // and not on which hotels are visible.
        while (visibleCount(a) >= 20) {
            click(a, R.id.plus_button);
        }
        assertEquals(24, markers(a, NORMAL).size());
        assertEquals(0, markers(a, PRICE).size());
        // Once zoom drops below 10, the price layer returns, the hint asks the user to drag the
        // map and the search-this-area button hides; one step back in restores the count hint and
        // the button.
        while (map(a).getMapStatus().zoom >= 10) {
            click(a, R.id.zoom_out_button);
        }
        assertEquals(24, markers(a, PRICE).size());
        assertEquals(a.getString(R.string.hotel_drag_map), hint(a));
        assertEquals(View.GONE, a.findViewById(R.id.inquireOnScreenButton).getVisibility());
        click(a, R.id.plus_button);
        assertEquals("共24家酒店", hint(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.inquireOnScreenButton).getVisibility());
        // Move far from the start so that recover has to restore both the zoom and the centre.
        moveTo(a, 30.3, 120.1);
        click(a, R.id.recoverBtn);
        assertEquals("c_recover_initial_state", lastCode());
        assertEquals(start.zoom, map(a).getMapStatus().zoom, 1e-4);
        assertEquals(start.target.latitude, map(a).getMapStatus().target.latitude, 1e-6);
    }

    @Test
    public void hotelMarkerTapOpensTheDetailAndNewDatesSearchAgain() {
        HotelListBaiduMapActivity a = open("cityid=1" + DATES);
        // A plain marker opens the detail page on the first tap; no info window is shown in
        // between.
        tap(a, marker(a, 1006).getPosition());
        assertEquals("c_hotel_detail", lastCode());
        ShadowActivity.IntentForResult started = startedForResult(a);
        assertEquals(4117, started.requestCode);
        // The detail page lists the name, the address and the check-in/check-out pair on separate
        // lines.
        HotelDetailActivity detail = Host.next(a);
        assertNotNull(Host.byText(detail.getWindow().getDecorView(), "北京天坛钟点房\n东城区天坛东路3号\n20300110 - 20300111"));
        // Returning RESULT_OK with new date extras writes them into the bean, marks the list for
        // refresh and redraws the six hotels.
        Shadows.shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("hotel_checkinDate", "20300112").putExtra("hotel_checkoutDate", "20300114"));
        Host.settle();
        assertEquals("20300112", bean.checkInDate);
        assertEquals("20300114", bean.checkOutDate);
        assertTrue(bean.isNeedRefreshList);
        assertEquals(6, markers(a, NORMAL).size());
    }

    @Test
    public void priceMarkerTapShowsItsWindowWhoseTapOpensTheHotelAndAMapTapClosesIt() {
        HotelListBaiduMapActivity a = open("cityid=17" + DATES);
        LatLng p = marker(a, 1710).getPosition();
        // The first tap on a price marker only shows its window, so nothing has been started for a
        // result yet.
        tap(a, p);
        assertEquals("少年宫精选¥380", text(window(a), R.id.infowindow_title));
        assertEquals(View.VISIBLE, window(a).findViewById(R.id.infowindow_right_arrow).getVisibility());
        assertNotNull(((ImageView) window(a).findViewById(R.id.infowindow_price_tagview)).getDrawable());
        assertNull(startedForResult(a));
        // A tap in the corner, away from every marker, closes the window.
        tapScreen(a, 5, 5);
        assertNull(window(a));
        tap(a, p);
        // The window sits above its marker, so a tap 48 pixels above the marker's screen point
        // lands on the window and opens that hotel.
        Point pt = map(a).getProjection().toScreenLocation(p);
        tapScreen(a, pt.x, pt.y - 48);
        assertEquals(4117, startedForResult(a).requestCode);
        assertEquals(1710, bean.selectHotelViewModel.hotelBasicInfo.hotelID);
    }

    @Test
    public void locationAndFilterPagesSearchAgainWithTheirChoices() {
        HotelListBaiduMapActivity a = open("cityid=1" + DATES);
        // A second tap on the location button still leaves one back-stack entry, so the page is
        // not stacked twice.
        click(barButton(a, 0));
        click(barButton(a, 0));
        assertEquals("c_region", lastCode());
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        // Confirming a business area pops the page, narrows the Beijing fixture to two hotels and
        // shows the choice on the bar.
        choose(page(a, "HotelLocationFilterFragment"), "国贸", "确定");
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(2, markers(a, NORMAL).size());
        assertEquals("国贸", text(barButton(a, 0)));
        click(barButton(a, 1));
        assertEquals("c_filter", lastCode());
        // The filter label counts the chosen options, here one.
        choose(page(a, "HotelListFilterFragment"), "松石", "确定");
        assertEquals(1, markers(a, NORMAL).size());
        assertEquals("筛选(1)", text(barButton(a, 1)));
    }

    @Test
    public void landmarkOfTheLocationPageIsSearchedAroundAndPinnedWhereItStands() {
        HotelListBaiduMapActivity a = open("cityid=2" + DATES);
        click(barButton(a, 0));
        // Picks a landmark with a 1 km radius.
        choose(page(a, "HotelLocationFilterFragment"), "地标", "东方明珠", "1公里", "确定");
        Set<Integer> found = new HashSet<>();
        for (Marker m : hotels(a)) {
            found.add(hotel(m).hotelBasicInfo.hotelID);
        }
        // Only hotels 2001 and 2003 fall within that radius.
        assertEquals(Set.of(2001, 2003), found);
        // The landmark pin lies at the landmark's coordinates after they are converted from AMap
        // to Baidu by CtripBaiduMapUtil.
        CtripLatLng landmark = CtripBaiduMapUtil.convertAmapDoubleLatLngToBaidu(31.2397, 121.4998);
        // After a landmark search, the first marker without a markType is the landmark pin.
        LatLng pin = markers(a, null).get(0).getPosition();
        assertEquals(landmark.latitude, pin.latitude, 1e-5);
        assertEquals(landmark.longitude, pin.longitude, 1e-5);
    }

    @Test
    public void priceStarAndSortPopupsSearchAgain() {
        HotelListBaiduMapActivity a = open("cityid=1" + DATES);
        click(barButton(a, 2));
        assertEquals("c_price_star", lastCode());
        // Choosing five stars leaves two Beijing hotels.
        choose(popup(), "五星/豪华", "确定");
        assertEquals(2, markers(a, NORMAL).size());
        assertEquals("五星/豪华", text(barButton(a, 2)));
        click(barButton(a, 3));
        assertEquals("c_sort", lastCode());
        choose(popup(), "价格 低→高");
        // The sort code is checked anywhere in the log, not as the last code.
        assertTrue(CtripActionLogUtil.getLastCodes().contains("c_map_sort_price_up"));
        assertEquals("价格 低→高", text(barButton(a, 3)));
    }

    @Test
    public void searchThisAreaSearchesAroundTheMapCentreInItsCity() {
        HotelListBaiduMapActivity a = open("cityid=1" + DATES);
        // With the geocoder answering Beijing, search-this-area searches around the map centre
        // within Beijing, using the centre exactly as given in BD-09 with isBaiduLatLng set, a 1.2
        // km radius and city 1.
        moveTo(a, 39.9176, 116.4643);
        geocode("北京市");
        click(a, R.id.inquireOnScreenButton);
        assertEquals("c_inquire_hotel_on_screen", lastCode());
        // The search starts only after the address lookup, which runs off the main thread, so the
        // test has to wait for it.
        await(() -> bean.enterType == HotelListEnterType.CURRENT);
        assertEquals(39.9176, Double.parseDouble(bean.latitude), 1e-9);
        assertTrue(bean.isBaiduLatLng);
        assertEquals(1, bean.cityModel.cityID);
        assertEquals("1.2公里", bean.filterRoot.getSelectFilterTextForMap());
        assertEquals(2, markers(a, NORMAL).size());
    }

    @Test
    public void locateMeAsksForThePermissionThenCentresOnTheFixWhichLaterScreensReuse() {
        HotelListBaiduMapActivity a = open("cityid=1" + DATES);
        locationOn(true);
        click(a, R.id.locationBtn);
        assertEquals("c_location", lastCode());
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(a).getLastRequestedPermission();
        // The screen asks for location permission with request code 1.
        assertEquals(1, request.requestCode);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A grant result of 0 is PERMISSION_GRANTED; the request then goes on and shows the
        // waiting dialog until a fix arrives.
        a.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0});
        Host.settle();
        assertNotNull(dialog(a, "location_dialog"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.92);
        fix.setLongitude(116.41);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.settle();
        assertNull(dialog(a, "location_dialog"));
        // The user marker is not at the raw GPS fix but about 0.006 north and 0.0065 east of it
        // (to 2e-3), and the camera centres exactly on the marker.
        LatLng user = userMarker(a).getPosition();
        assertEquals(39.92 + 0.006, user.latitude, 2e-3);
        assertEquals(116.41 + 0.0065, user.longitude, 2e-3);
        assertEquals(user.latitude, map(a).getMapStatus().target.latitude, 1e-9);
        // a later screen takes the cached fix, in the same coordinates
        HotelListBaiduMapActivity second = open("cityid=1" + DATES);
        // The second screen shows no waiting dialog and puts its marker exactly where the first
        // did, so it reuses the converted fix without converting it again.
        click(second, R.id.locationBtn);
        assertNull(dialog(second, "location_dialog"));
        assertEquals(user.latitude, userMarker(second).getPosition().latitude, 1e-9);
        assertEquals(user.longitude, userMarker(second).getPosition().longitude, 1e-9);
    }

    @Test
    public void locateMeShowsTheDialogOfEachFailureAndRetriesAfterAFailedFix() {
        HotelListBaiduMapActivity a = open("cityid=1" + DATES);
        // Each failure has its own dialog: location off shows the enable prompt, and no active
        // network shows the network prompt.
        locationOn(false);
        click(a, R.id.locationBtn);
        assertNotNull(dialog(a, "enable_location_dialog"));
        locationOn(true);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        click(a, R.id.locationBtn);
        assertNotNull(dialog(a, "net_connected_dialog"));
        // Network and permission are restored, so the third tap really starts a request.
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(a, R.id.locationBtn);
        assertNotNull(dialog(a, "location_dialog"));
        // With no fix in 15 seconds of looper time, the request gives up: the waiting dialog
        // closes and the failure dialog opens.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        Host.settle();
        assertNull(dialog(a, "location_dialog"));
        // here the positive button (retry) is the first text, as the dialog takes it
        AlertDialog failure = dialog(a, "gps_failure_handle_dialog");
        assertEquals("重试", failure.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("暂不定位", failure.getButton(BUTTON_NEGATIVE).getText().toString());
        // Retry starts a new request, so the waiting dialog comes back.
        failure.getButton(BUTTON_POSITIVE).performClick();
        Host.settle();
        assertNull(dialog(a, "gps_failure_handle_dialog"));
        assertNotNull(dialog(a, "location_dialog"));
    }

    @Test
    public void backClosesTheFilterPageThenTheScreenAndMapToListHandsTheSearchBack() {
        // Opening with an inquire bean and from_inquire set makes map-to-list start the list page
        // and share the search with the inquire bean.
        HotelInquireMainCacheBean inquire = new HotelInquireMainCacheBean();
        Session.getSessionInstance().putAttribute("inquire_cache_bean", inquire);
        Session.getSessionInstance().putAttribute("from_inquire", true);
        HotelListBaiduMapActivity a = open("cityid=1" + DATES);
        click(barButton(a, 0));
        // 国贸 is picked but not confirmed; back then closes only the page and drops the unconfirmed
        // choice, leaving the screen open with the six hotels.
        choose(page(a, "HotelLocationFilterFragment"), "国贸");
        click(a, R.id.hotel_base_back_button);
        assertEquals("c_back", lastCode());
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(a.isFinishing());
        assertEquals("", bean.filterRoot.getSelectFilterTextForMap());
        assertEquals(6, markers(a, NORMAL).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hotel_map_to_list).getVisibility());
        // The list intent carries city 1, has no ignore_city extra, and the inquire bean now has
        // an equal filter root.
        click(a, R.id.hotel_map_to_list);
        assertEquals("c_maptolist", lastCode());
        Intent list = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(HotelListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, ((CityModel) list.getSerializableExtra("city_model")).cityID);
        assertFalse(list.hasExtra("ignore_city"));
        assertEquals(bean.filterRoot, inquire.filterRoot);
        // With no page open, back finishes the screen.
        click(a, R.id.hotel_base_back_button);
        assertTrue(a.isFinishing());
        // From the list page, map-to-list finishes the map instead of starting another list.
        Session.getSessionInstance().putAttribute("from_list", true);
        HotelListBaiduMapActivity fromList = open("cityid=1" + DATES);
        click(fromList, R.id.hotel_map_to_list);
        assertTrue(fromList.isFinishing());
    }

    @Test
    public void pauseClearsTheMapAndResumeRedrawsIt() {
        HotelListBaiduMapActivity a = open("cityid=1" + DATES);
        // onPause removes every marker, and onResume redraws the hotels and the centre marker with
        // its title.
        a.onPause();
        assertEquals(0, markers(a, NORMAL).size() + markers(a, null).size());
        a.onResume();
        Host.settle();
        assertEquals(6, markers(a, NORMAL).size());
        assertEquals("北京市(市中心)", markers(a, null).get(0).getExtraInfo().getString("markerTitle"));
    }

    // ---- the rules the jobs rest on

    @Test
    public void deepLinkAroundAPointZoomsToTheRadiusAndTitlesTheCentreWithItsAddress() {
        // Set before launch so that the centre title comes from the geocoded address line.
        geocode("北京市");
        // A deep link carrying lat and lng searches within 5 km of that point, finds five Beijing
        // hotels and centres the map on it.
        HotelListBaiduMapActivity a = Host.next(Host.start(HotelUrlMapLaunchActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ctrip://wireless/hotel_map?cityid=1&lat=39.9176&lng=116.4643" + DATES))));
        // The title waits on the background address lookup, hence the wait for the window.
        await(() -> window(a) != null);
        assertEquals("北京市朝阳区建国门外大街", text(window(a), R.id.infowindow_title));
        assertEquals("5公里", ((HotelListCacheBean) a.mViewData).filterRoot.getSelectFilterTextForMap());
        assertEquals(5, markers(a, NORMAL).size());
        assertEquals(39.9176, map(a).getMapStatus().target.latitude, 1e-4);
    }

    @Test
    public void aCityWithoutHotelsIsShownAroundItsCentre() {
        // The cityid=30 fixture has no hotels; the map still shows and centres on the city's
        // centre marker.
        HotelListBaiduMapActivity a = open("cityid=30" + DATES);
        assertEquals(0, hotels(a).size());
        Marker centre = markers(a, null).get(0);
        assertEquals("深圳市(市中心)", centre.getExtraInfo().getString("markerTitle"));
        assertEquals(centre.getPosition().latitude, map(a).getMapStatus().target.latitude, 1e-4);
    }

    @Test
    public void searchThisAreaAbroadKeepsTheSearchAndWithoutAnAddressSearchesAtTheCentreAfterTheTimeout() {
        HotelListBaiduMapActivity a = open("cityid=1" + DATES);
        // For a point abroad, the test expects the overseas dialog and an unchanged search: still
        // city centre, no radius and six hotels.
        moveTo(a, 35.6875, 139.7735);
        geocode("东京");
        click(a, R.id.inquireOnScreenButton);
        await(() -> dialog(a, "oveasea_query_dialog") != null);
        assertEquals(HotelListEnterType.CITY_CENTER, bean.enterType);
        assertEquals("", bean.filterRoot.getSelectFilterTextForMap());
        assertEquals(6, markers(a, NORMAL).size());
        moveTo(a, 39.9176, 116.4643);
        // the lookup waits for the geocoder's lock past the 30-s fallback
        synchronized (CTLocationUtil.class) {
            click(a, R.id.inquireOnScreenButton);
            assertNotNull(dialog(a, "list_map_query_dialog"));
            // While the lookup is blocked, 30 seconds of looper time make the screen search
            // without an address.
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            Host.settle();
        }
        assertNull(dialog(a, "list_map_query_dialog"));
        // The fallback searches at the map centre and resets the sort to the default CTRIP order.
        assertEquals(HotelListEnterType.CURRENT, bean.enterType);
        assertEquals(HotelInquireMainCacheBean.SortTypeOfHotel.CTRIP, bean.sortType);
        assertEquals(39.9176, Double.parseDouble(bean.latitude), 1e-9);
        assertEquals(2, markers(a, NORMAL).size());
    }

    // ---- helpers

    /** The list page: its list request (and the city's filter options) fill the bean it hands to the bus job. */
    private HotelListBaiduMapActivity open(String query) {
        // The list page is started first, so the map is launched from it, and Host.next(host) can
        // take the map from it.
        HotelListActivity host = Host.start(HotelListActivity.class, new Intent());
        bean = new HotelListCacheBean();
        // The list request parses the query, including cityid and any dates, into the fresh bean.
        CtripServerManager.getTargetNow(new CtripBussinessExchangeModel.BussinessSendModelBuilder(HotelListSender.getInstance()
                .sendGetHotelListFromUrl(bean, Uri.parse("ctrip://wireless/hotel_map?" + query))).create(), null, host);
        Host.settle();
        // This fills the bean with the city's filter options, which the location and filter pages
        // list.
        HotelIndividualFilterServiceHelper.sendHotelIndividualFilterService(host, bean, null);
        Host.settle();
        // The bus call hands the filled bean to the map screen.
        BusObject.callData(host, "hotel_map/go_to_list_map", host, null, bean, 0);
        Host.settle();
        HotelListBaiduMapActivity a = Host.next(host);
        // Drains the list page's record of activities started for a result.
        startedForResult(host);
        return a;
    }

    /** What the map stand-in keeps (its overlays), read as the screen shows it. */
    private static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only the runtime class's own fields, so a field inherited from
            // a superclass fails here with IllegalStateException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last activity started for a result, or null. */
    private static ShadowActivity.IntentForResult startedForResult(Activity a) {
        ShadowActivity.IntentForResult last = null;
        // The loop drains the whole queue and returns its newest entry, so a second call returns
        // null unless something new was started since.
        for (ShadowActivity.IntentForResult next; (next = Shadows.shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            last = next;
        }
        return last;
    }

    private static SupportMapFragment mapFragment(HotelListBaiduMapActivity a) {
        return (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.location_map);
    }

    private static BaiduMap map(HotelListBaiduMapActivity a) {
        return mapFragment(a).getBaiduMap();
    }

    /** The markers on the map with that markType (null: the centre and user markers). */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(HotelListBaiduMapActivity a, String markType) {
        List<Marker> found = new ArrayList<>();
        // Reads the map's markers list through reflection.
        for (Marker m : (List<Marker>) field(map(a), "markers")) {
            // Both a marker without extra info and one without a markType key count as untyped, so
            // null matches the centre, landmark and user markers.
            String type = m.getExtraInfo() == null ? null : m.getExtraInfo().getString("markType");
            if (markType == null ? type == null : markType.equals(type)) {
                found.add(m);
            }
        }
        return found;
    }

    private static WiseHotelInfoViewModel hotel(Marker m) {
        // Only hotel markers carry the markObject entry; on other markers this cast would fail.
        return (WiseHotelInfoViewModel) m.getExtraInfo().getSerializable("markObject");
    }

    private static List<Marker> hotels(HotelListBaiduMapActivity a) {
        // markers() returns a new list, so adding the price markers to it changes nothing on the
        // map.
        List<Marker> all = markers(a, NORMAL);
        all.addAll(markers(a, PRICE));
        return all;
    }

    private static Marker marker(HotelListBaiduMapActivity a, int hotelId) {
        // Returns the first hotel marker with that id; if none has it, the test fails with the id
        // in the message.
        for (Marker m : hotels(a)) {
            if (hotel(m).hotelBasicInfo.hotelID == hotelId) {
                return m;
            }
        }
        throw new AssertionError("no marker of hotel " + hotelId);
    }

    private static Marker userMarker(HotelListBaiduMapActivity a) {
        // The user marker is the only untyped marker with no extra info at all; the centre marker
        // carries a markerTitle.
        for (Marker m : markers(a, null)) {
            if (m.getExtraInfo() == null) {
                return m;
            }
        }
        throw new AssertionError("no user marker");
    }

    private static int visibleCount(HotelListBaiduMapActivity a) {
        int n = 0;
        for (Marker m : hotels(a)) {
            // Counts only hotels inside the current bounds; markers outside the bounds stay on the
            // map.
            n += map(a).getMapStatus().bound.contains(m.getPosition()) ? 1 : 0;
        }
        return n;
    }

    /** The content of the info window shown, or null. */
    private static View window(HotelListBaiduMapActivity a) {
        Object window = field(map(a), "infoWindow");
        // The infoWindow field is null when no window is shown; otherwise the content view is read
        // through the window's bitmap.
        return window == null ? null : (View) field(field(window, "bitmap"), "view");
    }

    private static void tap(HotelListBaiduMapActivity a, LatLng p) {
        Point pt = map(a).getProjection().toScreenLocation(p);
        tapScreen(a, pt.x, pt.y);
    }

    private static void tapScreen(HotelListBaiduMapActivity a, float x, float y) {
        // Advances 600 ms first, so that two taps in a row are not close together in looper time.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // A down and an up at the same point and time make a tap on the map view.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mapFragment(a).getMapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        Host.settle();
    }

    /** The map moved there (BD-09) at zoom 14, as a fling would leave it. */
    private static void moveTo(HotelListBaiduMapActivity a, double lat, double lng) {
        // Applied at once, with no animation, before the screen's listeners settle.
        map(a).setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14));
        Host.settle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void click(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        Host.settle();
    }

    /** Button 0-3 of the filter bar: location, filter, price/star, sort. */
    private static View barButton(HotelListBaiduMapActivity a, int button) {
        // The container's first child holds the four bar buttons in order.
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.custom_filter_container)).getChildAt(0)).getChildAt(button);
    }

    private static View page(HotelListBaiduMapActivity a, String tag) {
        // Throws NullPointerException if no fragment with that tag has been added.
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the views with these texts in turn. */
    private static void choose(View root, String... texts) {
        for (String t : texts) {
            // Each text must match a view that Host.byText can find under root; the views are
            // tapped in order, with a single settle after the last one.
            Host.byText(root, t).performClick();
        }
        Host.settle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String hint(HotelListBaiduMapActivity a) {
        return text(a.findViewById(R.id.mapShowInfo));
    }

    private static String lastCode() {
        // Throws if nothing has been logged yet.
        List<String> codes = CtripActionLogUtil.getLastCodes();
        return codes.get(codes.size() - 1);
    }

    /** The dialog shown under the tag, or null. */
    private static AlertDialog dialog(HotelListBaiduMapActivity a, String tag) {
        // Runs pending transactions first, so a dialog that was just committed can be found; a
        // missing fragment, a dialog not yet created or one not showing all give null.
        a.getSupportFragmentManager().executePendingTransactions();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : (AlertDialog) f.getDialog();
    }

    /** Runs the main looper until the condition holds (work of the app's own threads). */
    private static void await(BooleanSupplier condition) {
        // At most 500 rounds of 10 ms sleep and a settle, about five seconds; an interrupt ends it
        // early, and the final assert fails the test if the condition is still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            Host.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The geocoding service answers every position with an address in that city. */
    private static void geocode(String city) {
        // The address has the city as locality, the city plus a street as its first line and
        // country code CN, whatever position is asked for.
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setAddressLine(0, city + "朝阳区建国门外大街");
        address.setCountryCode("CN");
        try {
            // Reaches CTLocationUtil's private static geocoder() and sets the answer on that
            // instance's Robolectric shadow.
            Method geocoder = CTLocationUtil.class.getDeclaredMethod("geocoder");
            geocoder.setAccessible(true);
            ((ShadowGeocoder) Shadow.extract(geocoder.invoke(null))).setFromLocation(Collections.singletonList(address));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void locationOn(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both the location setting and the GPS provider are switched, so neither alone keeps
        // location on.
        Shadows.shadowOf(lm).setLocationEnabled(on);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }
}
