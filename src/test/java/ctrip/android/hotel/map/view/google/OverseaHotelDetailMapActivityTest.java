/*
 * Robolectric tests that drive the oversea hotel detail map screen. Each test opens the screen as
 * the hotel page does, through the bus, and then builds a Page that plays the map's web page. Page
 * catches every javascript: URL the screen loads and replays it on a small model: markers, info
 * window, span, centre and zoom. It calls the screen's mapDAO bridge back for data, as the page
 * script would, so assertions read the model. The helpers advance the clock 600 ms before each tap
 * and then run the main looper. Host statics are reset before each test, and every started
 * activity is destroyed after it.
 */
package ctrip.android.hotel.map.view.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.map.R;
import ctrip.android.hotel.view.UI.detail.HotelDetailActivity;
import ctrip.android.hotel.viewmodel.hotel.HotelDetailCacheBean;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.BusObject;

@RunWith(RobolectricTestRunner.class)
public class OverseaHotelDetailMapActivityTest {

    /**
     * What plays GoogleMapHtmlWithHighlight's page: it runs the functions the screen sends (javascript: URLs, in order)
     * on a model of the map and calls the mapDAO bridge back as the page's script does.
     */
    static final class Page extends WebViewClient {
        /**
         * The bridge the screen registered under "mapDAO". Every marker icon, position and info
         * window text is read from it on demand, so the model always reflects what the screen
         * currently serves.
         */
        final OverseaHotelDetailMapActivity.MapJsBridge dao;
        /**
         * Each entry reads "asset@lat,lng", with the asset name taken by Host.assets from the icon
         * string. The list is rebuilt whole on every addMarkerWithHightLight, so it mirrors the
         * current set of pins.
         */
        final List<String> markers = new ArrayList<>();
        /**
         * HTML of the last info window opened, read from the bridge's item name.
         */
        String info;
        /**
         * The raw argument text of the last zoomToSpan, joined with commas: four numbers, for
         * example "35.6717,139.6948,35.6905,139.7668".
         */
        String span;
        String center;
        /**
         * Zoom starts at 15. The screen's first setMapCenterAndZoom to 13 is therefore a change,
         * and it reaches onMapZoomChanged.
         */
        int zoom = 15;

        /**
         * The activity must already have loaded its HTML and registered the bridge. Without them
         * the lookups and assertions below fail.
         */
        Page(OverseaHotelDetailMapActivity activity) {
            WebView view = activity.findViewById(R.id.id_google_map_webview);
            ShadowWebView web = Shadows.shadowOf(view);
            dao = (OverseaHotelDetailMapActivity.MapJsBridge) web.getJavascriptInterface("mapDAO");
            // The model replays a function by this name, so the page HTML has to define it under
            // the same spelling.
            assertTrue(web.getLastLoadDataWithBaseURL().data.contains("function addMarkerWithHightLight(index)"));
            assertEquals("ico_map_locate.png", Host.assets(web.getLastLoadDataWithBaseURL().data));
            // The client is installed before the load callbacks, so that every later javascript:
            // load the screen makes arrives in onPageStarted.
            view.setWebViewClient(this);
            web.performSuccessfulPageLoadClientCallbacks();
            // initialize(): the map is up
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
            // onMapLoaded is the page's signal that the map is ready. The screen answers by
            // sending its first marker, centre and info window functions.
            dao.onMapLoaded();
            // Runs the work the screen posted, so those functions have been replayed before the
            // constructor returns.
            Host.settle();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The HTML load itself and any other non-script URL changes nothing in the model.
            if (!url.startsWith("javascript:")) {
                return;
            }
            // 11 is the length of "javascript:", so the name is the text up to the first
            // parenthesis. For example, "javascript:zoomIn()" gives "zoomIn".
            String name = url.substring(11, url.indexOf('('));
            // The arguments are the text inside the outer parentheses split on commas, with no
            // quote handling. "setMapCenterAndZoom(35.6806,139.7668,13)" gives
            // ["35.6806","139.7668","13"], and "zoomIn()" gives one empty string.
            String[] a = url.substring(url.indexOf('(') + 1, url.length() - 1).split(",");
            switch (name) {
                case "clearMarker":
                    markers.clear();
                    break;
                case "addMarkerWithHightLight":
                    // The argument is the index to highlight. That item takes the highlight icon
                    // and every other item takes its normal icon.
                    markers.clear();
                    for (int i = 0; i < dao.getDataSize(); i++) {
                        String icon = i == Integer.parseInt(a[0]) ? dao.getHighlightMarkerIcon(i) : dao.getMarkerIcon(i);
                        markers.add(Host.assets(icon) + "@" + dao.getItemLat(i) + "," + dao.getItemLon(i));
                    }
                    break;
                case "firstShowInfoWindow":
                    // The first window always belongs to item 0, the hotel itself.
                    info = dao.getItemName(0);
                    break;
                case "showHotelPoiInfoWindow":
                    info = dao.getItemName(Integer.parseInt(a[0]));
                    break;
                case "zoomToSpan":
                    span = String.join(",", a);
                    break;
                case "setMapCenterAndZoom":
                    center = a[0] + "," + a[1];
                    // The zoom goes through zoomTo, so the bridge hears about it only when the
                    // level really changes.
                    zoomTo(Integer.parseInt(a[2]));
                    break;
                case "setMapCenter":
                // Both of these only move the centre and leave the zoom as it is.
                case "setMapCenterZoom":
                    center = a[0] + "," + a[1];
                    break;
                case "zoomIn":
                    // The model clamps to levels 0..21. A press at the limit leaves the zoom
                    // unchanged and sends no callback.
                    zoomTo(Math.min(zoom + 1, 21));
                    break;
                case "zoomOut":
                    zoomTo(Math.max(zoom - 1, 0));
                    break;
                default:
                    // A function the page does not define fails the test, so the screen may call
                    // only what the page offers.
                    throw new AssertionError("the page has no function " + name);
            }
        }

        // 'zoom_changed' fires only on a change
        private void zoomTo(int z) {
            if (z != zoom) {
                zoom = z;
                // The new level goes back to the screen, which uses it to enable or disable its
                // zoom buttons.
                dao.onMapZoomChanged(z);
            }
        }
    }

    @Before
    public void forgetLastFixAndClick() throws Exception {
        // Shared static state is cleared so that no test depends on what an earlier one left, such
        // as a location fix it kept.
        Host.resetStatics();
    }

    @After
    public void tearDown() {
        Host.destroyAll();
    }

    /** The hotel page opens its map through the bus job (MapIntentHelper's Intent for hotel business type 2). */
    private static OverseaHotelDetailMapActivity open(int hotelId, String name, String lat, String lng, int city, int tab) {
        // A caller activity is started first, so the bus job has something to launch from and
        // Host.next can return the map it started.
        HotelDetailActivity caller = Host.start(HotelDetailActivity.class, new Intent());
        Bundle cords = new Bundle();
        cords.putString("mGeoLatStr_google", lat);
        cords.putString("mGeoLongStr_google", lng);
        HashMap<String, Object> map = new HashMap<>();
        // The keys mirror the bus parameters. Tab -1 opens no category, while 0 opens the hotel
        // tab by itself, as nearbyHotelMarkerOpensItsDetailForTonight shows.
        map.put("hotelType", 2);
        map.put("cordsBundle", cords);
        map.put("hotelName", name);
        map.put("hotelAddress", "address of " + name);
        map.put("cityID", city);
        map.put("hotelID", hotelId);
        map.put("hotelPageType", 1);
        map.put("sosoUrl", "");
        map.put("poiTabIndex", tab);
        BusObject.callData(caller, "hotel_map/go_to_detail_map_with_map_params", map);
        // The activity the caller started next, cast to the map screen.
        return Host.next(caller);
    }

    private static OverseaHotelDetailMapActivity tokyo(int tab) {
        // Hotel 3001 in city 228. Its coordinates are given with six decimals, and the model later
        // shows them as doubles such as 35.6806.
        return open(3001, "东京站丸之内酒店", "35.680600", "139.766800", 228, tab);
    }

    /** Lets the main looper run and draw a frame (the list lays out its rows). */
    private static void show() {
        Host.settle();
        // 100 ms of looper time lets the list lay out its rows. The second settle runs work posted
        // during that layout.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.settle();
    }

    private static void tap(View v) {
        // Every tap is spaced by 600 ms of clock time from the one before.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // performClick returns true only when a listener handled the click, so tapping a view
        // without one fails the test.
        assertTrue(v.performClick());
        show();
    }

    private static void tapRow(ListView list, int row) {
        // The row is passed as both position and id. The child index matches the position only
        // while the list starts at row 0.
        list.performItemClick(list.getChildAt(row), row, row);
        show();
    }

    private static int rowColor(ListView list, int row) {
        // The adapter row is turned into a child index by subtracting the first visible position.
        // The background must be a ColorDrawable for the cast to hold.
        return ((ColorDrawable) list.getChildAt(row - list.getFirstVisiblePosition()).getBackground()).getColor();
    }

    private static AlertDialog dialog(OverseaHotelDetailMapActivity map, String tag) {
        DialogFragment f = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment carries the tag, which the tests use to assert that a dialog was
        // dismissed.
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private static Uri started(Activity a, String action) {
        // getNextStartedActivity consumes the intent, so each call checks the following launch.
        Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent.getData();
    }

    /** Web directions (no map app here): "origin > destination". */
    private static String directions(Activity a) {
        Uri uri = started(a, Intent.ACTION_VIEW);
        assertEquals("/maps/dir/", uri.getPath());
        // For example "35.6895,139.6917 > 35.6806,139.7668": the fix, then the hotel.
        return uri.getQueryParameter("origin") + " > " + uri.getQueryParameter("destination");
    }

    private static String lastCode() {
        List<String> codes = CtripActionLogUtil.getLastCodes();
        // The most recent action code logged. The call fails if nothing has been logged.
        return codes.get(codes.size() - 1);
    }

    @Test
    public void busJobShowsTheHotelWithItsWindow() {
        OverseaHotelDetailMapActivity map = tokyo(-1);
        Page page = new Page(map);
        // A single pin for the hotel with the normal icon. Its six-decimal coordinates print as
        // 35.6806,139.7668.
        assertEquals(Arrays.asList("map_smal_normal.png@35.6806,139.7668"), page.markers);
        assertEquals("35.6806,139.7668", page.center);
        // 13 comes from the screen's setMapCenterAndZoom on load.
        assertEquals(13, page.zoom);
        // The window links back through onInfoWindowClicked(0).
        assertTrue(page.info, page.info.contains("onInfoWindowClicked(0)\">东京站丸之内酒店</a>"));
        // no category yet: the panel is the tab bar alone
        assertEquals(View.GONE, map.findViewById(R.id.sliding_hander).getVisibility());
        assertEquals("hotel_oversea_detailmap", map.PageCode);
    }

    @Test
    public void sixTabsListAndMarkTheirPlaces() {
        OverseaHotelDetailMapActivity map = tokyo(-1);
        Page page = new Page(map);
        ListView list = map.findViewById(R.id.nearby_list);
        // The tabs in bar order. shown[i] holds the first row's name followed by the pins after
        // the hotel for that tab.
        int[] tabs = {R.id.id_hotel_poi_location_traffic, R.id.id_hotel_poi_location_meal, R.id.id_hotel_poi_location_entertainment,
                R.id.id_hotel_poi_location_scenic, R.id.id_hotel_poi_location_shopping, R.id.id_hotel_poi_location_hotel};
        String[][] shown = {
                {"东京站", "hotel_icon_poi_traffic.png@35.6812,139.7671"},
                {"筑地寿司店", "ico_map_shopping_fan.png@35.6654,139.7707"},
                {"歌舞伎座", "hotel_icon_poi_entertainment.png@35.6695,139.7678"},
                {"皇居", "common_icon_poi_tourist.png@35.6852,139.7528"},
                {"银座三越", "ico_map_shopping_zhe.png@35.6715,139.7659"},
                {"东京银座海棠酒店", "hotel_s_map_normal.png@35.6717,139.765", "hotel_s_map_normal.png@35.6905,139.6948"}};
        for (int i = 0; i < tabs.length; i++) {
            tap(map.findViewById(tabs[i]));
            assertEquals(shown[i][0], ((TextView) list.getChildAt(0).findViewById(R.id.nearby_facility_name)).getText().toString());
            List<String> markers = new ArrayList<>(Arrays.asList(shown[i]));
            // In every category the first pin is the hotel itself with the locate icon, so it
            // takes the place of the row name in the expected list.
            markers.set(0, "hotel_base_map_default_locate.png@35.6806,139.7668");
            assertEquals(markers, page.markers);
            for (int tab : tabs) {
                // Only the selected tab has white text, and every other tab shows 0xff59c6f3.
                assertEquals(tab == tabs[i] ? Color.WHITE : 0xff59c6f3, ((TextView) map.findViewById(tab)).getCurrentTextColor());
            }
        }
        // After the hotel tab, the span covers the hotel and its two neighbours as min lat, min
        // lng, max lat, max lng. The lats run 35.6717..35.6905 and the lngs 139.6948..139.7668.
        assertEquals("35.6717,139.6948,35.6905,139.7668", page.span);
        assertEquals(View.VISIBLE, map.findViewById(R.id.sliding_hander).getVisibility());
    }

    @Test
    public void emptyCategoryThenDeselectedTab() {
        // A New York hotel with no restaurants nearby.
        OverseaHotelDetailMapActivity map = open(4001, "纽约时代广场云栖酒店", "40.758500", "-73.986000", 633, -1);
        Page page = new Page(map);
        View meal = map.findViewById(R.id.id_hotel_poi_location_meal);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // The click is not followed by show(), so the loading state can be checked before the
        // answer arrives.
        meal.performClick();
        // waiting for the answer
        assertEquals(View.VISIBLE, map.findViewById(R.id.case_trip_poi_layout_nodata_result).getVisibility());
        // The no-data message stays hidden while the query is still running.
        assertEquals(View.GONE, map.findViewById(R.id.no_nearby_info).getVisibility());
        show();
        // no restaurant near this hotel
        assertEquals(View.GONE, map.findViewById(R.id.case_trip_poi_layout_nodata_result).getVisibility());
        assertEquals("暂无周边信息", ((TextView) map.findViewById(R.id.map_dialog_no_trip_poi_error_msg)).getText().toString());
        // The toast names the empty category.
        assertEquals("周边暂无餐饮信息", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, map.findViewById(R.id.sliding_hander).getVisibility());
        // a second tap deselects: the bar alone and the hotel alone
        tap(meal);
        assertEquals(0xff59c6f3, ((TextView) meal).getCurrentTextColor());
        assertEquals(View.GONE, map.findViewById(R.id.sliding_hander).getVisibility());
        // Deselecting returns to the hotel's single normal pin.
        assertEquals(Arrays.asList("map_smal_normal.png@40.7585,-73.986"), page.markers);
    }

    @Test
    public void panelSlidesWithItsArrowAndRowTapCollapsesIt() {
        OverseaHotelDetailMapActivity map = tokyo(-1);
        Page page = new Page(map);
        View traffic = map.findViewById(R.id.id_hotel_poi_location_traffic);
        tap(traffic);
        ImageView arrow = map.findViewById(R.id.mapsearchbox_list_toggle_arrow);
        // The handle tap expands the list. The arrow's drawable resource is checked before and
        // after, and a row tap swaps it to the other id.
        tap(map.findViewById(R.id.sliding_hander));
        assertEquals(906101016, Shadows.shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals("c_nearby_arrow", lastCode());
        // the open category's tab does nothing while the list is expanded
        tap(traffic);
        // The tab tap is still logged even though it changes nothing.
        assertEquals("c_traffic", lastCode());
        assertEquals(906101016, Shadows.shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals(Color.WHITE, ((TextView) traffic).getCurrentTextColor());
        // a row tap collapses the list, selects the row and its marker and centres on the place
        ListView list = map.findViewById(R.id.nearby_list);
        tapRow(list, 0);
        assertEquals(906101017, Shadows.shadowOf(arrow.getDrawable()).getCreatedFromResId());
        // Row 0 is pin 1, because pin 0 is the hotel. The chosen pin takes the selected icon.
        assertEquals("hotel_icon_poi_selected.png@35.6812,139.7671", page.markers.get(1));
        assertEquals("35.6812,139.7671", page.center);
        // 0xfff0f6f8 is the background of the selected row.
        assertEquals(0xfff0f6f8, rowColor(list, 0));
        tap(map.findViewById(R.id.sliding_hander));
        // Two handle taps expand and collapse again, so the arrow ends on its collapsed drawable.
        tap(map.findViewById(R.id.sliding_hander));
        assertEquals(906101017, Shadows.shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nearbyHotelMarkerOpensItsDetailForTonight() {
        // poiTabIndex 0: the hotel tab opens by itself
        OverseaHotelDetailMapActivity map = tokyo(0);
        Page page = new Page(map);
        show();
        ListView list = map.findViewById(R.id.nearby_list);
        assertEquals(Color.WHITE, ((TextView) map.findViewById(R.id.id_hotel_poi_location_hotel)).getCurrentTextColor());
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // Pin 2 is the second nearby hotel, which is list row 1, because pin 0 is the hotel
        // itself.
        page.dao.onMarkerClicked(2);
        show();
        assertEquals("hotel_icon_poi_selected.png@35.6905,139.6948", page.markers.get(2));
        assertEquals(0xfff0f6f8, rowColor(list, 1));
        assertTrue(page.info, page.info.contains("onInfoWindowClicked(2)\">东京新宿云栖酒店</a>"));
        // The window also carries the neighbour's price.
        assertTrue(page.info, page.info.contains("¥990起"));
        page.dao.onInfoWindowClicked(2);
        Host.settle();
        assertEquals("c_map_hoteltodetail", lastCode());
        // The detail page the map started. Its view data names the tapped hotel.
        HotelDetailActivity detail = Host.next(map);
        HotelDetailCacheBean bean = (HotelDetailCacheBean) detail.mViewData;
        assertEquals("东京新宿云栖酒店", bean.hotelBasicInfo.hotelName);
        // The stay is one night: checkout is one day after checkin.
        assertEquals(LocalDate.parse(bean.checkInDate, DateTimeFormatter.BASIC_ISO_DATE).plusDays(1),
                LocalDate.parse(bean.checkOutDate, DateTimeFormatter.BASIC_ISO_DATE));
    }

    @Test
    public void routeLocatesThenNavigatesFromThere() throws Exception {
        OverseaHotelDetailMapActivity map = tokyo(-1);
        new Page(map);
        LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setLocationEnabled(true);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The private static geocoder is reached by reflection so its shadow can be scripted. It
        // answers any location with one address whose country code is JP.
        Method geocoder = CTLocationUtil.class.getDeclaredMethod("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.JAPAN);
        address.setCountryCode("JP");
        ((ShadowGeocoder) Shadow.extract(geocoder.invoke(null))).setFromLocation(Arrays.asList(address));
        // no fix yet: the permission first, then locating
        tap(map.findViewById(R.id.id_hotel_route));
        // With no kept fix, the route first asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, Shadows.shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The test delivers the grant itself by calling onRequestPermissionsResult with a granted
        // result.
        map.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        show();
        // Once granted, the locating dialog stays open until a fix arrives.
        assertTrue(dialog(map, "location_info_dialog").isShowing());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6895);
        fix.setLongitude(139.6917);
        Shadows.shadowOf(lm).simulateLocation(fix);
        show();
        assertEquals(null, dialog(map, "location_info_dialog"));
        // The fix is the origin and the hotel is the destination.
        assertEquals("35.6895,139.6917 > 35.6806,139.7668", directions(map));
        // with that fix kept, the route goes straight to navigation
        tap(map.findViewById(R.id.id_hotel_route));
        assertEquals("35.6895,139.6917 > 35.6806,139.7668", directions(map));
        // Waits up to 5 s for each thread named CTLocation-geocode, so its work ends inside this
        // test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("CTLocation-geocode")) {
                t.join(5000);
            }
        }
        show();
    }

    @Test
    public void routeWithoutLocationOrFixToastsFailure() {
        OverseaHotelDetailMapActivity map = tokyo(-1);
        new Page(map);
        LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        String failed = map.getString(R.string.location_info);
        // With location services off, the route fails at once with the location_info toast.
        Shadows.shadowOf(lm).setLocationEnabled(false);
        tap(map.findViewById(R.id.id_hotel_route));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // no fix within the time limit
        Shadows.shadowOf(lm).setLocationEnabled(true);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(map.findViewById(R.id.id_hotel_route));
        assertTrue(dialog(map, "location_info_dialog").isShowing());
        // 16 s of looper time pass with no fix, which ends the locating attempt.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        show();
        assertEquals(null, dialog(map, "location_info_dialog"));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // A failed locate starts no navigation.
        assertEquals(null, Shadows.shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void rowButtonsNavigateToThePlaceAndCallIt() {
        OverseaHotelDetailMapActivity map = tokyo(-1);
        new Page(map);
        tap(map.findViewById(R.id.id_hotel_poi_location_meal));
        View row = ((ListView) map.findViewById(R.id.nearby_list)).getChildAt(0);
        tap(row.findViewById(R.id.nearby_facility_naviigation));
        // Both ends keep their six-decimal strings here: the hotel first, then the restaurant from
        // row 0.
        assertEquals("35.680600,139.766800 > 35.665400,139.770700", directions(map));
        tap(row.findViewById(R.id.nearby_facility_phone));
        assertEquals("c_phonecall", lastCode());
        // The phone tap shows a chooser. Its first item dials the place's number.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("+81-3-3541-0000", started(map, Intent.ACTION_DIAL).getSchemeSpecificPart());
    }

    @Test
    public void noNetworkDialogClosesTheMap() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network before the map opens.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        OverseaHotelDetailMapActivity map = tokyo(-1);
        WebView web = map.findViewById(R.id.id_google_map_webview);
        // Offline, the bridge is never registered.
        assertEquals(null, Shadows.shadowOf(web).getJavascriptInterface("mapDAO"));
        AlertDialog dialog = dialog(map, "dialog_no_network");
        // The dialog's positive button closes the map.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(map.isFinishing());
    }

    @Test
    public void failedSearchShowsNoResultThenNotConnected() {
        // a hotel without coordinates: the search cannot be answered
        OverseaHotelDetailMapActivity map = open(3001, "东京站丸之内酒店", "", "", 228, -1);
        Page page = new Page(map);
        assertEquals(0, page.markers.size());
        tap(map.findViewById(R.id.id_hotel_poi_location_meal));
        // The first failed category query shows the no-result dialog. The next one shows the
        // not-connected dialog.
        assertTrue(dialog(map, "hotel_query_no_reuslt_dilaog").isShowing());
        tap(map.findViewById(R.id.id_hotel_poi_location_scenic));
        assertTrue(dialog(map, "net_not_connected_dialog").isShowing());
    }

    @Test
    public void zoomButtonsZoomThePageWithinItsLevels() {
        OverseaHotelDetailMapActivity map = tokyo(-1);
        Page page = new Page(map);
        View in = map.findViewById(R.id.id_hotel_map_btn_zoom_in);
        View out = map.findViewById(R.id.id_hotel_map_btn_zoom_out);
        // Eight taps take the zoom from 13 to 21. At 21 zoom-in is disabled and zoom-out stays
        // enabled.
        for (int i = 13; i < 21; i++) {
            tap(in);
        }
        assertEquals(21, page.zoom);
        assertEquals("c_map_bigger", lastCode());
        assertTrue(!in.isEnabled() && out.isEnabled());
        // One step back to 20 enables zoom-in again.
        tap(out);
        assertEquals(20, page.zoom);
        assertEquals("c_map_smaller", lastCode());
        assertTrue(in.isEnabled());
    }

    @Test
    public void backClosesTheMap() {
        OverseaHotelDetailMapActivity map = tokyo(-1);
        // The title's back image logs c_back and finishes the screen.
        tap(map.findViewById(R.id.title_back_img));
        assertEquals("c_back", lastCode());
        assertTrue(map.isFinishing());
    }

    @Test
    public void deepLinkOpensTheHotelWithItsTab() {
        // The deep link carries the hotel in parameters c1..c8: coordinates in c2 and c3, hotel
        // 3001 in c5 and city 228 in c7. c8=22 opens the scenic tab at start, as the white tab
        // text shows.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ctrip://wireless/hotel_oversea_detail_map?c1=%E4%B8%9C%E4%BA%AC%E7%AB%99"
                + "&c2=35.680600&c3=139.766800&c4=addr&c5=3001&c6=2&c7=228&c8=22"));
        link.setClass(RuntimeEnvironment.getApplication(), OverseaHotelDetailMapActivity.class);
        OverseaHotelDetailMapActivity map = Host.start(OverseaHotelDetailMapActivity.class, link);
        Page page = new Page(map);
        show();
        assertEquals(Color.WHITE, ((TextView) map.findViewById(R.id.id_hotel_poi_location_scenic)).getCurrentTextColor());
        // The hotel pin plus the scenic place.
        assertEquals(Arrays.asList("hotel_base_map_default_locate.png@35.6806,139.7668", "common_icon_poi_tourist.png@35.6852,139.7528"),
                page.markers);
        assertTrue(page.info, page.info.contains(">东京站</a>"));
    }
}
