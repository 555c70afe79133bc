/*
 * Shows a hotel's position on a map page hosted in a WebView, with a sliding panel that lists
 * nearby points of interest by category (traffic, meal, entertainment, scenic, shopping, hotel).
 * readIntentParams fills poiCacheBean from a launch URI or from intent extras. onResume loads the
 * map HTML and registers MapJsBridge, which the page script calls back on the WebView's bridge
 * thread, so view work is posted to uiHandler. When the page reports it has loaded,
 * refreshCurrentCategory clicks the anchored tab. The tab listener then requests data, and the
 * request callbacks post messages that rebuild mapItems and redraw the markers through javascript:
 * URLs. mapItems, poiType, panelState and searchState are shared by the UI thread and the bridge
 * methods.
 */
package ctrip.android.hotel.map.view.google;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.hotel.map.R;
import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripExcuteDialogFragmentCallBack;
import ctrip.android.fragment.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.hotel.bus.HotelUrlHandler;
import ctrip.android.hotel.map.bean.marker.NearbyFacilityAdapter;
import ctrip.android.hotel.map.bean.model.HotelItemModel;
import ctrip.android.hotel.map.bean.model.LatLng;
import ctrip.android.hotel.map.nav.HotelMapPoiHelper;
import ctrip.android.hotel.map.sender.HotelMapSender;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.view.common.tools.CommonUtils;
import ctrip.android.hotel.view.common.tools.HotelBusinessUtils;
import ctrip.android.hotel.view.common.tools.HotelUtils;
import ctrip.android.hotel.view.common.view.SlidingUpPanelLayout;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.MapNavigationUtil;
import ctrip.base.logical.component.widget.CtripWebView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Serves as the click listener for the title back image and as the callback for its own dialogs.
 * Of the dialog callbacks, only the single-button one does anything, and only for the no-network
 * dialog.
 */
public class OverseaHotelDetailMapActivity extends CtripBaseActivityV2 implements View.OnClickListener, CtripExcuteDialogFragmentCallBack, CtripSingleDialogFragmentCallBack {

    /**
     * Makes onResume register the bridges and load the HTML only once per instance. onResume runs
     * again each time the activity returns to the foreground, and without this flag the page would
     * reload and lose its markers.
     */
    private boolean jsInterfaceAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This page code is set before super.onCreate. readIntentParams, which runs later, may
        // replace it for order-detail launches.
        PageCode = "hotel_oversea_detailmap";
        mNeedTabBar = true;
        super.onCreate(savedInstanceState);
        // The location manager is needed only when the route button has no usable cached
        // coordinate.
        locationManager = CTLocationManager.getInstance(this);
        setContentView(906166337);
        // readIntentParams must run before bindViews, because the listeners set up there read
        // poiCacheBean and poiType. setContentView must come first so that bindViews can find its
        // views.
        readIntentParams();
        bindViews();
    }

    private double latitude;
    private double longitude;
    private String hotelName;
    /**
     * Built during field initialisation, so it binds to the looper of the thread that constructs
     * the activity, which is the main thread. It handles message codes 1, 2, 3, 6, 7 and 10, as
     * dispatched in HotelUiHandler.
     */
    private Handler uiHandler = new HotelUiHandler();
    /**
     * Items behind the markers on the page. When every location is valid, index 0 is the hotel and
     * index i is entry i-1 of the current category's POI list. Bridge callbacks and list clicks
     * depend on that offset.
     */
    private ArrayList<HotelItemModel> mapItems = new ArrayList<>();

    private CTLocationManager locationManager;
    private NearbyFacilityAdapter nearbyAdapter;
    private boolean isDestroyed;
    private TextView routeButton;
    private View zoomInButton;
    private View zoomOutButton;
    private TextView streetViewButton;
    private View slideToggleView;
    private ImageView panelArrowView;
    private ListView nearbyListView;
    private View emptyStateContainer;
    private View noNearbyInfoView;
    private View emptyStateContainerResult;

    /**
     * Last zoom level reported by the page. It is only used to skip repeated reports of the same
     * value.
     */
    private int currentZoom = 0;
    /**
     * Selected category: -1 means none, and 19 to 24 match the tabs in the order traffic, meal,
     * entertainment, scenic, shopping, hotel. An anchor of 0 from the intent becomes 24.
     */
    private int poiType = -1;
    /**
     * True when the activity was opened with a category anchor. It makes the first tab click
     * select that tab even though poiType already equals its type.
     */
    private boolean hasPoiAnchor = false;
    /**
     * Starts at 0. A successful POI request sets it to 2 and message 7 sets it to 7.
     * dispatchCategoryAction decides whether to redraw, reset or warn based on it.
     */
    private int searchState = 0;
    /**
     * Panel mode used by setPanelState: 11 is the fixed 47dp strip with sliding off, 12 is
     * collapsed at 246dp, and 13 is expanded. The panel slide listener updates it when the user
     * drags the panel.
     */
    private int panelState = 11;
    private HotelMapPoiCacheBean poiCacheBean;
    /**
     * Copied from poiCacheBean.sosoUrl after either request succeeds. When it is empty, the
     * street-view button stays hidden.
     */
    private String sosoStreetUrl;
    /**
     * Defaults to empty. On intent launches it holds the hotel_page_tag extra, which is null when
     * that extra is absent, so the code compares it null-safely.
     */
    private String hotelPageTag = "";

    /**
     * Exposed to the page script as mapDAO. Its methods run on the WebView's bridge thread, not
     * the main thread, so anything that touches views goes through uiHandler or runOnUiThread.
     */
    public final class MapJsBridge {

        @JavascriptInterface
        public void onMapLoaded() {
            // The reload is routed through message 1 so that refreshCurrentCategory runs on the
            // main thread.
            uiHandler.sendEmptyMessageDelayed(1, 0);
        }

        @JavascriptInterface
        public void onMapLoadFailed() {
            LogUtil.d("jacky", "onMapLoadFailed");
        }

        @JavascriptInterface
        public void searchOnScreenMapBy(double latitude, double longitude, double radius) {
        }

        @JavascriptInterface
        public int getDataSize() {
            // Returns the number of marker items, or 0 if the list is null.
            return mapItems == null ? 0 : mapItems.size();
        }

        @JavascriptInterface
        public void onMarkerClicked(final int position) {
            // Ignores rapid repeat clicks, the hotel marker at position 0, and positions outside
            // mapItems, so only a POI marker with a backing item gets past this check.
            if (CheckDoubleClick.isFastDoubleClick() || position == 0 || mapWebView == null || mapItems == null || mapItems.isEmpty() || position < 0 || position >= mapItems.size()) {
                return;
            }
            HotelItemModel item = mapItems.get(position);
            if (item != null) {
                String poiMarkerName = item.getName();
                LogUtil.d("tag", "webViewjsPoiMarkerName" + poiMarkerName);
                HotelNearbyFacilityInformationViewModel facilityInformationViewModel = new HotelNearbyFacilityInformationViewModel();
                // Looks up the POI in the current category's cached list by exact name.
                // findModelByName returns a new empty model when no name matches.
                switch (poiType) {
                    case 19:
                        if (poiCacheBean.trafficList.size() > 0) {
                            facilityInformationViewModel = findModelByName(poiCacheBean.trafficList, poiMarkerName);
                        }
                        break;
                    case 20:
                        if (poiCacheBean.restaurantList.size() > 0) {
                            facilityInformationViewModel = findModelByName(poiCacheBean.restaurantList, poiMarkerName);
                        }
                        break;
                    case 21:
                        if (poiCacheBean.entertainmentList.size() > 0) {
                            facilityInformationViewModel = findModelByName(poiCacheBean.entertainmentList, poiMarkerName);
                        }
                        break;
                    case 22:
                        if (poiCacheBean.scenicList.size() > 0) {
                            facilityInformationViewModel = findModelByName(poiCacheBean.scenicList, poiMarkerName);
                        }
                        break;
                    case 23:
                        if (poiCacheBean.shoppingList.size() > 0) {
                            facilityInformationViewModel = findModelByName(poiCacheBean.shoppingList, poiMarkerName);
                        }
                        break;
                    case 24:
                        if (poiCacheBean.hotelList.size() > 0) {
                            facilityInformationViewModel = findModelByName(poiCacheBean.hotelList, poiMarkerName);
                        }
                        break;
                }
                // The view updates are posted to the main thread. Marker position p matches list
                // row p-1, because index 0 of mapItems is the hotel; for example, tapping marker 3
                // selects row 2. Hotel POIs also open their info window.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addMarkerWithHighlight(position);
                        selectNearbyItem(position - 1);
                        if (poiType == 24) {
                            showHotelPoiInfoWindow(position);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void onMapCenterChanged(double latitude, double longitude) {

        }

        @JavascriptInterface
        public void onMapZoomChanged(final int zoom) {
            LogUtil.d("onMapZoomChanged  mapdetail=" + zoom);
            // Only a change of zoom is passed on to the buttons.
            if (zoom != currentZoom) {
                currentZoom = zoom;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zoom in stays enabled below level 21 and zoom out above level 0. For
                        // example, a report of 21 disables zoom in and leaves zoom out enabled.
                        zoomInButton.setEnabled(zoom < 21);
                        zoomOutButton.setEnabled(zoom > 0);
                    }
                });
            }
        }

        @JavascriptInterface
        public String getItemName(int position) {
            boolean hasData = false;
            StringBuffer popHotelNameStringBuffer = new StringBuffer();
            // Builds the popup HTML for the hotel marker. The escaped hotel name is a link that
            // calls onInfoWindowClicked(0), which finds no list entry for position 0 and does
            // nothing. The score and remark lines follow the name.
            if (position == 0) {
                HotelItemModel item = mapItems.get(position);
                popHotelNameStringBuffer.append("<table align=center>");
                popHotelNameStringBuffer.append("<tr align=center>");
                popHotelNameStringBuffer.append("<").append("a").append(" href=\"#\"")
                        .append(" onclick=\"window.mapDAO.onInfoWindowClicked(").append(position).append(")\">");
                popHotelNameStringBuffer.append(escapeHtml(item.getName()));
                popHotelNameStringBuffer.append("</a>");
                popHotelNameStringBuffer.append("<br/>");
                // The score line is left out when the score is empty or exactly "0.0". A line
                // break is added only if a score or remark was written.
                if (!StringUtil.emptyOrNull(item.getScore()) && !"0.0".equals(item.getScore())) {
                    popHotelNameStringBuffer.append(getString(906559512, item.getScore()));
                    popHotelNameStringBuffer.append("&nbsp;&nbsp;&nbsp;");
                    hasData = true;
                }
                if (!StringUtil.emptyOrNull(item.getRemark())) {
                    popHotelNameStringBuffer.append(item.getRemark());
                    hasData = true;
                }
                if (hasData) {
                    popHotelNameStringBuffer.append("<br/>");
                }
                popHotelNameStringBuffer.append("</td>");
                popHotelNameStringBuffer.append("</tr>");
                popHotelNameStringBuffer.append("</table>");
            } else if (position > 0 && poiType == 24) {
                ArrayList<HotelNearbyFacilityInformationViewModel> list = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
                if (list != null && !list.isEmpty() && position - 1 >= 0 && position - 1 < list.size()) {
                    HotelNearbyFacilityInformationViewModel hotelPoi = list.get(position - 1);
                    String hotelStar = HotelMapPoiHelper.getStarLabel(hotelPoi);
                    String hotelLevel = " " + HotelMapPoiHelper.getCustomerPointText(hotelPoi);
                    hotelStar = hotelStar.concat(hotelLevel);
                    String hotelPrice = HotelMapPoiHelper.getPriceText(hotelPoi);

                    popHotelNameStringBuffer.append("<div>");

                    popHotelNameStringBuffer.append("<span>");
                    popHotelNameStringBuffer.append("<").append("a").append(" href=\"#\"")
                            .append(" onclick=\"window.mapDAO.onInfoWindowClicked(").append(position).append(")\">");
                    popHotelNameStringBuffer.append(escapeHtml(hotelPoi.poiHotel.hotelBasicInfo.hotelName));
                    popHotelNameStringBuffer.append("</a>");
                    popHotelNameStringBuffer.append("</span>");
                    popHotelNameStringBuffer.append("<br/>");

                    popHotelNameStringBuffer.append("<span>");
                    if (!TextUtils.isEmpty(hotelStar)) {
                        popHotelNameStringBuffer.append(hotelStar);
                    }
                    popHotelNameStringBuffer.append("</span>");
                    popHotelNameStringBuffer.append("<br/>");

                    popHotelNameStringBuffer.append("<span>");
                    if (!TextUtils.isEmpty(hotelPrice)) {
                        popHotelNameStringBuffer.append(hotelPrice);
                    }
                    popHotelNameStringBuffer.append("</span>");

                    popHotelNameStringBuffer.append("</div>");
                }
            }
            // Returns an empty string for POI markers in every category except hotel, and for
            // positions that fail the bounds check.
            return popHotelNameStringBuffer.toString();
        }

        /**
         * Escapes a name before it goes into the info window HTML.
         */
        private String escapeHtml(String text) {
            // TextUtils.htmlEncode replaces characters that have meaning in HTML, such as angle
            // brackets, ampersands and quotes, with entities. A null name stays null.
            return text == null ? null : TextUtils.htmlEncode(text);
        }

        @JavascriptInterface
        public void onInfoWindowClicked(final int position) {
            // Runs on the main thread. Only a hotel-category POI with a valid index opens the
            // hotel detail page. Clicks on positions in other categories, and on position 0, do
            // nothing.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<HotelNearbyFacilityInformationViewModel> list =
                            HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
                    if (list != null && !list.isEmpty() && position - 1 >= 0 && position - 1 < list.size()) {
                        HotelNearbyFacilityInformationViewModel hotelPoi = list.get(position - 1);
                        if (poiType == 24 && hotelPoi != null) {
                            int hotelID = hotelPoi.poiHotel.hotelBasicInfo.hotelID;
                            // The check-in date is the cached current date for that hotel's city.
                            // Check-out is one calendar day later, and both are formatted
                            // yyyyMMdd, so day D and day D+1.
                            Calendar currentDateForHotel = HotelCacheableDB.instance().getCurrentDateForHotel(
                                    hotelPoi.poiHotel.hotelBasicInfo.cityID, "", "");
                            String checkInDate = DateUtil.getCalendarStrBySimpleDateFormat(currentDateForHotel, DateUtil.FORMAT_YYYYMMDD);
                            Calendar nextCal = DateUtil.calculateCalendar(currentDateForHotel, Calendar.DATE, 1);
                            String checkOutDate = DateUtil.getCalendarStrBySimpleDateFormat(nextCal, DateUtil.FORMAT_YYYYMMDD);
                            CtripActionLogUtil.logCode("c_map_hoteltodetail");
                            HotelBusinessUtils.sendHotelDetailService(OverseaHotelDetailMapActivity.this, null, true,
                                    hotelID, checkInDate, checkOutDate, hotelPoi.poiHotel.hotelBasicInfo.hotelDataType, false, true);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public double getItemLat(int position) {
            // Any failure, such as an index out of range or a missing LatLng, is swallowed and 0
            // is returned. A bad index therefore gives the point (0, 0).
            double realLatitude = 0;
            try {
                realLatitude = mapItems.get(position).getLatLng().latitude;
            } catch (Exception e) {
            }
            return realLatitude;
        }

        @JavascriptInterface
        public double getItemLon(int position) {
            // Works the same way as getItemLat and falls back to 0 on any exception.
            double realLongitude = 0;
            try {
                realLongitude = mapItems.get(position).getLatLng().longitude;
            } catch (Exception e) {
            }
            return realLongitude;
        }

        @JavascriptInterface
        public String getMarkerIcon(int position) {
            // Starts from the icon for the current category. An item's HotelState replaces it:
            // Soldout, Discount, CashReturn and Normal each map to their own asset. With a null
            // state or an exception, the category icon is returned.
            String url = getMarkerIconUrl(poiType);
            try {
                HotelItemModel.HotelState hotelLable = mapItems.get(position).getHotelState();
                if (hotelLable != null) {
                    switch (hotelLable) {
                        case Soldout:
                            url = "file:///android_asset/map_smal_full.png";
                            break;
                        case Discount:
                            url = "file:///android_asset/ico_map_shopping_zhe.png";
                            break;
                        case CashReturn:
                            url = "file:///android_asset/ico_map_shopping_fan.png";
                            break;
                        case Normal:
                            url = "file:///android_asset/hotel_base_map_default_locate.png";
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                LogUtil.d("tag", "getMarkerIcon exception  e" + e.toString());
            }
            return url;
        }

        @JavascriptInterface
        public String getHighlightMarkerIcon(int position) {
            // Every position gets the same selected-marker asset.
            return "file:///android_asset/hotel_icon_poi_selected.png";
        }
    }

    /**
     * Singleton bridge registered under the name console. Each message passed to its log method
     * goes to the debug log with a fixed prefix.
     */
    public static final class ConsoleLogBridge {

        public static ConsoleLogBridge getInstance() {
            return instance;
        }

        /**
         * Created eagerly when the class is initialised. The private constructor keeps this as the
         * only instance.
         */
        private static final ConsoleLogBridge instance = new ConsoleLogBridge();

        private ConsoleLogBridge() {
        }

        @JavascriptInterface
        public void log(String message) {
            LogUtil.d("js_console_detail=" + message);
        }
    }

    private CtripWebView mapWebView;
    /**
     * Fetched lazily in onResume the first time the network is available. It supplies the HTML
     * that is loaded into mapWebView.
     */
    private GoogleMapHtmlWithHighlight mapPageResource;
    /**
     * Gates every request in loadPoiCategory. It is always true for URI launches, and for intent
     * launches it comes from the showPoiSearch extra, which defaults to true.
     */
    private boolean hasLocation;
    private TextView trafficTab;
    private TextView mealTab;
    private TextView entertainmentTab;
    private TextView scenicTab;
    private TextView shoppingTab;
    private TextView hotelTab;
    private SlidingUpPanelLayout slidingPanel;

    /*
     * Reads the map parameters from the URL or the intent
     */
    private void readIntentParams() {
        // There are two launch sources. A URI found by HotelUrlHandler is parsed into the bean by
        // HotelMapSender; otherwise each value is read from intent extras.
        Intent intent = getIntent();
        Uri url = HotelUrlHandler.getUriFormActivity(this);
        poiCacheBean = new HotelMapPoiCacheBean();
        if (url != null) {
            HotelMapSender.getInstance().loadHotelDetailMapFromUrl(poiCacheBean, url);
            poiType = poiCacheBean.poiType;
            // A URI launch always allows POI requests and takes poiType and the coordinates
            // straight from the parsed bean.
            hasLocation = true;
            latitude = StringUtil.toDouble(poiCacheBean.latitude);
            longitude = StringUtil.toDouble(poiCacheBean.longitude);
            hotelName = poiCacheBean.hotelName;
        } else {
            latitude = StringUtil.toDouble(intent.getStringExtra("mGeoLatStr"));
            longitude = StringUtil.toDouble(intent.getStringExtra("mGeoLongStr"));
            hotelName = intent.getStringExtra("hotelName");
            hotelPageTag = intent.getStringExtra("hotel_page_tag");
            // Both the plain and the _google coordinate strings are kept in the bean. The
            // activity's own latitude and longitude come only from the plain ones.
            poiCacheBean.isShowPoiSearch = intent.getBooleanExtra("showPoiSearch", true);
            poiCacheBean.latitude = intent.getStringExtra("mGeoLatStr");
            poiCacheBean.longitude = intent.getStringExtra("mGeoLongStr");
            poiCacheBean.latitudeGoogle = intent.getStringExtra("mGeoLatStr_google");
            poiCacheBean.longitudeGoogle = intent.getStringExtra("mGeoLongStr_google");
            poiCacheBean.hotelName = intent.getStringExtra("hotelName");
            poiCacheBean.cityId = intent.getIntExtra("hotel_city_id", 0);
            poiCacheBean.hotelId = intent.getIntExtra("hotel_id", 0);
            poiCacheBean.hotelAddress = intent.getStringExtra("hotelAddress");
            // getSerializableExtra returns null when the pageName extra is missing, and the cast
            // then yields null, so the order-detail check below fails.
            poiCacheBean.hotelPageType = (HotelMapPoiCacheBean.HotelPageType) intent.getSerializableExtra("pageName");
            poiType = intent.getIntExtra("PARAM_POI_LOCATION_ANCHOR", -1);
            if (poiCacheBean.hotelPageType == HotelMapPoiCacheBean.HotelPageType.OrderDetailMap) {
                PageCode = "hotel_oversea_orderdetail_map";
            }
            // The business type defaults to 2 when the extra is absent.
            poiCacheBean.hotelDataType = intent.getIntExtra("hotel_business_type", 2);
            hasLocation = poiCacheBean.isShowPoiSearch;
        }
        // Normalises the anchor. For example, an anchor of 0 sets hasPoiAnchor and maps to
        // category 24, 20 is kept as 20 with the anchor flag set, and -1 leaves no anchor.
        if (poiType != -1) {
            hasPoiAnchor = true;
            if (poiType == 0) {
                poiType = 24;
            }
        }
    }

    /**
     * Bind views
     */
    private void bindViews() {
        // The back image uses the activity's own onClick, which emulates the back key.
        findViewById(R.id.title_back_img).setOnClickListener(this);
        mapWebView = (CtripWebView) findViewById(R.id.id_google_map_webview);
        routeButton = (TextView) findViewById(R.id.id_hotel_route); //route button
        routeButton.setOnClickListener(actionClickListener);
        zoomInButton = findViewById(R.id.id_hotel_map_btn_zoom_in);
        zoomOutButton = findViewById(R.id.id_hotel_map_btn_zoom_out);
        zoomInButton.setOnClickListener(zoomClickListener);
        zoomOutButton.setOnClickListener(zoomClickListener);

        streetViewButton = (TextView) findViewById(R.id.id_hotel_street);
        streetViewButton.setOnClickListener(actionClickListener);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Keeps panelState in step with user drags, setting 13 on expand and 12 on collapse, and
        // swaps the arrow image to match.
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                LogUtil.d("OverseaHotelDetailMapActivity", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                LogUtil.d("OverseaHotelDetailMapActivity", "onPanelExpanded");
                CtripActionLogUtil.logCode("c_nearby_arrow");
                panelArrowView.setImageResource(906101016);
                panelState = 13;
            }

            @Override
            public void onPanelCollapsed(View panel) {
                LogUtil.d("OverseaHotelDetailMapActivity", "onPanelCollapsed");
                CtripActionLogUtil.logCode("c_nearby_arrow");
                panelArrowView.setImageResource(906101017);
                panelState = 12;
            }

            @Override
            public void onPanelAnchored(View panel) {
                LogUtil.d("OverseaHotelDetailMapActivity", "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                LogUtil.d("OverseaHotelDetailMapActivity", "onPanelHidden");
            }
        });

        View panel = findViewById(R.id.slide_content);
        if (panel != null) {
            // All six tabs share categoryClickListener, which maps each view ID to a category
            // type.
            trafficTab = (TextView) panel.findViewById(R.id.id_hotel_poi_location_traffic); //traffic
            trafficTab.setOnClickListener(categoryClickListener);
            mealTab = (TextView) panel.findViewById(R.id.id_hotel_poi_location_meal); //meal
            mealTab.setOnClickListener(categoryClickListener);
            entertainmentTab = (TextView) panel.findViewById(R.id.id_hotel_poi_location_entertainment); //entertainment
            entertainmentTab.setOnClickListener(categoryClickListener);
            scenicTab = (TextView) panel.findViewById(R.id.id_hotel_poi_location_scenic); //scenic
            scenicTab.setOnClickListener(categoryClickListener);
            shoppingTab = (TextView) panel.findViewById(R.id.id_hotel_poi_location_shopping); //shoppingTab
            shoppingTab.setOnClickListener(categoryClickListener);
            hotelTab = (TextView) panel.findViewById(R.id.id_hotel_poi_location_hotel); //hotelTab
            hotelTab.setOnClickListener(categoryClickListener);
        }

        slideToggleView = findViewById(R.id.sliding_hander);
        panelArrowView = (ImageView) findViewById(R.id.mapsearchbox_list_toggle_arrow);
        // Toggles between collapsed (12) and expanded (13). In state 11 the toggle is hidden and a
        // click does nothing.
        slideToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelState == 13) {
                    setPanelState(12);
                } else if (panelState == 12) {
                    setPanelState(13);
                }
            }
        });

        nearbyListView = (ListView) findViewById(R.id.nearby_list);
        // Adds a footer whose height comes from getMapPanelHeight, which pads the end of the list
        // by that amount.
        View footer = LayoutInflater.from(this).inflate(906166437, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, HotelMapPoiHelper.getMapPanelHeight());
        footer.setLayoutParams(layoutParams);
        nearbyListView.addFooterView(footer);
        emptyStateContainer = findViewById(R.id.poi_state_container);
        // Returning true consumes every touch on the empty-state container, so touches do not pass
        // through to the map below.
        emptyStateContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        noNearbyInfoView = emptyStateContainer.findViewById(R.id.no_nearby_info);
        emptyStateContainerResult = emptyStateContainer.findViewById(R.id.case_trip_poi_layout_nodata_result);
        nearbyAdapter = new NearbyFacilityAdapter(this);
        // The empty-state container is shown whenever the adapter has no rows, and
        // updateEmptyPoiState chooses which of its two children is visible.
        nearbyListView.setEmptyView(emptyStateContainer);
        nearbyListView.setAdapter(nearbyAdapter);
        nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CtripActionLogUtil.logCode("c_nearby_item");
                ArrayList<HotelNearbyFacilityInformationViewModel> list = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
                // Row positions follow the cached list, and a tap on the footer gives position ==
                // list.size(), which this check rejects. Row p maps to marker p+1 because of the
                // hotel item at index 0.
                if (list != null && !list.isEmpty() && position >= 0 && position < list.size() ) {
                    HotelNearbyFacilityInformationViewModel model = list.get(position);

                    // An expanded panel is collapsed first so that the highlighted marker can be
                    // seen.
                    if (panelState == 13) {
                        setPanelState(12);
                    }
                    if (list != null) {
                        addMarkerWithHighlight(position + 1);
                        if (poiType == 24) {
                            showHotelPoiInfoWindow(position + 1);
                        }
                        selectNearbyItem(position);
                        // The POI's coordinate strings are parsed with Double.valueOf so that the
                        // map can be centred on the POI.
                        LatLng coordinate = new LatLng(Double.valueOf(model.latitude), Double.valueOf(model.longitude));
                        setMapCenter(coordinate);
                    }
                }
            }
        });

        // Starts in state 11, with the toggle hidden and a fixed 47dp strip.
        setPanelState(11);
    }
    /**
     * Decides whether to request the hotel detail data or the nearby list data
     */
    private void loadPoiCategory(int category) {
        if (hasLocation && NetworkStateUtil.checkNetworkState()) {
            if (category == 24 && !hotelPoiRequesting) {
                HotelMapPoiHelper.sendPoiDetailRequest(this, poiCacheBean, new HotelMapPoiHelper.DetailSendCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            searchState = 2;
                            sosoStreetUrl = poiCacheBean.sosoUrl;
                            uiHandler.sendEmptyMessage(3);
                        } else {
                            uiHandler.sendEmptyMessage(7);
                        }
                    }
                });
            } else if (category != 24 && !nonHotelPoiRequesting) {
                HotelMapPoiHelper.sendPoiRequest(this, poiCacheBean, new HotelMapPoiHelper.ListSendCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            searchState = 2;
                            sosoStreetUrl = poiCacheBean.sosoUrl;
                            uiHandler.sendEmptyMessage(2);
                        } else {
                            uiHandler.sendEmptyMessage(7);
                        }
                    }
                });
            }
        }
    }

    /**
     * A single flag covers all non-hotel categories, because message 2 marks every one of them as
     * loaded. It tells an empty list that has been loaded apart from one that is still pending.
     */
    private boolean nonHotelPoiLoaded = false;
    private boolean nonHotelPoiRequesting = false;
    /**
     * Set by message 3. categoryClickListener uses it in the same way for the hotel tab.
     */
    private boolean hotelPoiLoaded = false;
    private boolean hotelPoiRequesting = false;

    private class HotelUiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy, such as late request results, are dropped so
            // that no dialog or view is touched on a finished activity.
            if (isDestroyed) {
                return;
            }
            switch (msg.what) {
                case 7:
                    // A failed request sets searchState to 7 and shows a single-button dialog. Its
                    // button is not handled in onSingleBtnClick, so the dialog just closes.
                    searchState = 7;
                    showSingleDialog("hotel_query_no_reuslt_dilaog", getString(R.string.app_tip),
                            getString(906559764), "", false, true);
                    break;
                case 3:
                    hotelPoiLoaded = true;
                    // The street button is shown only when the response carried a URL.
                    streetViewButton.setVisibility(TextUtils.isEmpty(sosoStreetUrl) ? View.GONE : View.VISIBLE);
                    // The user may have switched tabs while the request was pending, so the list
                    // and markers are refreshed only if category 24 is still selected.
                    if (poiType != 24) {
                        break;
                    }
                    ArrayList<HotelNearbyFacilityInformationViewModel> listByType = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
                    if (listByType != null && !listByType.isEmpty()) {
                        nearbyAdapter.setModels(listByType);
                        loadNearbyMarkers(poiType);
                    } else {
                        updateEmptyPoiState(false);
                    }
                    break;
                case 2:
                    nonHotelPoiLoaded = true;
                    streetViewButton.setVisibility(TextUtils.isEmpty(sosoStreetUrl) ? View.GONE : View.VISIBLE);
                    // Likewise ignored when no category or the hotel category is selected.
                    // Otherwise the current non-hotel list fills the adapter and the markers, or
                    // the empty state is shown.
                    if (poiType == -1 || poiType == 24) {
                        break;
                    }
                    ArrayList<HotelNearbyFacilityInformationViewModel> list = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
                    if (list != null && !list.isEmpty()) {
                        nearbyAdapter.setModels(list);
                        loadNearbyMarkers(poiType);
                    } else {
                        updateEmptyPoiState(false);
                    }
                    break;
                case 1:
                    // Sent by MapJsBridge.onMapLoaded once the page is ready.
                    refreshCurrentCategory();
                    break;
                case 6:
                    // arg1 carries the category whose markers are drawn, set by
                    // dispatchCategoryAction and updateCategoryTabs.
                    loadNearbyMarkers(msg.arg1);
                    break;
                case 10:
                    // Sent when the selected tab is tapped again and deselected.
                    resetMapData();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Shows the street view
     */
    private void openStreetView() {
        // Implicit intent matched by MIME type and limited to this app's package, with the
        // street-view URL as an extra.
        Intent sosoStreetIntent = new Intent(Intent.ACTION_VIEW);
        sosoStreetIntent.setType("ctrip/soso_street_view");
        sosoStreetIntent.setPackage(getPackageName());
        sosoStreetIntent.putExtra("soso_street_url", sosoStreetUrl);
        startActivity(sosoStreetIntent);
    }
    /**
     * Shows the navigation dialog from the given location to the hotel
     */
    private void navigateFromCurrentLocation(CTCoordinate2D coordinate) {
        // The destination is always the hotel's coordinates, written under both the plain and the
        // _google keys. The origin is the given coordinate, passed longitude first and then
        // latitude, under a fixed Chinese label.
        Bundle destinationCoordinateBundle = new Bundle();
        destinationCoordinateBundle.putString("mGeoLatStr", String.valueOf(latitude));
        destinationCoordinateBundle.putString("mGeoLongStr", String.valueOf(longitude));
        destinationCoordinateBundle.putString("mGeoLatStr_google", String.valueOf(latitude));
        destinationCoordinateBundle.putString("mGeoLongStr_google", String.valueOf(longitude));
        MapNavigationUtil.getInstance(this).popMapNavigationDialog(String.valueOf(coordinate.longitude), String.valueOf(coordinate.latitude), "当前位置",
                destinationCoordinateBundle, poiCacheBean.hotelAddress, MapNavigationUtil.OverseaNav);
    }

    /**
     * Locates the current position, asking for the location permission first
     * if needed, and then shows the navigation
     */
    private void requestLocation() {
        // Without the location feature, a toast is shown. On API 23 and later without fine
        // location permission, the code only asks for it, and onRequestPermissionsResult calls
        // this method again after a grant. Otherwise it shows the progress dialog and starts
        // locating.
        if (CTLocationUtil.isLocationFeatureEnabled(this)) {
            LogUtil.d("jacky,show process dialog");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            } else {
                // The tag location_info_dialog is the one that LocationCallback removes on both
                // success and failure.
                showProgressDialog("", getString(R.string.photo_positioning), "location_info_dialog", false, true, false);
                locationManager.startLocating(new LocationCallback());
            }
        } else {
            CommonUtil.showToast(getString(R.string.location_info));
        }
    }

    /**
     * location event callback
     */
    private class LocationCallback extends CTLocationListener {
        @Override
        public void onCoordinateSuccess(CTCoordinate2D pointInfo) {
            super.onCoordinateSuccess(pointInfo);
            LogUtil.d("jacky,lbs success. remove dialog");
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), "location_info_dialog");
            if (pointInfo != null) {
                navigateFromCurrentLocation(pointInfo);
            }
        }

        @Override
        public void onGeoAddressSuccess(CTGeoAddress addressInfo) {
            super.onGeoAddressSuccess(addressInfo);
        }

        @Override
        public void onLocationCtripCity(CTCtripCity ctripCity) {
            super.onLocationCtripCity(ctripCity);
        }

        /**
         * On failure, the progress dialog is removed and the same toast as the disabled-feature
         * case is shown.
         */
        @Override
        public void onLocationFail(CTLocation.CTLocationFailType failType) {
            super.onLocationFail(failType);
            LogUtil.d("jacky,lbs failed. remove dialog");
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), "location_info_dialog");
            CommonUtil.showToast(getString(R.string.location_info));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code is accepted. Only a grant of the first result retries requestLocation,
        // and a denial does nothing further.
        if (!CommonUtils.checkGrantResultsIsEmpty(grantResults)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The title argument is not passed to the builder. The activity is the dialog callback, and
     * the dialog is tagged so that it can be removed by that tag.
     */
    private void showProgressDialog(String title, String context, String tag, boolean isBackable, boolean isBussinessCancleable, boolean isSpaceable) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder =
                new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, tag);
        builder.setTag(tag);
        builder.setDialogContext(context);
        builder.setBackable(isBackable);
        builder.setSpaceable(isSpaceable);
        builder.setBussinessCancleable(isBussinessCancleable);
        CtripDialogExchangeModel model = builder.creat();
        CtripDialogManager.showDialogFragment(getSupportFragmentManager(), model, null, this);
    }

    /*
     * Handles clicks on the bottom category tabs
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (CheckDoubleClick.isFastDoubleClick()) {
                return;
            }
            // Stays 0 if the view matches no tab. updateCategoryTabs then exits early after
            // setting poiType to 0.
            int targetType = 0;
            int viewId = view.getId();
            if (viewId == R.id.id_hotel_poi_location_traffic) {
                CtripActionLogUtil.logCode("c_traffic");
                targetType = 19;
            } else if (viewId == R.id.id_hotel_poi_location_meal) {
                CtripActionLogUtil.logCode("c_meal");
                targetType = 20;
            } else if (viewId == R.id.id_hotel_poi_location_entertainment) {
                CtripActionLogUtil.logCode("c_entertainment");
                targetType = 21;
            } else if (viewId == R.id.id_hotel_poi_location_scenic) {
                CtripActionLogUtil.logCode("c_spot");
                targetType = 22;
            } else if (viewId == R.id.id_hotel_poi_location_shopping) {
                CtripActionLogUtil.logCode("c_shopping");
                targetType = 23;
            } else if (viewId == R.id.id_hotel_poi_location_hotel) {
                CtripActionLogUtil.logCode("c_hotel");
                targetType = 24;
            }
            // Tapping the tab that is already selected while the panel is expanded does nothing,
            // so the panel is not collapsed or reloaded.
            if (poiType == targetType && panelState == 13) {
                return;
            }
            loadPoiCategory(targetType);
            updateCategoryTabs(view, targetType);
            dispatchCategoryAction(view, targetType);
            ArrayList<HotelNearbyFacilityInformationViewModel> list = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
            // An empty cached list shows the no-info view once that kind of data has loaded.
            // Before that it shows the result view while waiting. For example, a first tap on the
            // hotel tab with hotelPoiLoaded false calls updateEmptyPoiState(true).
            if (list == null || list.size() == 0) {
                if (poiType == 24 && hotelPoiLoaded) {
                    updateEmptyPoiState(false);
                } else if (poiType != 24 && nonHotelPoiLoaded) {
                    updateEmptyPoiState(false);
                } else {
                    updateEmptyPoiState(true);
                }
                nearbyAdapter.clearModels();
            } else {
                nearbyAdapter.setModels(list);
                // Scrolls back to the first row whenever the category changes.
                nearbyListView.setSelection(0);
            }
        }
    };

    private void dispatchCategoryAction(View view, int targetType) {
        // The traffic tab also passes this check before any request has succeeded. A selected tab
        // posts message 6 to draw its markers, and a deselected one posts message 10 to reset the
        // map. After a failure (state 7) a network dialog is shown instead.
        if (searchState == 2 || targetType == 19) {
            if ("has_selected_state".equals(view.getTag())) {
                Message message = uiHandler.obtainMessage();
                message.what = 6;
                message.arg1 = poiType;
                uiHandler.sendMessage(message);
            } else {
                Message message = uiHandler.obtainMessage();
                message.what = 10;
                uiHandler.sendMessage(message);
            }
        } else if (searchState == 7) {
            showSingleDialog("net_not_connected_dialog", getResources().getString(R.string.hotel_neworkerror_remind),
                    getString(906559765), "", false, false);
        }
    }

    /**
     * Clears the category and the markers, then shows the hotel alone. fitMapToItemsAndPoint
     * returns at once here because mapItems is empty, so the view is set by the final centring
     * call.
     */
    private void resetMapData() {
        poiType = -1;
        mapItems.clear();
        clearMapMarkers();
        fitMapToItemsAndPoint(mapItems, new LatLng(latitude, longitude));
        addCurrentLocationItem();
        addMarkerWithHighlight(-1);
        showFirstInfoWindow();
        if (!mapItems.isEmpty()) {
            setMapCenterZoom(mapItems.get(0).getLatLng());
        }
    }

    private void addCurrentLocationItem() {
        // The hotel is added only when its coordinates pass isValidLocation, so mapItems can stay
        // empty.
        if (CTLocationUtil.isValidLocation(latitude, longitude)) {
            LatLng latLng = new LatLng(latitude, longitude);
            HotelItemModel item = new HotelItemModel(latLng, hotelName, "");
            mapItems.add(item);
        }
    }

    /**
     * All tabs are restyled first. A new category, or the first click after an anchor launch,
     * highlights the tab, sets poiType and tags the view as selected. A repeat tap only flips the
     * tag, leaving the tab unhighlighted when it is deselected. The tag then decides whether the
     * panel opens or closes.
     */
    private void updateCategoryTabs(View view, int targetType) {
        resetCategoryTabs();
        if (poiType != targetType || hasPoiAnchor) {
            hasPoiAnchor = false;
            poiType = targetType;
            switch (poiType) {
                case 19:
                    trafficTab.setTextColor(Color.parseColor("#ffffff"));
                    trafficTab.setBackgroundResource(906101070);
                    break;
                case 20:
                    mealTab.setTextColor(Color.parseColor("#ffffff"));
                    mealTab.setBackgroundResource(906101070);
                    break;
                case 21:
                    entertainmentTab.setTextColor(Color.parseColor("#ffffff"));
                    entertainmentTab.setBackgroundResource(906101070);
                    break;
                case 22:
                    scenicTab.setTextColor(Color.parseColor("#ffffff"));
                    scenicTab.setBackgroundResource(906101070);
                    break;
                case 23:
                    shoppingTab.setTextColor(Color.parseColor("#ffffff"));
                    shoppingTab.setBackgroundResource(906101070);
                    break;
                case 24:
                    hotelTab.setTextColor(Color.parseColor("#ffffff"));
                    hotelTab.setBackgroundResource(906101070);
                    break;
                default:
                    // An unknown type returns before tagging and before the panel is touched.
                    // poiType has already been set by this point.
                    return;
            }
            view.setTag("has_selected_state");
        } else {
            if ("has_selected_state".equals(view.getTag())) {
                view.setTag("no_selected_state");
            } else {
                view.setTag("has_selected_state");
            }
        }
        if ("has_selected_state".equals(view.getTag())) {
            showNearbyList(poiType, true);
        } else {
            showNearbyList(poiType, false);
        }
        // True only when the activity was opened from the traffic-info page, which calls for
        // drawing traffic markers on the click that onResume makes.
        boolean isComeFromTraffic = hotelPageTag != null && hotelPageTag.equals("hotel_map_traffic_info");
        switch (poiType) {
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                // For non-hotel categories, markers are drawn at once from the cache when opened
                // from the traffic-info page on the traffic tab, or after a successful request
                // (searchState 2). Before that, drawing waits for message 2.
                if (hotelPageTag != null && isComeFromTraffic && poiType == 19) {
                    if (isComeFromTraffic) {
                        Message message = uiHandler.obtainMessage();
                        message.what = 6;
                        message.arg1 = poiType;
                        uiHandler.sendMessage(message);
                    }
                } else if(searchState == 0 || searchState == 1) {

                }else if(searchState == 2) {
                    Message message = uiHandler.obtainMessage();
                    message.what = 6;
                    message.arg1 = poiType;
                    uiHandler.sendMessage(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts every tab back in its unselected text colour and background.
     */
    private void resetCategoryTabs() {
        trafficTab.setTextColor(Color.parseColor("#59c6f3"));
        mealTab.setTextColor(Color.parseColor("#59c6f3"));
        entertainmentTab.setTextColor(Color.parseColor("#59c6f3"));
        scenicTab.setTextColor(Color.parseColor("#59c6f3"));
        shoppingTab.setTextColor(Color.parseColor("#59c6f3"));
        hotelTab.setTextColor(Color.parseColor("#59c6f3"));

        trafficTab.setBackgroundResource(906101069);
        mealTab.setBackgroundResource(906101069);
        entertainmentTab.setBackgroundResource(906101069);
        scenicTab.setBackgroundResource(906101069);
        shoppingTab.setBackgroundResource(906101069);
        hotelTab.setBackgroundResource(906101069);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onResume() {
        super.onResume();

        // Without a network connection, only the no-network dialog is shown. Its single button
        // finishes the activity through onSingleBtnClick.
        if (!NetworkStateUtil.checkNetworkState()) {
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder bulder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, "dialog_no_network");
            bulder.setDialogTitle(getString(R.string.hotel_neworkerror_remind));
            bulder.setDialogContext(getString(906559765));
            bulder.setSingleText(getString(R.string.confirm));
            bulder.setSpaceable(false);
            bulder.setBackable(false);
            CtripDialogManager.showDialogFragment(getSupportFragmentManager(), bulder.creat(), null, this);
        } else {
            if (mapPageResource == null) {
                mapPageResource = GoogleMapHtmlWithHighlight.getInstance();
            }
            if (mapWebView != null && !jsInterfaceAdded) {
                // The bridges are registered before the HTML loads so that the page script can
                // find console and mapDAO when it runs. The page then calls mapDAO.onMapLoaded,
                // which starts the data flow.
                mapWebView.addJavascriptInterface(ConsoleLogBridge.getInstance(), "console");
                mapWebView.addJavascriptInterface(new MapJsBridge(), "mapDAO");
                mapWebView.loadDataWithBaseURL("", mapPageResource.buildHtml(), "text/html", "utf-8", "");
                jsInterfaceAdded = true;
            }
            // This click runs on every resume with network, and on tab setup it calls
            // categoryClickListener synchronously.
            if ("hotel_map_traffic_info".equals(hotelPageTag)) {
                trafficTab.performClick();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        CtripActionLogUtil.logCode("c_back");
        // Emulates a back key press through onKeyDown, after skipping rapid repeat taps.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Override
    public void onPositiveBtnClick(String tag) {
    }

    @Override
    public void onNegtiveBtnClick(String tag) {
    }

    @Override
    public void onSingleBtnClick(String tag) {
        // Only the no-network dialog finishes the activity. The other single-button dialogs shown
        // here just close.
        if ("dialog_no_network".equals(tag)) {
            finishCurrentActivity();
        }
    }

    private View.OnClickListener zoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The page does the zooming, and the button enabled states change when it reports the
            // new level through onMapZoomChanged.
            if (zoomInButton == v) {
                CtripActionLogUtil.logCode("c_map_bigger");
                mapWebView.loadUrl("javascript:zoomIn()");
            } else if (zoomOutButton == v) {
                CtripActionLogUtil.logCode("c_map_smaller");
                mapWebView.loadUrl("javascript:zoomOut()");
            }
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_hotel_route) {
                CtripActionLogUtil.logCode("c_route");
                // Uses the cached coordinate unless it is null or its latitude equals -180.
                // Otherwise it starts a fresh location request.
                if (CTLocationUtil.getCachedCoordinate() != null && CTLocationUtil.getCachedCoordinate().latitude != -180) {
                    navigateFromCurrentLocation(CTLocationUtil.getCachedCoordinate());
                } else {
                    requestLocation();
                }
            } else if (v.getId() == R.id.id_hotel_street) {
                CtripActionLogUtil.logCode("c_street_space");
                openStreetView();
            }
        }
    };

    /**
     * Any value outside 19 to 24, including -1 and 0, gets the default small normal icon.
     */
    private String getMarkerIconUrl(int type) {
        String url = "file:///android_asset/map_smal_normal.png";
        switch (type) {
            case 19:
                url = "file:///android_asset/hotel_icon_poi_traffic.png";
                break;
            case 20:
                url = "file:///android_asset/hotel_icon_poi_food.png";
                break;
            case 21:
                url = "file:///android_asset/hotel_icon_poi_entertainment.png";
                break;
            case 22:
                url = "file:///android_asset/common_icon_poi_tourist.png";
                break;
            case 23:
                url = "file:///android_asset/hotel_icon_poi_shop.png";
                break;
            case 24:
                url = "file:///android_asset/hotel_s_map_normal.png";
                break;
        }
        return url;
    }

    /**
     * Returns the first model whose name equals the given name exactly. When none matches, it
     * returns a newly built empty model rather than null.
     */
    private HotelNearbyFacilityInformationViewModel findModelByName(ArrayList<HotelNearbyFacilityInformationViewModel> list, String name) {
        HotelNearbyFacilityInformationViewModel model = new HotelNearbyFacilityInformationViewModel();
        for (HotelNearbyFacilityInformationViewModel mod : list) {
            if (mod.name.equals(name)) {
                return mod;
            }
        }
        return model;
    }

    private void selectNearbyItem(int position) {
        // Negative positions are ignored. For example, the hotel marker at index 0 maps to -1, so
        // nothing is selected.
        if (position >= 0) {
            ArrayList<HotelNearbyFacilityInformationViewModel> list =
                    HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
            if (list == null || list.isEmpty() || position < 0 || position >= list.size()) {
                return;
            }
            // Refills the adapter with the selection marked and scrolls that row into view.
            nearbyAdapter.setModelsWithSelection(list, position);
            nearbyListView.setSelection(position);
        }
    }

    /**
     * State 11 hides the toggle, disables sliding and sets a 47dp strip. State 12 shows the
     * toggle, sets 246dp and collapses an expanded panel. State 13 keeps the current height and
     * expands the panel with 0.8 as the argument. Any other value is stored but changes nothing.
     */
    private void setPanelState(int targetState) {
        panelState = targetState;
        if (panelState == 11) {
            slideToggleView.setVisibility(View.GONE);
            slidingPanel.setSlidingEnabled(false);
            slidingPanel.setPanelHeight(DeviceInfoUtil.getPixelFromDip(47.f));
        } else if (panelState == 12) {
            slideToggleView.setVisibility(View.VISIBLE);
            slidingPanel.setSlidingEnabled(true);
            slidingPanel.setPanelHeight(DeviceInfoUtil.getPixelFromDip(246.f));
            if (slidingPanel.isPanelExpanded()) {
                slidingPanel.collapsePanel();
            }
        } else if (panelState == 13) {
            slideToggleView.setVisibility(View.VISIBLE);
            slidingPanel.setSlidingEnabled(true);
            if (!slidingPanel.isPanelExpanded()) {
                slidingPanel.expandPanel(0.8f);
            }
        }
    }

    /**
     * The parameter shadows the poiType field. Showing the list refills the adapter from the cache
     * and keeps the current open state, opening a closed strip (11) as collapsed (12). Hiding it
     * returns the panel to 11.
     */
    private void showNearbyList(int poiType, boolean visibility) {
        if (visibility) {
            ArrayList<HotelNearbyFacilityInformationViewModel> list =
                    HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);

            nearbyAdapter.setModels(list);
            if (panelState != 11) {
                setPanelState(panelState);
            } else {
                setPanelState(12);
            }
        } else  {
            setPanelState(11);
        }
    }

    /**
     * leftText becomes the text of the single button. The activity receives the click through
     * onSingleBtnClick, keyed by diaogTag.
     */
    protected void showSingleDialog(String diaogTag, String title, String context, String leftText, boolean isSpaceable, boolean isBackable) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder =
                new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, diaogTag);
        builder.setDialogContext(context);
        builder.setTag(diaogTag);
        builder.setDialogTitle(title);
        builder.setBackable(isBackable);
        builder.setSpaceable(isSpaceable);
        builder.setSingleText(leftText);
        CtripDialogExchangeModel model = builder.creat();
        CtripDialogManager.showDialogFragment(getSupportFragmentManager(), model, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set after super.onDestroy, and HotelUiHandler checks it to drop messages
        // that are still queued.
        isDestroyed = true;
    }

    /**
     * Opens navigation from the hotel, using poiCacheBean's coordinate strings and address, to the
     * given facility, whose coordinates go under both plain and _google keys.
     */
    public void navigateToFacility(HotelNearbyFacilityInformationViewModel model) {
        Bundle bundle = new Bundle();
        bundle.putString("mGeoLatStr", model.latitude);
        bundle.putString("mGeoLongStr", model.longitude);
        bundle.putString("mGeoLatStr_google", model.latitude);
        bundle.putString("mGeoLongStr_google", model.longitude);
        LogUtil.d("tag","destinationCoordinateBundlelatitude" + model.latitude + "longitude" + model.longitude + "name:" + model.address);
        MapNavigationUtil.getInstance(this).popMapNavigationDialog(
                poiCacheBean.longitude, poiCacheBean.latitude, poiCacheBean.hotelAddress, bundle,
                model.name, MapNavigationUtil.OverseaNav);
    }

    /**
     * Runs once the page has loaded. It draws the hotel alone at zoom 13 with its info window,
     * then clicks the tab for the current poiType to load that category. For example, an anchor of
     * 24 clicks hotelTab, and hasPoiAnchor makes that click select the tab even though poiType is
     * already 24.
     */
    private void refreshCurrentCategory() {
        mapItems.clear();
        addCurrentLocationItem();
        addMarkerWithHighlight(-1);
        if (mapItems != null && !mapItems.isEmpty()) {
            setMapCenterAndZoom(mapItems.get(0).getLatLng(), 13);
            showFirstInfoWindow();
        }
        if (poiType != -1) {
            switch (poiType) {
                case 19:
                    trafficTab.performClick();
                    break;
                case 20:
                    mealTab.performClick();
                    break;
                case 21:
                    entertainmentTab.performClick();
                    break;
                case 22:
                    scenicTab.performClick();
                    break;
                case 23:
                    shoppingTab.performClick();
                    break;
                case 24:
                    hotelTab.performClick();
                    break;
                default:
                    break;
            }
        }
    }

    private void updateEmptyPoiState(boolean hasNearby) {
        // true shows the result layout, used while data is pending. false shows the no-info view,
        // shows the empty-POI toast for the current category and sets a fixed Chinese message.
        // Visibility is changed only when it differs.
        if (hasNearby) {
            if (emptyStateContainerResult.getVisibility() != View.VISIBLE) {
                emptyStateContainerResult.setVisibility(View.VISIBLE);
            }
            if (noNearbyInfoView.getVisibility() != View.GONE) {
                noNearbyInfoView.setVisibility(View.GONE);
            }
        } else {
            if (noNearbyInfoView.getVisibility() != View.VISIBLE) {
                noNearbyInfoView.setVisibility(View.VISIBLE);
            }
            if (emptyStateContainerResult.getVisibility() != View.GONE) {
                emptyStateContainerResult.setVisibility(View.GONE);
            }
            HotelUtils.showEmptyPoiToastInfo(this,poiType);
            TextView noHotelPoiInfo= ((TextView) noNearbyInfoView.findViewById(R.id.map_dialog_no_trip_poi_error_msg));
            if (noHotelPoiInfo != null) {
                noHotelPoiInfo.setText("暂无周边信息");
            }
        }
    }

    /**
     * Fits the map to the items, or centers it on the first item if there is only one.
     */
    private void fitMapToItems(ArrayList<HotelItemModel> itemList) {
        double minLng = 1024;
        double maxLng = -1024;
        if (itemList != null && itemList.size() > 1) {
            double maxLat = -1024;
            double minLat = 1024;

            for (int i = 0; i < itemList.size(); i++) {
                LatLng coordinate = itemList.get(i).getLatLng();
                double lat = coordinate.latitude;
                double lng = coordinate.longitude;

                if (lat > maxLat) {
                    maxLat = lat;
                }

                if (lat < minLat){
                    minLat = lat;
                }

                if (lng > maxLng) {
                    maxLng = lng;
                }

                if (lng < minLng) {
                    minLng = lng;
                }
            }

            zoomToSpan(minLat, minLng, maxLat, maxLng);
        } else if (itemList != null && itemList.size() == 1) {
            setMapCenterAndZoom(mapItems.get(0).getLatLng(), 13);
        }
    }

    private void fitMapToItemsAndPoint(ArrayList<HotelItemModel> itemList, LatLng centerPoint) {
        // Returns when the list is null or empty, or when it has one item and no centre point.
        // Otherwise the bounding box also includes the centre point. For example, item (10,20)
        // with centre (11,19) gives zoomToSpan(10,19,11,20).
        if (itemList == null || (itemList.size() <= 1 && (itemList.size() != 1 || centerPoint == null))) {
            return;
        }

        double maxLat = -1024;
        double minLat = 1024;
        double maxLng = -1024;
        double minLng = 1024;

        for (int i = 0; i < itemList.size(); i++) {
            LatLng coordinate = itemList.get(i).getLatLng();
            double lat = coordinate.latitude;
            double lng = coordinate.longitude;

            if (lat > maxLat) {
                maxLat = lat;
            }

            if (lat < minLat){
                minLat = lat;
            }

            if (lng > maxLng) {
                maxLng = lng;
            }

            if (lng < minLng) {
                minLng = lng;
            }
        }

        if (centerPoint != null) {
            if (centerPoint.latitude > maxLat) {
                maxLat = centerPoint.latitude;
            }

            if (centerPoint.latitude < minLat){
                minLat = centerPoint.latitude;
            }

            if (centerPoint.longitude > maxLng) {
                maxLng = centerPoint.longitude;
            }

            if (centerPoint.longitude < minLng) {
                minLng = centerPoint.longitude;
            }
        }

        //设置视野
        zoomToSpan(minLat, minLng, maxLat, maxLng);
    }

    /**
     * Rebuilds mapItems for a category: the hotel first with Normal state if it is valid, then
     * each facility whose coordinate strings pass isValidLocation. It then draws with no
     * highlight, opens the first info window and fits the view. Facilities with invalid locations
     * are skipped, which moves later markers away from their list rows.
     */
    private void loadNearbyMarkers(int nearbyType) {
        mapItems.clear();
        clearMapMarkers();
        ArrayList<HotelNearbyFacilityInformationViewModel> poiList = HotelMapPoiHelper.getPoiListByType(poiCacheBean, nearbyType);
        if (CTLocationUtil.isValidLocation(latitude, longitude)) {
            LatLng coordinate = new LatLng(latitude, longitude);
            HotelItemModel model = new HotelItemModel(coordinate, hotelName, "", HotelItemModel.HotelState.Normal);
            mapItems.add(model);
        }
        for (HotelNearbyFacilityInformationViewModel facility : poiList) {
            if (CTLocationUtil.isValidLocation(facility.latitude, facility.longitude)) {
                LatLng coordinate = new LatLng(Double.parseDouble(facility.latitude), Double.parseDouble(facility.longitude));
                HotelItemModel nearbyItem = new HotelItemModel(coordinate, facility.name, facility.distanceDisplayText);
                // Discount is checked before CashReturn, so a facility with both flags gets the
                // Discount state.
                HotelItemModel remarkItem = nearbyItem;
                if (facility.hasDiscount) {
                    remarkItem = new HotelItemModel(coordinate, facility.name, facility.distanceDisplayText, HotelItemModel.HotelState.Discount);
                } else if (facility.hasCashReturn) {
                    remarkItem = new HotelItemModel(coordinate, facility.name, facility.distanceDisplayText, HotelItemModel.HotelState.CashReturn);
                }
                mapItems.add(remarkItem);
            }
        }
        addMarkerWithHighlight(-1);
        showFirstInfoWindow();
        fitMapToItems(mapItems);
    }

    /**
     * Java prints doubles in forms such as 1.0E-4, which are still valid JavaScript number
     * literals.
     */
    private void zoomToSpan(double minLat, double minLng, double maxLat, double maxLng) {
        if (mapWebView != null) {
            mapWebView.loadUrl("javascript:zoomToSpan(" + minLat + "," + minLng + "," + maxLat + "," + maxLng + ")");
        }
    }

    /**
     * Each of these page helpers does nothing while mapWebView is null.
     */
    private void showFirstInfoWindow() {
        if (mapWebView != null) {
            mapWebView.loadUrl("javascript:firstShowInfoWindow()");
            LogUtil.d("tag", "popHotelName:");
        }
    }

    private void showHotelPoiInfoWindow(int position) {
        if (mapWebView != null) {
            mapWebView.loadUrl("javascript:showHotelPoiInfoWindow(" + position + ")");
        }
    }

    private void clearMapMarkers() {
        if (mapWebView != null) {
            mapWebView.loadUrl("javascript:clearMarker()");
        }
    }

    /**
     * Callers pass -1 when they rebuild the markers with no selection, and a marker index
     * otherwise.
     */
    private void addMarkerWithHighlight(int selectedIndex) {
        if (mapWebView != null) {
            mapWebView.loadUrl("javascript:addMarkerWithHightLight(" + selectedIndex + ")");
        }
    }

    /**
     * Callers pass zoom level 13 for a single-point view.
     */
    private void setMapCenterAndZoom(LatLng coordinate, int zoom) {
        if (mapWebView != null) {
            mapWebView.loadUrl("javascript:setMapCenterAndZoom(" + coordinate.latitude + "," + coordinate.longitude + "," + zoom + ")");
        }
    }

    private void setMapCenter(LatLng coordinate) {
        if (mapWebView != null) {
            mapWebView.loadUrl("javascript:setMapCenter(" + coordinate.latitude + "," + coordinate.longitude + ")");
        }
    }

    /**
     * Unlike setMapCenterAndZoom, this passes no zoom level and leaves the level to the page
     * function.
     */
    private void setMapCenterZoom(LatLng coordinate) {
        if (mapWebView != null) {
            mapWebView.loadUrl("javascript:setMapCenterZoom(" + coordinate.latitude + "," + coordinate.longitude + ")");
        }
    }

}
