package ctrip.android.hotel.map.view.amap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.*;
import android.net.*;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.*;
import android.widget.TextView;

import com.amap.api.maps2d.*;
import com.amap.api.maps2d.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.map.R;
import ctrip.android.hotel.map.view.HotelUrlMapLaunchActivity;
import ctrip.android.hotel.sender.database.HotelDBUtils;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.sender.hotel.*;
import ctrip.android.hotel.view.UI.detail.HotelDetailActivity;
import ctrip.android.hotel.view.UI.filter.*;
import ctrip.android.hotel.view.UI.list.HotelListActivity;
import ctrip.android.hotel.view.common.tools.session.Session;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.android.hotel.viewmodel.hotel.*;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.*;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.android.location.*;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.BusObject;
import ctrip.business.viewmodel.CityModel;

/** The AMap hotel list map, opened by the list page through the bus job go_to_list_map. */
@RunWith(RobolectricTestRunner.class)
public class HotelListMapActivityTest {

    /**
     * Tap point for the hotel opened in the detail test; the many-markers test compares a marker's
     * latitude to it with ==, so it must equal the hotel's position exactly.
     */
    private static final LatLng TIANTAN = new LatLng(39.8822, 116.4206);
    /**
     * Caller of every bus call and every list request made in search; started anew in setUp.
     */
    private HotelListActivity host;
    /**
     * The bean last passed to open; tests read it after a map search to check that the map wrote
     * its new dates, sort, city and position back into it.
     */
    private HotelListCacheBean bean;
    private HotelListMapActivity map;

    @Before
    public void setUp() throws Exception {
        // Stores the same cached value before each test, so no test sees a value left by an
        // earlier one.
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, "false");
        // backToList puts some of these keys into the shared session; without removing them, a
        // later test would open the map as if coming from the inquire or list page.
        for (String key : new String[]{"inquire_cache_bean", "from_inquire", "from_list", "near_by_hotel_list", "is_current_location"}) {
            Session.getSessionInstance().removeAttribute(key);
        }
        Host.resetStatics();
        // Every test starts from a live list activity, because open and search both use it as the
        // caller.
        host = Host.start(HotelListActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        // Runs after each test, failing ones included, so activities from one test do not outlive
        // it.
        Host.destroyAll();
    }

    /** The list page's search in the city: the city's own filter options, then the hotel list request. */
    private HotelListCacheBean search(int cityId) {
        HotelListCacheBean b = new HotelListCacheBean();
        CityModel city = HotelDBUtils.getCityModelByCityId(cityId);
        b.cityModel = city;
        // One night, the same dates the link in openLink uses; the detail page shows them as
        // "20300101 - 20300102".
        b.checkInDate = "20300101";
        b.checkOutDate = "20300102";
        // The filter root is built for this city and passed into the request below; the map's
        // filter pages later change this same root, not a copy.
        b.filterRoot = HotelAdvancedFilterRoot.getNewCityFilterRoot(null, city);
        HotelListMainSender.openSelfDefFilterGroup(b);
        // Sort CTRIP, domestic, entered from the city centre, run at once with host as caller;
        // callers read b.hotelList right after return, so the response must be handled by the
        // settle below.
        CtripServerManager.getTargetNow(new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                HotelListSender.getInstance().sendGetHotelList(b, city, "", "", b.filterRoot, SortTypeOfHotel.CTRIP,
                        b.checkInDate, b.checkOutDate, false, 2, CTCountryType.Domestic, HotelListEnterType.CITY_CENTER))
                .create(), null, host);
        Host.settle();
        return b;
    }

    private void open(HotelListCacheBean b, int firstPosition) {
        bean = b;
        // firstPosition is the list index the map draws around; with 60 hotels only 50 are drawn,
        // chosen around this index.
        BusObject.callData(host, "hotel_map/go_to_list_map", host, null, b, firstPosition);
        Host.settle();
        // The map is the activity the host started from the bus call, not one created directly.
        map = Host.next(host);
    }

    private void openLink(String query) {
        // City 1 and the same dates as search; query is appended after the last "&", so it must be
        // one or more key=value pairs. bean is not set here.
        map = Host.next(Host.start(HotelUrlMapLaunchActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ctrip://wireless/hotel_map?cityid=1&checkin=20300101&checkout=20300102&" + query))));
    }

    private AMap aMap() {
        // The map lives in the layout's SupportMapFragment; looked up on each call so it follows
        // the current map.
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.hotel_list_map_fragment)).getMap();
    }

    /** Markers of single hotels (20 or fewer on screen). */
    private List<Marker> hotelMarkers() {
        // Group markers, the entry marker and the location marker carry other objects and are left
        // out; e.g. 24 hotels on screen give 0 here.
        List<Marker> list = new ArrayList<>();
        for (Marker m : aMap().getMapScreenMarkers()) {
            if (m.getObject() instanceof WiseHotelInfoViewModel) {
                list.add(m);
            }
        }
        return list;
    }

    private Marker marker(String title, double lat) {
        for (Marker m : aMap().getMapScreenMarkers()) {
            // A null title or a latitude of 0 matches any marker; latitudes match within 1e-6, so
            // marker(null, 39.9) finds whatever marker sits at that latitude.
            if ((title == null || title.equals(m.getTitle())) && (lat == 0 || Math.abs(m.getPosition().latitude - lat) < 1e-6)) {
                return m;
            }
        }
        return null;
    }

    private String text(int id) {
        return text(map.findViewById(id));
    }

    private static String text(View v) {
        // Throws ClassCastException if the view is not a TextView, which makes a wrong id fail
        // loudly.
        return ((TextView) v).getText().toString();
    }

    private boolean shown(int id) {
        return map.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View bar(int index) {
        // Children of the bar as used by the tests: 0 location, 1 filter, 2 price/star, 3 sort.
        return ((ViewGroup) ((ViewGroup) map.findViewById(R.id.hotel_map_filter_bar_holder)).getChildAt(0)).getChildAt(index);
    }

    private View page(Class<?> cls) {
        // The click that opens a page only queues the fragment transaction; without executing it,
        // the tag lookup returns null and getView throws.
        map.getSupportFragmentManager().executePendingTransactions();
        return map.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName()).getView();
    }

    private static View popup() {
        // The price/star and sort choices open in a popup window, not a fragment, so they are
        // found through the application shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private AlertDialog dialog(String tag) {
        map.getSupportFragmentManager().executePendingTransactions();
        DialogFragment f = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag(tag);
        // null when no fragment has the tag, which the tests use with assertNull to prove a dialog
        // was dismissed.
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private static String lastCode() {
        List<String> codes = CtripActionLogUtil.getLastCodes();
        // Throws if no code was logged, so a click that logs nothing fails the test.
        return codes.get(codes.size() - 1);
    }

    private static void click(View v) {
        // Advances the main looper clock by 600 ms before each click, so consecutive clicks are
        // that far apart in scheduled time.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // performClick returns false when no click listener is set, so this also asserts the view
        // is clickable in code.
        assertTrue(v.performClick());
        Host.settle();
    }

    private void tapMap(LatLng at) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View view = map.getSupportFragmentManager().findFragmentById(R.id.hotel_list_map_fragment).getView();
        // The map point becomes a screen point through the current projection, so the tap follows
        // any earlier camera move.
        Point p = aMap().getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 5 pixels above it, 50 ms apart, with the looper advanced
        // between them so the gesture looks like a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Host.settle();
    }

    /** Also waits for the plain worker threads (reverse geocoding) that Host.settle does not know. */
    private static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms, about 3 s of wall time; it returns without failing when the
        // condition stays false, leaving the failure to the next assertion.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Host.settle();
            Thread.sleep(10);
        }
        Host.settle();
    }

    private static void geocodeTo(String city, String line) throws Exception {
        // The geocoder is a private static method of CTLocationUtil, reached by reflection so its
        // shadow can be given canned results.
        Method m = CTLocationUtil.class.getDeclaredMethod("geocoder");
        m.setAccessible(true);
        ShadowGeocoder geocoder = Shadow.extract(m.invoke(null));
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setAddressLine(0, line);
        // A null city gives an empty result list, so reverse geocoding finds no address; the
        // Address built above is then unused.
        geocoder.setFromLocation(city == null ? Collections.emptyList() : Collections.singletonList(address));
    }

    private static ShadowLocationManager location() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time so the simulated location is recent when the map receives
        // it.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up means one connected Wi-Fi network; down means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void showsTheListsHotelsAsMarkersAndZoomsToThem() {
        open(search(1), 0);

        // City 1 returns six hotels, at most 20 on screen, so each is drawn as a single-hotel
        // marker inside the fitted camera bounds.
        assertEquals(6, hotelMarkers().size());
        for (Marker m : hotelMarkers()) {
            assertTrue(aMap().getProjection().getVisibleRegion().latLngBounds.contains(m.getPosition()));
        }
        // The entry marker sits at the city centre's latitude and opens with its info window
        // shown.
        assertTrue(marker("北京市(市中心)", 39.9087).isInfoWindowShown());
        assertEquals("共6家酒店", text(R.id.hotel_map_info));
        assertTrue(shown(R.id.hotel_map_recover_button) && shown(R.id.hotel_map_inqurie_button));
        // Neither from_inquire nor from_list is in the session here, and the back-to-list button
        // stays hidden.
        assertFalse(shown(R.id.hotel_map_header_to_list));
    }

    @Test
    public void tappingAHotelOpensItsDetailAndOtherDatesSearchAgain() {
        open(search(1), 0);

        tapMap(TIANTAN);
        assertEquals("c_hotel_detail", lastCode());
        // Opening the detail logs c_hotel_detail and starts it for a result with request code
        // 4117.
        assertEquals(4117, shadowOf(map).peekNextStartedActivityForResult().requestCode);
        Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        // The map is paused by hand before the detail is taken, so the later resume pairs with a
        // pause as in a real switch.
        android.callActivityOnPause(map);
        HotelDetailActivity detail = Host.next(map);
        assertNotNull(Host.byText(detail.getWindow().getDecorView(), "北京天坛钟点房\n东城区天坛东路3号\n20300101 - 20300102"));

        ((HotelDetailCacheBean) detail.mViewData).checkInDate = "20300105";
        ((HotelDetailCacheBean) detail.mViewData).checkOutDate = "20300107";
        detail.finish();
        // The detail's result code and intent are handed to the map explicitly before it resumes.
        shadowOf(map).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        android.callActivityOnResume(map);
        Host.settle();
        // The dates changed on the detail come back into the list bean, and the map searches
        // again: six markers and the entry window shown once more.
        assertEquals("20300105", bean.checkInDate);
        assertEquals("20300107", bean.checkOutDate);
        assertEquals(6, hotelMarkers().size());
        assertTrue(marker("北京市(市中心)", 0).isInfoWindowShown());
    }

    /** More than 20 hotels on screen: titled markers whose tap toggles the info window; 20 or fewer: single hotels. */
    @Test
    public void tappingAMarkerAmongManyTogglesItsInfoWindow() {
        HotelListCacheBean b = search(1);
        for (int i = 0; i < 3; i++) {
            // Three more copies of the same six hotels give 24 in all, more than 20 on screen, so
            // no single-hotel markers are drawn.
            b.hotelList.addAll(search(1).hotelList);
        }
        open(b, 0);
        assertEquals(0, hotelMarkers().size());

        tapMap(TIANTAN);
        Marker tapped = null;
        for (Marker m : aMap().getMapScreenMarkers()) {
            // Keeps the last marker at the tap point whose info window opened.
            tapped = m.isInfoWindowShown() && m.getPosition().latitude == TIANTAN.latitude ? m : tapped;
        }
        assertTrue(tapped.getTitle().startsWith("天坛钟点房"));
        tapMap(TIANTAN);
        // Tapping the same marker again closes the window, a third tap reopens it, and a tap on
        // empty map closes it.
        assertFalse(tapped.isInfoWindowShown());
        tapMap(TIANTAN);
        assertTrue(tapped.isInfoWindowShown());
        tapMap(new LatLng(39.89, 116.44));
        assertFalse(tapped.isInfoWindowShown());

        aMap().moveCamera(CameraUpdateFactory.newLatLngZoom(TIANTAN, 16));
        Host.settle();
        // At zoom 16 around the point only 4 hotels remain on screen, 20 or fewer, so they are
        // drawn as single markers again.
        assertEquals(4, hotelMarkers().size());
    }

    /** 60 hotels, 24 in Shanghai then 36 in Beijing: 50 are drawn, around the first one the list showed. */
    @Test
    public void atMostFiftyHotelsAroundTheFirstPositionAreDrawn() {
        // Pairs of first position and expected Shanghai markers. Drawn window = first - 24,
        // clamped to 0..10: first 0 draws 0..49 (all 24 Shanghai), 30 draws 6..55 (18), 40 draws
        // 10..59 (14).
        for (int[] firstAndShanghai : new int[][]{{0, 24}, {30, 18}, {40, 14}}) {
            HotelListCacheBean b = search(1);
            b.hotelList.clear();
            for (int i = 0; i < 12; i++) {
                // Six searches of city 2 give 24 hotels (4 each) at indices 0..23, then six of
                // city 1 give 36 at 24..59.
                b.hotelList.addAll(search(i < 6 ? 2 : 1).hotelList);
            }
            open(b, firstAndShanghai[0]);
            int shanghai = 0;
            for (Marker m : aMap().getMapScreenMarkers()) {
                // Counts all markers below latitude 35; the Beijing ones, the entry marker
                // included, fall above it.
                shanghai += m.getPosition().latitude < 35 ? 1 : 0;
            }
            assertEquals(firstAndShanghai[1], shanghai);
        }
    }

    /** Around a point the default 5 km frame the map and the entry is named by its address; no hotel: 15 km of the city. */
    @Test
    public void firstViewFollowsTheEntryWhenOpenedByTheLink() throws Exception {
        geocodeTo("北京市", "北京市东城区前门大街1号");
        openLink("lat=39.8962&lng=116.3985");
        // The entry title comes from reverse geocoding on a plain thread, so the test polls until
        // the marker appears.
        settleUntil(() -> marker("北京市东城区前门大街1号", 39.8962) != null);
        assertTrue(marker("北京市东城区前门大街1号", 39.8962).isInfoWindowShown());
        assertEquals(39.8962, aMap().getCameraPosition().target.latitude, 0.01);
        assertEquals(116.3985, aMap().getCameraPosition().target.longitude, 0.01);
        // The map frames about 5 km around the link's point: screen radius at least 4900 m and
        // below 10000 m.
        assertTrue(map.getMapScreenRadius() >= 4900 && map.getMapScreenRadius() < 10000);

        openLink("keyword=nohotelnamedso");
        assertEquals(0, hotelMarkers().size());
        // No hotel matches, so the camera stays on the city centre with a radius of about 15 km
        // and the info text says the area has no hotels.
        assertEquals(39.9087, aMap().getCameraPosition().target.latitude, 0.001);
        assertTrue(map.getMapScreenRadius() >= 14900);
        assertEquals("该区域暂无酒店，请移动地图或返回列表", text(R.id.hotel_map_info));
    }

    @Test
    public void locationPageSearchesAgainAndRedraws() {
        open(search(1), 0);

        // bar(0) opens the location page; a choice only takes effect after the confirm button.
        click(bar(0));
        click(Host.byText(page(HotelLocationFilterFragment.class), "国贸"));
        click(Host.byText(page(HotelLocationFilterFragment.class), "确定"));

        assertEquals(2, hotelMarkers().size());
        assertEquals("国贸", text(bar(0)));
        // Two hotels come back, the bar shows the choice, and the info text names the filter
        // before the count.
        assertEquals("筛选条件：国贸 共2家酒店", text(R.id.hotel_map_info));
    }

    @Test
    public void filterPageSearchesAgainAndRedraws() {
        open(search(1), 0);

        click(bar(1));
        click(Host.byText(page(HotelListFilterFragment.class), "海棠"));
        click(Host.byText(page(HotelListFilterFragment.class), "确定"));

        assertEquals(2, hotelMarkers().size());
        // The filter bar shows the number of chosen options, here one.
        assertEquals("筛选(1)", text(bar(1)));
        assertEquals("筛选条件：海棠 共2家酒店", text(R.id.hotel_map_info));
    }

    @Test
    public void priceStarPopWindowSearchesAgainAndRedraws() {
        open(search(1), 0);

        click(bar(2));
        click(Host.byText(popup(), "五星/豪华"));
        click(Host.byText(popup(), "确定"));

        // The popup's choice becomes the bar's text and the hotels are searched again.
        assertEquals(2, hotelMarkers().size());
        assertEquals("五星/豪华", text(bar(2)));
    }

    @Test
    public void sortPopWindowSearchesAgainWithTheNewSort() {
        open(search(1), 0);
        assertEquals("推荐排序", text(bar(3)));

        click(bar(3));
        assertEquals("c_sort", lastCode());
        click(Host.byText(popup(), "价格 低→高"));

        // The new sort is written into the bean and the list reloads, its first hotel being the
        // one the response orders first by price.
        assertEquals(SortTypeOfHotel.Price_UP, bean.sortType);
        assertEquals("北京天坛钟点房", bean.hotelList.get(0).hotelBasicInfo.hotelName);
        assertEquals("价格 低→高", text(bar(3)));
        assertEquals("c_map_sort_price_up", lastCode());
        assertEquals(6, hotelMarkers().size());
    }

    @Test
    public void searchThisAreaQueriesAroundTheMapCentre() throws Exception {
        open(search(1), 0);
        geocodeTo("北京市", "北京市东城区前门大街1号");
        aMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.8962, 116.3985), 14));
        Host.settle();
        // Radius and centre are read before the click, since they bound where the found hotels may
        // lie.
        float radius = map.getMapScreenRadius();
        LatLng centre = aMap().getCameraPosition().target;

        click(map.findViewById(R.id.hotel_map_inqurie_button));
        assertEquals("c_inquire_hotel_on_screen", lastCode());
        // The search waits on reverse geocoding on a plain thread, so the test polls until the
        // bean's entry type becomes CURRENT.
        settleUntil(() -> bean.enterType == HotelListEnterType.CURRENT);

        // The centre is stored as strings made by String.valueOf of the camera target's doubles.
        assertEquals(String.valueOf(centre.latitude), bean.latitude);
        assertEquals(String.valueOf(centre.longitude), bean.longitude);
        assertEquals("北京", bean.cityModel.cityName);
        // After this search the location bar shows a distance in 公里 or 米.
        assertTrue(text(bar(0)).matches("[0-9.]+(公里|米)"));
        assertTrue(hotelMarkers().size() > 0 && hotelMarkers().size() < 6);
        for (Marker m : hotelMarkers()) {
            assertTrue(AMapUtils.calculateLineDistance(centre, m.getPosition()) <= radius);
        }
        assertTrue(marker("北京市东城区前门大街1号", 0).isInfoWindowShown());
    }

    @Test
    public void searchThisAreaSwitchesCityRefusesOverseasAndNeedsTheNetwork() throws Exception {
        open(search(1), 0);
        View button = map.findViewById(R.id.hotel_map_inqurie_button);

        network(false);
        click(button);
        // With no network the button only shows the network dialog and does not search.
        assertNotNull(dialog("net_connected_dialog"));
        network(true);

        aMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2357, 121.4850), 13));
        geocodeTo("上海市", "上海市黄浦区南京东路1号");
        click(button);
        settleUntil(() -> bean.cityModel.cityID == 2);
        // Moving to a geocoded Shanghai point switches the bean to city 2 and sorts by distance.
        assertEquals(SortTypeOfHotel.Distance_UP, bean.sortType);
        assertTrue(hotelMarkers().size() > 0);
        for (Marker m : hotelMarkers()) {
            assertTrue(m.getPosition().latitude < 32);
        }

        aMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.6812, 139.7671), 13));
        geocodeTo("Tokyo", "东京都千代田区丸之内1");
        click(button);
        settleUntil(() -> dialog("oveasea_query_dialog") != null);
        // An address outside the country gives the overseas dialog and leaves the bean on
        // Shanghai, latitude starting 31.23.
        assertEquals("该区域不在国内，请到海外酒店中查询", shadowOf(dialog("oveasea_query_dialog")).getMessage().toString());
        assertEquals(2, bean.cityModel.cityID);
        assertTrue(bean.latitude.startsWith("31.23"));

        aMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9087, 116.3975), 13));
        geocodeTo(null, null);
        click(button);
        settleUntil(() -> bean.cityModel.cityID == 1);
        // When geocoding finds nothing near Beijing's centre, the bean goes back to city 1 with
        // the CTRIP sort and no distance text.
        assertEquals(SortTypeOfHotel.CTRIP, bean.sortType);
        assertEquals("", bean.distanceInfo);
    }

    @Test
    public void locateMeAsksForThePermissionThenCentresOnTheFix() {
        open(search(1), 0);
        location().setLocationEnabled(true);
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        click(map.findViewById(R.id.hotel_map_location_button));
        assertEquals("c_location", lastCode());
        // The button logs c_location and asks for the permission with request code 1; the answer
        // is given by calling onRequestPermissionsResult directly.
        assertEquals(1, shadowOf(map).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.settle();
        // The waiting dialog stays open until a location arrives.
        assertNotNull(dialog("location_dialog"));

        location().simulateLocation(fix(39.9, 116.39));
        Host.settle();
        assertNull(dialog("location_dialog"));
        // The location closes the dialog, centres the camera on it and adds a marker there.
        assertEquals(39.9, aMap().getCameraPosition().target.latitude, 1e-5);
        assertEquals(116.39, aMap().getCameraPosition().target.longitude, 1e-5);
        assertNotNull(marker(null, 39.9));
    }

    @Test
    public void locateMeTellsWhyItCannotLocateAndRetries() {
        open(search(1), 0);
        View button = map.findViewById(R.id.hotel_map_location_button);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        location().setLocationEnabled(false);
        click(button);
        // With location services off, the enable dialog appears and no location is requested.
        assertEquals("定位服务未开启", shadowOf(dialog("enable_location_dialog")).getTitle().toString());

        location().setLocationEnabled(true);
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        network(false);
        click(button);
        assertEquals("网络不可用", shadowOf(dialog("net_connected_dialog")).getTitle().toString());
        assertEquals("请检查网络连接后重试", shadowOf(dialog("net_connected_dialog")).getMessage().toString());

        network(true);
        click(button);
        assertNotNull(dialog("location_dialog"));
        // No location arrives within 15 s of looper time, so the waiting dialog closes and the GPS
        // failure dialog offers to open GPS or cancel.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        Host.settle();
        assertNull(dialog("location_dialog"));
        AlertDialog failure = dialog("gps_failure_handle_dialog");
        assertEquals("定位失败，请开启GPS后重试", shadowOf(failure).getMessage().toString());
        assertEquals("开启GPS", text(failure.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals("取消", text(failure.getButton(DialogInterface.BUTTON_NEGATIVE)));

        // The positive button dismisses the failure dialog, and a waiting dialog is shown again;
        // the test cancels it.
        click(failure.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(dialog("gps_failure_handle_dialog"));
        dialog("location_dialog").cancel();
        Host.settle();
        assertNull(dialog("location_dialog"));
        LatLng before = aMap().getCameraPosition().target;
        location().simulateLocation(fix(39.9, 116.39));
        Host.settle();
        // After the cancel a late location neither moves the camera nor adds a marker.
        assertEquals(before, aMap().getCameraPosition().target);
        assertNull(marker(null, 39.9));
    }

    @Test
    public void zoomButtonsShowTheHintsAndRecoverFitsTheHotelsAgain() {
        open(search(1), 0);
        float initial = aMap().getCameraPosition().zoom;
        // The built-in zoom controls are off; the layout's own buttons drive the zoom.
        assertFalse(aMap().getUiSettings().isZoomControlsEnabled());
        View zoomOut = map.findViewById(R.id.hotel_map_zoomout_button);

        click(zoomOut);
        click(zoomOut);
        click(zoomOut);
        // Three zoom-outs take the zoom below 10, where the map asks to zoom in and hides the
        // recover and search-this-area buttons.
        assertTrue(aMap().getCameraPosition().zoom < 10);
        assertEquals("请放大地图查看酒店", text(R.id.hotel_map_info));
        assertFalse(shown(R.id.hotel_map_recover_button) || shown(R.id.hotel_map_inqurie_button));

        click(map.findViewById(R.id.hotel_map_zoomin_button));
        assertTrue(aMap().getCameraPosition().zoom >= 10);
        assertEquals("共6家酒店", text(R.id.hotel_map_info));
        assertTrue(shown(R.id.hotel_map_recover_button) && shown(R.id.hotel_map_inqurie_button));

        click(map.findViewById(R.id.hotel_map_recover_button));
        assertEquals("c_recover_initial_state", lastCode());
        // Recover logs c_recover_initial_state and returns to the zoom first fitted to the hotels.
        assertEquals(initial, aMap().getCameraPosition().zoom, 0.01);
    }

    @Test
    public void backClosesTheFilterPageFirstThenTheMap() {
        open(search(1), 0);
        View back = map.findViewById(R.id.hotel_header_view_back);

        click(bar(1));
        // Clicking the filter tab twice still leaves a single back-stack entry.
        click(bar(1));
        assertEquals(1, map.getSupportFragmentManager().getBackStackEntryCount());
        click(Host.byText(page(HotelListFilterFragment.class), "海棠"));

        click(back);
        assertEquals("c_back", lastCode());
        assertEquals(0, map.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(map.isFinishing());
        // Back closes the page without confirming, so the unconfirmed choice is dropped and the
        // six markers stay.
        assertEquals("", bean.filterRoot.getSelectFilterTextForMap());
        assertEquals(6, hotelMarkers().size());

        click(back);
        // With no page open, back finishes the map.
        assertTrue(map.isFinishing());
    }

    @Test
    public void backToListOpensTheListFromTheInquirePageOrClosesTheMap() {
        HotelInquireMainCacheBean inquire = new HotelInquireMainCacheBean();
        Session.getSessionInstance().putAttribute("inquire_cache_bean", inquire);
        Session.getSessionInstance().putAttribute("from_inquire", true);
        open(search(1), 0);
        // Coming from the inquire page shows the back-to-list button.
        assertTrue(shown(R.id.hotel_map_header_to_list));

        click(map.findViewById(R.id.hotel_map_header_to_list));
        assertEquals("c_maptolist", lastCode());
        HotelListActivity list = Host.next(map);
        assertNotNull(Host.byText(list.getWindow().getDecorView(), "北京\n国内 (地图)\n推荐排序\n"));
        // The list opened from the map is given a filter root equal to the map's, through the
        // inquire bean in the session.
        assertEquals(bean.filterRoot, inquire.filterRoot);
        assertFalse(map.isFinishing());

        Session.getSessionInstance().putAttribute("from_list", true);
        open(search(1), 0);
        click(map.findViewById(R.id.hotel_map_header_to_list));
        // With from_list also set, the same button finishes the map instead of opening a list.
        assertTrue(map.isFinishing());
    }
}
