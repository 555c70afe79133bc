/*
 * Robolectric tests for the oversea hotel list map screen. The JsWebView shadow records every
 * javascript: URL the screen loads, and sent() runs the looper and drains that record, so each
 * helper returns exactly the scripts one action produced. open() runs a real list request for city
 * 228 on a list activity, opens the map through the bus with that bean and takes the mapDAO
 * bridge. onPage calls the bridge on a separate thread named JavaBridge, as on a device. Tests
 * then check the sent scripts, the bridge getters, the bean, the views and the tagged dialogs.
 * Each test starts with SENT, the Host statics and three session keys cleared.
 */
package ctrip.android.hotel.map.view.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.map.R;
import ctrip.android.hotel.sender.hotel.HotelListSender;
import ctrip.android.hotel.view.UI.detail.HotelDetailActivity;
import ctrip.android.hotel.view.UI.filter.HotelListFilterFragment;
import ctrip.android.hotel.view.UI.filter.HotelLocationFilterFragment;
import ctrip.android.hotel.view.UI.list.HotelListActivity;
import ctrip.android.hotel.view.common.constant.HotelConstant.HotelBusinessTypeEnum;
import ctrip.android.hotel.view.common.tools.session.Session;
import ctrip.android.hotel.viewmodel.hotel.HotelDetailCacheBean;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.HotelListEnterType;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.SortTypeOfHotel;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.android.location.CTCountryType;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel.BussinessSendModelBuilder;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.BusObject;

/**
 * The recording WebView shadow applies to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverseaHotelListMapActivityTest.JsWebView.class)
public class OverseaHotelListMapActivityTest {

    /** The WebView as the map page sees it: every JavaScript URL the screen loads is kept, in order. */
    @Implements(WebView.class)
    public static class JsWebView extends ShadowWebView {
        /**
         * Static, so it is shared by all WebViews and must be cleared before each test. It is
         * synchronized because the bridge thread and the main thread may both load URLs.
         */
        static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Stored without the prefix: "javascript:zoomIn()" becomes "zoomIn()".
            SENT.add(url.replace("javascript:", ""));
            // The superclass keeps its own record of the load as usual.
            super.loadUrl(url);
        }
    }

    /**
     * Ids the tests look views up by. Only BACK is resolved from R, and the rest are literal ids.
     */
    private static final int BACK = R.id.hotel_map_category_back, WEB = 906690773, TIP = 906691118, TO_LIST = 906691117,
            LOCATE = 906691120, RECOVER = 906691121, SEARCH = 906691122, ZOOM_IN = 906690682, ZOOM_OUT = 906690683;
    /**
     * The tail of an addStar call: the quoted asset URL and the closing parenthesis, appended to
     * expected scripts.
     */
    private static final String PIN = "'file:///android_asset/ico_map_pin_small.png')";

    /**
     * The list bean from the last open(). Tests change it directly and read back what the screen
     * wrote into it.
     */
    private HotelListCacheBean bean;
    private OverseaHotelListMapActivity map;
    /**
     * The bridge of the current map. Every open() replaces it.
     */
    private OverseaHotelListMapActivity.MapJsBridge page;

    @Before
    public void setUp() {
        JsWebView.SENT.clear();
        Host.resetStatics();
        // These session keys decide what the to-list button does. Clearing them gives each test
        // the plain case unless it sets them itself.
        for (String key : new String[]{"inquire_cache_bean", "from_inquire", "from_list"}) {
            Session.getSessionInstance().removeAttribute(key);
        }
    }

    @After
    public void tearDown() {
        Host.destroyAll();
    }

    /** The list page holds Tokyo's hotels (the real list request) and opens its map through the bus. */
    private void open() {
        open("");
    }

    private void open(String query) {
        HotelListActivity list = Host.start(HotelListActivity.class, new Intent());
        bean = new HotelListCacheBean();
        // The list request always asks for one night, 20300601 to 20300602, with the caller's
        // query appended. For example, "&keyword=zzz" returns no hotels.
        CtripServerManager.getTargetNow(new BussinessSendModelBuilder(HotelListSender.getInstance().sendGetHotelListFromUrl(bean,
                Uri.parse("ctrip://wireless/hotel_map?cityid=228&checkin=20300601&checkout=20300602" + query))).create(), null, list);
        Host.settle();
        // The bus opens the map with the list activity and the filled bean.
        BusObject.callData(list, "hotel_map/go_to_main_list_map", list, null, bean);
        Host.settle();
        map = Host.next(list);
        page = (OverseaHotelListMapActivity.MapJsBridge) shadowOf((WebView) map.findViewById(WEB)).getJavascriptInterface("mapDAO");
        // Drains the scripts sent while opening, so every test starts with an empty record.
        sent();
    }

    /** The page calls the bridge on its own thread, as on a device; returns the JavaScript the screen sends back. */
    private List<String> onPage(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        // The join makes sure the bridge call has returned before sent() runs the main looper.
        bridge.join();
        return sent();
    }

    private List<String> sent() {
        Host.settle();
        List<String> sent = new ArrayList<>(JsWebView.SENT);
        // Copy first, then clear, so the returned list keeps the order of loading.
        JsWebView.SENT.clear();
        return sent;
    }

    private List<String> click(View view) {
        // Consecutive clicks are spaced by 600 ms of clock time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        view.performClick();
        return sent();
    }

    private List<String> click(int id) {
        return click(map.findViewById(id));
    }

    /** A filter-bar button: 0 location, 1 filter, 2 price/star, 3 sort. */
    private TextView bar(int index) {
        // The four bar buttons are children of the first child of the bar container.
        return (TextView) ((ViewGroup) ((ViewGroup) map.findViewById(906690585)).getChildAt(0)).getChildAt(index);
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown under the tag, or null. */
    private String dialog(String tag) {
        DialogFragment fragment = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag(tag);
        // The message of the fragment's AlertDialog, read through its shadow.
        return fragment == null ? null : String.valueOf(shadowOf((AlertDialog) fragment.getDialog()).getMessage());
    }

    private String lastCode() {
        List<String> codes = CtripActionLogUtil.getLastCodes();
        return codes.get(codes.size() - 1);
    }

    /**
     * Reports a camera move the way the page does, centre first and then zoom, on the bridge
     * thread.
     */
    private void camera(double lat, double lng, int zoom) throws InterruptedException {
        onPage(() -> {
            page.onMapCenterChanged(lat, lng);
            page.onMapZoomChanged(zoom);
        });
    }

    @Test
    public void withoutListDataTheScreenCloses() {
        // With no list data the screen finishes at once.
        assertTrue(Host.start(OverseaHotelListMapActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void mapLoadedDrawsHotelsByStateWithThePinAndFitsThem() throws Exception {
        open();
        String html = shadowOf((WebView) map.findViewById(WEB)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("window.mapDAO.onMapLoaded()"));
        assertEquals("ico_map_locate.png", Host.assets(html));
        assertEquals("ico_map_pin_small.png", Host.assets(PIN));
        // On load the screen sends three scripts in order: draw the markers, fit them into a span,
        // then star the city centre with the pin.
        assertEquals(Arrays.asList("addMarker()", "zoomToSpan(35.6717,139.6948,35.6905,139.7671)",
                "addStar(35.6812,139.7671,'东京市(市中心)'," + PIN), onPage(page::onMapLoaded));
        // what the page's addMarker() pulls: Chinese hotel, normal, sold out
        assertEquals(3, page.getDataSize());
        // Icons follow each hotel's state by index: Chinese hotel, normal, sold out.
        assertEquals("map_smal_huas.png", Host.assets(page.getMarkerIcon(0)));
        assertEquals("map_smal_normal.png", Host.assets(page.getMarkerIcon(1)));
        assertEquals("map_smal_full.png", Host.assets(page.getMarkerIcon(2)));
        assertEquals(35.6806, page.getItemLat(0), 1e-9);
        assertEquals(139.7668, page.getItemLon(0), 1e-9);
        String window = page.getItemName(0);
        // The window links to onInfoWindowClicked with the hotel's index and shows its score and
        // area.
        assertTrue(window, window.contains("onclick=\"window.mapDAO.onInfoWindowClicked(0)\">东京站丸之内酒店</a>")
                && window.contains("4.6分") && window.contains("丸之内"));
    }

    @Test
    public void withoutHotelsTheMapCentresOnTheCity() throws Exception {
        open("&keyword=zzz");
        // With no hotels, the screen centres on the city at zoom 10 instead of fitting a span.
        assertEquals(Arrays.asList("addMarker()", "setMapCenterAndZoom(35.6812,139.7671,10)",
                "addStar(35.6812,139.7671,'东京市(市中心)'," + PIN), onPage(page::onMapLoaded));
        assertEquals(0, page.getDataSize());
    }

    @Test
    public void atMostFiftyMarkersAndTheTipTellsBothCounts() throws Exception {
        open();
        for (int i = 0; i < 19; i++) {
            // 19 rounds of adding the first three hotels make 3 + 57 = 60 entries. Only 50 of them
            // become markers.
            bean.hotelList.addAll(new ArrayList<>(bean.hotelList.subList(0, 3)));
        }
        bean.hotelTotal = 60;
        onPage(page::onMapLoaded);
        assertEquals(50, page.getDataSize());
        camera(35.68, 139.73, 12);
        // The tip is formatted with the total, 60, and the shown count, 50.
        assertEquals(map.getString(906559748, 60, 50), text(TIP));
    }

    @Test
    public void cameraChangesSetZoomButtonsTipAndButtons() throws Exception {
        open();
        onPage(page::onMapLoaded);
        camera(35.68, 139.73, 9);
        // At zoom 9 the tip shows another message and hides both the recover and search buttons.
        assertEquals(map.getString(906559751), text(TIP));
        assertEquals(View.GONE, map.findViewById(RECOVER).getVisibility());
        assertEquals(View.GONE, map.findViewById(SEARCH).getVisibility());
        camera(35.68, 139.73, 12);
        // At zoom 12 the tip counts the 3 hotels and both buttons appear. Both zoom buttons stay
        // enabled between 0 and 21.
        assertEquals(map.getString(906559746, "3"), text(TIP));
        assertEquals(View.VISIBLE, map.findViewById(RECOVER).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(SEARCH).getVisibility());
        assertTrue(map.findViewById(ZOOM_IN).isEnabled() && map.findViewById(ZOOM_OUT).isEnabled());
        camera(35.68, 139.73, 21);
        assertFalse(map.findViewById(ZOOM_IN).isEnabled());
        camera(35.68, 139.73, 0);
        assertTrue(map.findViewById(ZOOM_IN).isEnabled());
        assertFalse(map.findViewById(ZOOM_OUT).isEnabled());
    }

    @Test
    public void recoverReturnsToTheFirstViewTheMapReported() throws Exception {
        open();
        onPage(page::onMapLoaded);
        // 499.75 wraps to 499.75 - 360 = 139.75. This first report is the view that recover
        // returns to, while the later move to zoom 15 is not.
        camera(35.68, 499.75, 12); // a longitude past the antimeridian is wrapped
        camera(35.5, 139.1, 15);
        assertEquals(Collections.singletonList("setMapCenterAndZoom(35.68,139.75,12)"), click(RECOVER));
        assertEquals("c_recover_initial_state", lastCode());
    }

    @Test
    public void zoomButtonsZoomThePage() throws Exception {
        open();
        // The buttons only send zoomIn() and zoomOut(). The page does the zooming.
        assertEquals(Collections.singletonList("zoomIn()"), click(ZOOM_IN));
        assertEquals("c_map_bigger", lastCode());
        assertEquals(Collections.singletonList("zoomOut()"), click(ZOOM_OUT));
        assertEquals("c_map_smaller", lastCode());
    }

    @Test
    public void infoWindowOpensTheHotelAndAChangedStayRequeries() throws Exception {
        open();
        onPage(page::onMapLoaded);
        onPage(() -> page.onInfoWindowClicked(1));
        assertEquals("c_hotel_detail", lastCode());
        IntentForResult detailIntent = shadowOf(map).getNextStartedActivityForResult();
        // The detail page is started for result with request code 4117.
        assertEquals(4117, detailIntent.requestCode);
        assertEquals(HotelDetailActivity.class.getName(), detailIntent.intent.getComponent().getClassName());
        HotelDetailActivity detail = Host.start(HotelDetailActivity.class, detailIntent.intent);
        assertEquals("东京新宿云栖酒店", ((HotelDetailCacheBean) detail.mViewData).hotelBasicInfo.hotelName);
        detail.finish();
        Intent stay = shadowOf(detail).getResultIntent();
        shadowOf(map).receiveResult(detailIntent.intent, Activity.RESULT_OK, stay);
        // A result with the same stay requeries nothing.
        assertEquals(Collections.emptyList(), sent());
        shadowOf(map).receiveResult(detailIntent.intent, Activity.RESULT_OK,
                new Intent(stay).putExtra("hotel_checkinDate", "20300603").putExtra("hotel_checkoutDate", "20300605"));
        // New dates requery and are written into the bean.
        assertTrue(sent().contains("addMarker()"));
        assertEquals("20300603", bean.checkInDate);
        assertEquals("20300605", bean.checkOutDate);
        shadowOf(map).receiveResult(detailIntent.intent, Activity.RESULT_OK,
                new Intent(stay).putExtra("hotel_checkinDate", "20300603").putExtra("hotel_checkoutDate", "20300605").putExtra("hotel_room_num", 2));
        // A changed room count requeries as well and sets the quantity.
        assertTrue(sent().contains("addMarker()"));
        assertEquals(2, bean.quantity);
    }

    @Test
    public void searchOnScreenButtonAsksThePageWhenOnline() throws Exception {
        open();
        assertEquals(Collections.singletonList("searchOnMap()"), click(SEARCH));
        assertEquals("c_inquire_hotel_on_screen", lastCode());
        shadowOf(map.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline, the button sends nothing and shows the no-network dialog.
        assertEquals(Collections.emptyList(), click(SEARCH));
        assertEquals(map.getString(906559765), dialog("dialog_no_network"));
    }

    @Test
    public void searchOnScreenMapByFindsTheHotelsInViewAndRefusesAnInlandArea() throws Exception {
        open();
        onPage(page::onMapLoaded);
        camera(35.69, 139.70, 14);
        // Run without onPage, so the bean can be checked before the main looper runs the work the
        // bridge posted. The 2560 m radius later shows as "2.6公里".
        Thread bridge = new Thread(() -> page.searchOnScreenMapBy(35.69, 139.70, 2560), "JavaBridge");
        bridge.start();
        bridge.join();
        // the page's thread leaves the filters and the sort to the main thread
        assertEquals("", bean.filterRoot.getSelectFilterTextForMap());
        assertEquals(SortTypeOfHotel.CTRIP, bean.sortType);
        // The search clears the markers, draws the result and stars the search centre with its
        // label.
        assertEquals(Arrays.asList("clearMarker()", "addMarker()", "addStar(35.69,139.7,'" + map.getString(906559744) + "'," + PIN),
                sent());
        assertEquals(1, page.getDataSize());
        assertEquals(35.6905, page.getItemLat(0), 1e-9);
        // A map search sorts by distance ascending and marks the enter type CURRENT.
        assertEquals(SortTypeOfHotel.Distance_UP, bean.sortType);
        assertEquals(HotelListEnterType.CURRENT, bean.enterType);
        assertEquals("2.6公里", bar(0).getText().toString());
        assertEquals(map.getString(906559749) + "2.6公里。" + map.getString(906559746, "1"), text(TIP));
        // An overseas area with no hotels shows the empty tip.
        onPage(() -> page.searchOnScreenMapBy(35.0, 135.0, 1000)); // an overseas area without hotels
        assertEquals(0, page.getDataSize());
        assertEquals(map.getString(906559750), text(TIP));

        // An inland point is refused: nothing is sent and an error dialog is shown. The business
        // type and the "1公里" filter from the 1000 m search stay as they were.
        assertEquals(Collections.emptyList(), onPage(() -> page.searchOnScreenMapBy(39.9147, 116.4103, 3000)));
        assertEquals(map.getString(906559956), dialog("dialog_error_info"));
        assertEquals(HotelBusinessTypeEnum.HOTEL_OVERSEA, bean.hotelBusinessTypeEnum);
        assertEquals("1公里", bean.filterRoot.getSelectFilterTextForMap());
        // At 0,0 the request fails and a dialog tagged with the screen's name appears. The filter
        // text is unchanged.
        onPage(() -> page.searchOnScreenMapBy(0.0, 0.0, 3000)); // no city and no legal position: the request fails
        assertNotNull(dialog("OverseaHotelListMapActivity"));
        assertEquals("1公里", bean.filterRoot.getSelectFilterTextForMap());
    }

    @Test
    public void locateMeAsksForWhatItNeedsRetriesAndCentresOnTheFix() throws Exception {
        open();
        onPage(page::onMapLoaded);
        ShadowLocationManager location = shadowOf(map.getSystemService(LocationManager.class));
        location.setLocationEnabled(false);
        click(LOCATE);
        // With location off, the locate button shows the settings message.
        assertEquals(map.getString(R.string.hotel_location_setting_content), dialog("dialog_error_info"));
        assertEquals("c_location", lastCode());

        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectivityManager connectivity = map.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(LOCATE);
        // Offline, it shows the no-network dialog before asking for any permission.
        assertEquals(map.getString(906559765), dialog("dialog_no_network"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(LOCATE);
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The grant is delivered by calling onRequestPermissionsResult, after which the locating
        // dialog opens.
        map.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.settle();
        assertEquals(map.getString(R.string.hotel_locating), dialog("dialog_locating"));

        // Fifteen seconds of looper time with no fix replace the locating dialog with the failure
        // dialog.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS); // no fix in time
        assertNull(dialog("dialog_locating"));
        AlertDialog failed = (AlertDialog) ((DialogFragment) map.getSupportFragmentManager().findFragmentByTag("dialog_locate_failed")).getDialog();
        assertEquals(map.getString(R.string.hotel_gps_failure), String.valueOf(shadowOf(failed).getMessage()));
        // The failure dialog's positive button starts locating again.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(map.getString(R.string.hotel_locating), dialog("dialog_locating"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6586);
        fix.setLongitude(139.7454);
        location.simulateLocation(fix);
        // A fix centres the map and places the my-location mark at it, then closes the locating
        // dialog.
        assertEquals(Arrays.asList("setMapCenter(35.6586,139.7454)", "setMyLocation(35.6586,139.7454)"), sent());
        assertNull(dialog("dialog_locating"));
        // the next tap uses that fix at once
        assertEquals(Arrays.asList("setMapCenter(35.6586,139.7454)", "setMyLocation(35.6586,139.7454)"), click(LOCATE));
    }

    @Test
    public void filterPagesAndPriceStarRequeryWithTheChoice() throws Exception {
        open();
        onPage(page::onMapLoaded);
        click(bar(0));
        assertEquals("c_region", lastCode());
        // The location button opens the location filter page. BACK closes it again.
        assertNotNull(map.getSupportFragmentManager().findFragmentByTag(HotelLocationFilterFragment.class.getSimpleName()));
        click(BACK);

        click(bar(2));
        assertEquals("c_price_star", lastCode());
        View priceStar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Host.byText(priceStar, "四星/高档").performClick();
        // Choosing a star level and confirming requeries, and the bar button then shows the
        // choice.
        assertTrue(click(Host.byText(priceStar, "确定")).contains("addMarker()"));
        assertEquals(2, page.getDataSize());
        assertEquals("四星/高档", bar(2).getText().toString());

        click(bar(1));
        click(bar(1)); // a second tap does not add the page again
        assertEquals("c_filter", lastCode());
        HotelListFilterFragment filter = (HotelListFilterFragment) map.getSupportFragmentManager()
                .findFragmentByTag(HotelListFilterFragment.class.getSimpleName());
        // The filter page is on the back stack once, however many times its button is tapped.
        assertEquals(1, map.getSupportFragmentManager().getBackStackEntryCount());
        Host.byText(filter.getView(), "四星/高档").performClick();
        Host.byText(filter.getView(), "三星/舒适").performClick();
        // Confirming requeries with the combined choice, leaving one hotel, and pops the filter
        // page.
        assertTrue(click(Host.byText(filter.getView(), "确定")).contains("addMarker()"));
        assertEquals(1, page.getDataSize());
        assertEquals(35.6717, page.getItemLat(0), 1e-9);
        assertEquals(0, map.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void sortPickRequeriesInThatOrder() throws Exception {
        open();
        onPage(page::onMapLoaded);
        click(bar(3));
        assertEquals("c_sort", lastCode());
        View sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(click(Host.byText(sorts, SortTypeOfHotel.Price_UP.getDisplayName())).contains("addMarker()"));
        assertEquals(SortTypeOfHotel.Price_UP, bean.sortType);
        // Price ascending puts the cheapest hotel first, and the pick is logged.
        assertEquals(35.6717, page.getItemLat(0), 1e-9); // 780, the cheapest, comes first
        assertEquals(SortTypeOfHotel.Price_UP.getDisplayName(), bar(3).getText().toString());
        assertTrue(CtripActionLogUtil.getLastCodes().contains("c_map_sort_price_up"));
    }

    @Test
    public void backClosesAFilterPageWithoutItsChoicesThenTheScreen() throws Exception {
        open();
        click(bar(1));
        HotelListFilterFragment filter = (HotelListFilterFragment) map.getSupportFragmentManager()
                .findFragmentByTag(HotelListFilterFragment.class.getSimpleName());
        Host.byText(filter.getView(), "三星/舒适").performClick();
        // BACK closes the filter page and drops the choice made on it. Only a second BACK finishes
        // the screen.
        click(BACK);
        assertEquals("c_back", lastCode());
        assertEquals(0, map.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("", bean.filterRoot.getSelectFilterTextForMap());
        assertFalse(map.isFinishing());
        click(BACK);
        assertTrue(map.isFinishing());
    }

    @Test
    public void backToListHandsTheSearchBack() throws Exception {
        HotelInquireMainCacheBean inquire = new HotelInquireMainCacheBean();
        Session.getSessionInstance().putAttribute("inquire_cache_bean", inquire);
        Session.getSessionInstance().putAttribute("from_inquire", true);
        open();
        // With an inquire bean and from_inquire set, the to-list button is shown.
        assertEquals(View.VISIBLE, map.findViewById(TO_LIST).getVisibility());
        click(TO_LIST);
        Intent list = shadowOf(map).getNextStartedActivity();
        assertEquals(HotelListActivity.class.getName(), list.getComponent().getClassName());
        // That button starts the list page for an oversea search and writes the map's city and
        // business type into the inquire bean.
        assertEquals(CTCountryType.OVERSEA.getValue(), list.getIntExtra("country_value", 0));
        assertEquals(228, inquire.cityModel.cityID);
        assertEquals(HotelBusinessTypeEnum.HOTEL_OVERSEA, inquire.businessType);

        Session.getSessionInstance().putAttribute("from_list", true);
        open();
        click(TO_LIST);
        // When the map came from the list, the button just finishes the screen.
        assertTrue(map.isFinishing());

        Session.getSessionInstance().removeAttribute("inquire_cache_bean"); // nothing to hand back to
        Session.getSessionInstance().putAttribute("from_list", true);
        open();
        click(TO_LIST);
        // Without an inquire bean, the tap neither finishes nor starts anything.
        assertFalse(map.isFinishing());
        assertNull(shadowOf(map).getNextStartedActivity());
        open();
        // Opened once more, the button is hidden.
        assertEquals(View.GONE, map.findViewById(TO_LIST).getVisibility());
    }
}
