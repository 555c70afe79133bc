/*
 * Shows one hotel's position on a Baidu map, with nearby facility POIs by category, a route entry
 * and an optional street-view link. initPoiData fills the shared poiCacheBean from a URI, else
 * from mViewData, else from intent extras. Each onResume derives the display coordinates from that
 * bean and closes the page if they are invalid. Once the map loads, handler message 1 draws the
 * hotel marker and selects the anchored tab; later messages switch or zoom POI categories. Routing
 * uses a cached device position, or asks for location permission, starts locating and opens the
 * navigation dialog from the listener.
 */
package ctrip.android.hotel.map.view.baidumap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripExcuteDialogFragmentCallBack;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.hotel.bus.HotelUrlHandler;
import ctrip.android.hotel.map.R;
import ctrip.android.hotel.map.sender.HotelMapSender;
import ctrip.android.hotel.map.bean.marker.MapMarkerManager;
import ctrip.android.hotel.map.bean.marker.NearbyFacilityAdapter;
import ctrip.android.hotel.map.bean.marker.NearbyPoiPanel;
import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.map.nav.HotelMapPoiHelper;
import ctrip.android.hotel.view.common.tools.CommonUtils;
import ctrip.android.hotel.view.common.tools.HotelUtils;
import ctrip.android.hotel.view.common.tools.WeakReferenceHandler;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.android.hotel.viewmodel.utils.HotelUtil;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.MapNavigationUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.map.CtripBaiduMapBaseActivity;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.base.logical.util.map.CtripMarker;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Also receives dialog button callbacks by tag; the tags it reacts to are "location_info_dialog",
 * "invalid_coordinate_dialog" and "no_wifi_dialog".
 */
public class HotelDetailBaiduMapActivityV2 extends CtripBaiduMapBaseActivity implements CtripExcuteDialogFragmentCallBack{

    private TextView streetViewButton, routeButton;

    private View bottomBar;
    /**
     * Selected POI category code; -1 means no anchored category, and a passed 0 is replaced by 24
     * in initCoordinates.
     */
    private int poiType;

    /**
     * Recreated by initOverlay, both from initMap and again from onMapLoaded, so the later
     * instance is the one the handler messages act on.
     */
    private NearbyPoiPanel overlayController;
    private NearbyFacilityAdapter poiListController;

    /**
     * Shared data for the page, read by nearly every method; initPoiData guarantees it is non-null
     * afterwards, even when no source supplied data.
     */
    private HotelMapPoiCacheBean poiCacheBean;
    private CtripMarker centerMarker;

    /**
     * Display coordinates, recomputed from the bean on every onResume and possibly converted, so
     * they can differ from poiCacheBean.latitude/longitude used by openNavigation.
     */
    private String latitude, longitude;
    private boolean  showPoiSearch;
    /**
     * Only filled on the intent path; the street-view button reads poiCacheBean.sosoUrl instead,
     * so URI and view-data beans work too.
     */
    private String sosoUrl = "";
    private View rootView,markerView;
    private int refreshFlag = 0;
    /**
     * Handle returned by startLocating and passed to cancelLocating; stays null when locating
     * never started.
     */
    private Object locatingSession;


    /**
     * initOverlay hands poiCacheBean and poiType to the panel, so this data must be loaded before
     * the views are built.
     */
    @Override
    public void initObjects() {
        PageCode = "hotel_inland_detailmap";
        initPoiData();
    }

    /**
     * Sources are tried in order URI, then mViewData, then intent extras; the extras path only
     * runs when neither earlier source produced a bean.
     */
    private void initPoiData() {
        Uri inputData = HotelUrlHandler.getUriFormActivity(this);
        if (inputData != null) {
            poiCacheBean = new HotelMapPoiCacheBean();
            //从url中获取参数（获取数据）
            HotelMapSender.getInstance().loadHotelDetailMapFromUrl(poiCacheBean,inputData);
            poiType = poiCacheBean.poiType;
        } else {
            // The instanceof test turns both a null and a differently typed mViewData into null,
            // so the intent fallback below takes over.
            HotelMapPoiCacheBean model = mViewData instanceof HotelMapPoiCacheBean ? (HotelMapPoiCacheBean) mViewData : null;
            if (model != null) {
                poiCacheBean = model;
                // the bean's anchored category, as on the URI path
                poiType = poiCacheBean.poiType;
            }
        }
        if (poiCacheBean == null) {
            poiCacheBean = new HotelMapPoiCacheBean();
            Intent intent = getIntent();
            // Missing extras fall back to defaults: POI search shown, ids 0, data type 1, which
            // keeps the coordinate conversion in initCoordinates active.
            poiCacheBean.isShowPoiSearch = intent.getBooleanExtra("showPoiSearch", true);
            poiCacheBean.latitude = intent.getStringExtra("mGeoLatStr");
            poiCacheBean.longitude = intent.getStringExtra("mGeoLongStr");
            poiCacheBean.latitudeGoogle = intent.getStringExtra("mGeoLatStr_google");
            poiCacheBean.longitudeGoogle = intent.getStringExtra("mGeoLongStr_google");
            poiCacheBean.latitudeBaidu = intent.getStringExtra("mGeoLatStr_baidu");
            poiCacheBean.longtitudeBaidu = intent.getStringExtra("mGeoLongStr_baidu");
            poiCacheBean.hotelName = intent.getStringExtra("hotelName");
            poiCacheBean.hotelAddress = intent.getStringExtra("hotelAddress");
            poiCacheBean.hotelAdditionalInfo = intent.getStringExtra("hotelAdditionalInfo");
            poiCacheBean.cityId = intent.getIntExtra("hotel_city_id", 0);
            poiCacheBean.hotelId = intent.getIntExtra("hotel_id", 0);
            poiCacheBean.hotelDataType = intent.getIntExtra("hotel_business_type", 1);
            // getSerializableExtra returns null when the extra is absent, so hotelPageType may be
            // null here.
            poiCacheBean.hotelPageType = (HotelMapPoiCacheBean.HotelPageType) intent.getSerializableExtra("pageName");
            poiType = intent.getIntExtra("PARAM_POI_LOCATION_ANCHOR", -1);
            sosoUrl = intent.getStringExtra("soso_street_url");
            poiCacheBean.sosoUrl = sosoUrl;
        }
    }

    /**
     * Always starts from the bean's own latitude/longitude rather than the converted fields, so
     * repeating it on each resume never converts twice.
     */
    private void initCoordinates() {
        if (poiCacheBean.hotelPageType==HotelMapPoiCacheBean.HotelPageType.OrderDetailMap){
            PageCode="hotel_inland_orderdetail_map";
        }
        latitude = poiCacheBean.latitude;
        longitude = poiCacheBean.longitude;
        // Example: an empty bean latitude with latitudeGoogle "31.2" makes the Google pair the
        // display pair.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            latitude = poiCacheBean.latitudeGoogle;
            longitude = poiCacheBean.longitudeGoogle;
        }
        if (HotelMapController.isSpecialOfferEnabled() && poiCacheBean.hotelDataType == 1) {
            //酒店都是高德坐标，需要转成百度坐标
            String[] baiduLatLng = CtripBaiduMapUtil.convertAmapStrLatLngToBaiduArray(latitude,longitude);
            // When conversion returns null or not exactly two values, the unconverted pair stays
            // in use.
            if (baiduLatLng != null && baiduLatLng.length == 2){
                latitude = baiduLatLng[0];
                longitude = baiduLatLng[1];
                // the nearby requests are sent in Baidu coordinates (map type 4) and search
                // around this pair
                if (TextUtils.isEmpty(poiCacheBean.latitudeBaidu)) {
                    poiCacheBean.latitudeBaidu = latitude;
                    poiCacheBean.longtitudeBaidu = longitude;
                }
            }
        }
        showPoiSearch = poiCacheBean.isShowPoiSearch;
        // After the first resume poiType is already 24, so later resumes leave it unchanged; -1
        // and other codes pass through.
        if (poiType != -1) {
            if (poiType == 0) {
                //传0表示预订周边
                poiType = 24;
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so its only button, handled in
     * onSingleBtnClick, closes the page.
     */
    private void checkLocationValid(){
        if (!CTLocationUtil.isValidLocation(latitude, longitude)) {
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, "invalid_coordinate_dialog");
            builder.setDialogContext(getString(906559763));
            builder.setBackable(false);
            builder.setSpaceable(false);
            builder.setSingleText(getString(R.string.confirm));
            CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, this);
        }
    }

    @Override
    public void initView() {
        rootView = LayoutInflater.from(this).inflate(906166318,null);
        setContentView(rootView);
        initMap();
    }

    /**
     * If getMap returns null, the view binding and the panel are skipped entirely.
     */
    private void initMap() {
        mMapView = (MapView) findViewById(906690680);
        mBaiduMap = mMapView.getMap();
        if (mBaiduMap != null) {
            showZoomControls(false);
            bindViews();
            initOverlay();
        }
    }

    /**
     * The panel gets the root view, the map, the handler and the bean, so it works on the same
     * shared data as this activity.
     */
    private void initOverlay() {
        overlayController = new NearbyPoiPanel(rootView,this,mBaiduMap,handler,poiCacheBean,poiType);
        overlayController.bindViews(rootView);
    }

    /**
     * One listener handles back, navigate and street view by view id; the zoom buttons use the
     * base class listener.
     */
    private void bindViews() {

        findViewById(R.id.hotel_map_category_back).setOnClickListener(clickListener);
        routeButton = (TextView) findViewById(R.id.hotel_map_btn_navigate);
        routeButton.setOnClickListener(clickListener);
        streetViewButton = (TextView) findViewById(906690681);
        streetViewButton.setOnClickListener(clickListener);
        mZoomInBtn = findViewById(906690682);
        mZoomOutBtn = findViewById(906690683);
        mZoomInBtn.setOnClickListener(mZoomChangeListener);
        mZoomOutBtn.setOnClickListener(mZoomChangeListener);
        bottomBar = findViewById(906690678);
    }

    /**
     * Order matters: checkLocationValid tests the latitude and longitude that initCoordinates has
     * just set.
     */
    @Override
    public void onResume() {
        super.onResume();        
        if (this.refreshFlag != 0) {
            CtripBaiduMapUtil.refreshMap(mBaiduMap);
        }        
        updateStreetViewButton();
        initCoordinates();
        checkLocationValid();
    }

    /**
     * The view is looked up again here because bindViews is skipped when the map is missing.
     */
    private void updateStreetViewButton() {
        if (streetViewButton == null) {
            streetViewButton = (TextView) findViewById(906690681);
        }
        if (!TextUtils.isEmpty(poiCacheBean.sosoUrl)) {
            streetViewButton.setVisibility(View.VISIBLE);
        } else {
            streetViewButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapStatusChangeFinish() {
        super.onMapStatusChangeFinish();
        refreshZoomBtn();
    }

    /**
     * Message 1 is queued, not handled inline, so when this callback runs on the main thread,
     * initOverlay below has already replaced the panel before refreshViews uses it.
     */
    @Override
    public void onMapLoaded() {
        handler.sendEmptyMessageDelayed(1, 0L);
        initOverlay();
    }

    @Override
    public void onDestroy() {
        // Outstanding POI searches, a running location request and queued handler messages are
        // dropped before teardown so no callback touches views or the map after destruction.
        cancelOtherSession("HotelPoiSearch",null);
        CTLocationManager.getInstance(getApplication()).cancelLocating(locatingSession);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

 
     @Override
    public void onMarkerClick(CtripMarker ctripMarker) {
        super.onMarkerClick(ctripMarker);
        showMarkerInfo(ctripMarker);
    }
     
    /**
     * Work is posted to the UI thread because it inflates views and changes the panel. Markers
     * without extras or without "markType" are ignored.
     */
    private void showMarkerInfo(final CtripMarker marker) {
        if (marker == null){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view=null;
                Bundle bundle  = marker.getExtraInfo();
                if (bundle != null) {
                    Object model = bundle.getSerializable("markObject");
                    String markType = bundle.getString("markType");
                    if (null != markType){
                        if(model instanceof HotelNearbyFacilityInformationViewModel){
                            // Facility markers of type "poi_hotel_type" get an info window; all
                            // other facility types only highlight and scroll, leaving view null.
                            if(markType.equals("poi_hotel_type")){
                                view = overlayController.createInfoWindowView(marker,false,null);
                            }else{
                                handleFacilityMarkerClick(marker);
                            }
                        }else if(model instanceof HotelMapPoiCacheBean){                                
                            view = createMarkerView(marker);
                        }
                        // Only hotel-type POIs and the center marker reach the panel's marker
                        // click; other facility markers were handled above.
                        if(markType.equals("poi_hotel_type") || markType.equals("hotel_center_marker_type")){
                            overlayController.onMarkerClick(view ,marker);
                        }                        
                    }
                }
            }
        });
    }
    
    /**
     * The caller has already checked that the extras exist and hold a facility model.
     */
    private void handleFacilityMarkerClick(CtripMarker marker){        
        Bundle bundle = marker.getExtraInfo();
        HotelNearbyFacilityInformationViewModel model=null;
        if (bundle.getSerializable("markObject") != null){
            model = (HotelNearbyFacilityInformationViewModel)bundle.getSerializable("markObject");
        }
        overlayController.highlightMarker(marker, model);
        int markerType = HotelMapPoiHelper.getPoiTypeCode(model);
        ArrayList<HotelNearbyFacilityInformationViewModel> typeList = HotelMapPoiHelper.getPoiListByType(poiCacheBean, markerType);
        // lastIndexOf relies on the model's equals; a model missing from its category list gives
        // -1, which is passed to scrollListTo unchanged.
        int index = typeList.lastIndexOf(model);
        overlayController.scrollListTo(index);
    }
    
    
    /**
     * The same destination pair fills both the plain and the Google keys. The hotel's stored
     * coordinates are passed as the other end, longitude first, in the same order openNavigation
     * uses.
     */
    public void navigateToFacility(HotelNearbyFacilityInformationViewModel model) {        
        String latitude = model.latitude, longitude = model.longitude;
        if (HotelMapController.isSpecialOfferEnabled()) {
            // POIs of this map come in Baidu coordinates; navigation takes AMap ones, as for the hotel
            CtripLatLng amap = CtripBaiduMapUtil.convertBaiduToAmap(
                    new com.baidu.mapapi.model.LatLng(StringUtil.toDouble(latitude), StringUtil.toDouble(longitude)));
            latitude = String.valueOf(amap.latitude);
            longitude = String.valueOf(amap.longitude);
        }
        final Bundle coordinateBundle = new Bundle();
        coordinateBundle.putString("mGeoLatStr", latitude);
        coordinateBundle.putString("mGeoLongStr", longitude);
        coordinateBundle.putString("mGeoLatStr_google", latitude);
        coordinateBundle.putString("mGeoLongStr_google", longitude);
        // Logs the facility's original coordinates, before any conversion above.
        LogUtil.d("tag", "destinationCoordinateBundle"
                + "latitude" + model.latitude
                + "longitude" + model.longitude
                +"name:"+model.address);
        MapNavigationUtil.getInstance(this).popMapNavigationDialog(poiCacheBean.longitude, poiCacheBean.latitude, poiCacheBean.hotelAddress, coordinateBundle, model.name);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The progress dialog's button cancels the pending location request, and the
     * invalid-coordinate dialog's button closes the page.
     */
    @Override
    public void onSingleBtnClick(String tag) {
        if("location_info_dialog".equals(tag)){
            CTLocationManager.getInstance(getApplication()).cancelLocating(locatingSession);
        }else if("invalid_coordinate_dialog".equals(tag)){
            finish();
        }        
        super.onSingleBtnClick(tag);
    }

    @Override
    public void onPositiveBtnClick(String tag) {
        super.onPositiveBtnClick(tag);
        if (tag.equalsIgnoreCase("no_wifi_dialog")) {
            openStreetView();
        }        
    }

    @Override
    public void onNegtiveBtnClick(String tag){
        super.onNegtiveBtnClick(tag);
    }

    /**
     * Both outcomes remove the "location_info_dialog" progress dialog; only success opens
     * navigation, and only while the activity is not finishing.
     */
    private CTLocationListener locationListener = new CTLocationListener() {

        @Override
        public void onCoordinateSuccess(CTCoordinate2D coordinate) {
            super.onCoordinateSuccess(coordinate);
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(),"location_info_dialog");
            if (!isFinishing()){
                openNavigation(coordinate);
            }
        }

        @Override
        public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
            super.onGeoAddressSuccess(geoAddress);
        }

        @Override
        public void onLocationCtripCity(CTCtripCity ctripCity) {
            super.onLocationCtripCity(ctripCity);
        }

        @Override
        public void onLocationFail(CTLocation.CTLocationFailType failType) {
            super.onLocationFail(failType);
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(),"location_info_dialog");
            CommonUtil.showToast(getString(R.string.location_info));
        }
    };

    /**
     * The destination is the hotel's stored pair. Both Google keys fall back to the main pair when
     * latitudeGoogle is empty; longitudeGoogle is never checked on its own. The device coordinate
     * is passed longitude first.
     */
    private void openNavigation(CTCoordinate2D coordinate) {
        Bundle coordinateBundle = new Bundle();
        coordinateBundle.putString("mGeoLatStr", poiCacheBean.latitude);
        coordinateBundle.putString("mGeoLongStr", poiCacheBean.longitude);
        coordinateBundle.putString("mGeoLatStr_google", TextUtils.isEmpty(poiCacheBean.latitudeGoogle) ? poiCacheBean.latitude : poiCacheBean.latitudeGoogle);
        coordinateBundle.putString("mGeoLongStr_google", TextUtils.isEmpty(poiCacheBean.latitudeGoogle) ? poiCacheBean.longitude : poiCacheBean.longitudeGoogle);
        //弹出导航对话框
        MapNavigationUtil.getInstance(this).popMapNavigationDialog(String.valueOf(coordinate.longitude), String.valueOf(coordinate.latitude),
                HotelUtils.getStringFromId(906560026), coordinateBundle, poiCacheBean.hotelAddress);
    }

    /**
     * When the device's location feature is off, a toast replaces the permission request.
     */
    private void startLocating(){
        if (CTLocationUtil.isLocationFeatureEnabled(getApplicationContext())) {
            //开始定位
            requestLocationPermission();
        } else {
            CommonUtil.showToast(getString(R.string.location_info));
        }
    }

    /**
     * Action 2 keeps the current center and zoom, so the span chosen in loadPoiMarkers is not
     * undone; any other value, such as the 1 from refreshViews, recenters at zoom 15.
     */
    public void showCenterMarker(int action) {
        // 显示中心点
        CtripLatLng latLng = null;
        try {
            if (HotelMapController.isSpecialOfferEnabled()) {
                latLng = new CtripLatLng(StringUtil.toDouble(latitude),
                        StringUtil.toDouble(longitude), true);
            } else{
                latLng = new CtripLatLng(StringUtil.toDouble(latitude),
                        StringUtil.toDouble(longitude));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Without a map or a parsed position, no marker is added and centerMarker keeps its old
        // value.
        if (null == mBaiduMap || null == latLng){ return; }
        if (action != 2){
            this.setMapCenter(latLng, 15.0F);
        }        
        String name = "";
        String address = "";

        if (!StringUtil.emptyOrNull(poiCacheBean.hotelName)) {
            name = poiCacheBean.hotelName;
        }
        if (!StringUtil.emptyOrNull(poiCacheBean.hotelAddress)) {
            address = poiCacheBean.hotelAddress;
        }
        // The distance uses the display coordinates, which may have been converted, against the
        // cached device coordinate.
        if (HotelUtil.getCacheCoordidate() != null){
            double curLat = HotelUtil.getCacheCoordidate().latitude;
            double curLong = HotelUtil.getCacheCoordidate().longitude;

            String distance = "";
            // Distance is formatted to one decimal, for example 3.456 becomes "3.5", and appended
            // to the subtitle only when the cached position and the hotel's are valid.
            if (CTLocationUtil.isValidLocation(curLat, curLong) && CTLocationUtil.isValidLocation(latitude, longitude)) {
                double distanceDouble = StringUtil.getDistance(curLat, curLong,
                        Double.parseDouble(latitude),
                        Double.parseDouble(longitude));
                DecimalFormat df = new DecimalFormat("0.0");
                distance = df.format(distanceDouble);
            }
            if (!StringUtil.emptyOrNull(distance)) {
                // The subtitle gets a suffix stating the distance from the user in kilometres.
                address += "(距离您" + distance + "公里)";
            }    
        }        
        // showMarkerInfo and createMarkerView read these keys back; "hotel_center_marker_type"
        // routes clicks on this marker to the panel.
        Bundle bundle = new Bundle();
        bundle.putString("markerTitle", name);
        bundle.putString("markSubTitle", address);
        bundle.putSerializable("markObject", poiCacheBean);
        bundle.putString("markType", "hotel_center_marker_type");
        centerMarker = this.addNormalMarker(latLng, 906100928, bundle);
    }

    /**
     * Messages: 1 does the initial refresh, 2 refreshes the street button and loads the category
     * in arg2, 3 loads the category in arg2, 4 only zooms to the category in arg1, and 6 reopens
     * the center marker's info.
     */
    WeakReferenceHandler handler = new WeakReferenceHandler(this,
            new WeakReferenceHandler.CallBack() {
                public void handleMessage(Message msg, Context context) {
                    HotelDetailBaiduMapActivityV2 activity = (HotelDetailBaiduMapActivityV2) context;
                    switch (msg.what) {
                        case 1:
                            activity.refreshViews();
                            break;
                        case 2:
                            updateStreetViewButton();
                            activity.loadPoiMarkers(msg.arg2);
                            break;
                        case 3:
                            activity.loadPoiMarkers(msg.arg2);
                            break;
                        case 4:
                            showPoiMarkers(msg.arg1);
                            break;
                        case 6:
                            activity.refreshCenterMarkerInfo();
                            break;
                        default:
                            break;
                    }

                };
            });

    /**
     * Draws the hotel marker and recenters on it, opens its info, shows the bottom bar only when
     * POI search is enabled, and selects the anchored tab when one exists.
     */
    private void refreshViews() {
        showCenterMarker(1);
        refreshCenterMarkerInfo();
        bottomBar.setVisibility(showPoiSearch ? View.VISIBLE : View.GONE);
        if (poiType != -1) {
            overlayController.clickSelectedTab();
        }
    }

    /**
     * Stores the new category, then zooms to its POIs before drawing markers. With no POIs, the
     * panel shows a hint for that category instead.
     */
    private void loadPoiMarkers(int type) {
        poiType = type;

        ArrayList<HotelNearbyFacilityInformationViewModel> typeList = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);

        zoomToPoiSpan(typeList);

        if (typeList == null || typeList.isEmpty()) {
            overlayController.showNoDataHint(false);
            overlayController.setCategory(poiType);
        } else {
            MapMarkerManager markerManager = overlayController.getMarkerManager();
            if (markerManager != null) {
                markerManager.showMarkers(poiType);
                // Re-adds the hotel marker without recentering, after the category markers are
                // shown.
                showCenterMarker(2);
            }
            if (overlayController.getListAdapter() != null) {
                poiListController = overlayController.getListAdapter();
                poiListController.setModels(typeList);
            }
            // Queued rather than called directly, so the center info reopens after this method has
            // finished updating the markers and list.
            handler.sendEmptyMessageDelayed(6, 0L);
        }
    }

    /**
     * Only adjusts the zoom; the markers and list are left as they are.
     */
    private void showPoiMarkers(int type) {
        ArrayList<HotelNearbyFacilityInformationViewModel> typeList = HotelMapPoiHelper.getPoiListByType(poiCacheBean, type);
        zoomToPoiSpan(typeList);
    }

    private void refreshCenterMarkerInfo() {
        if (centerMarker != null && centerMarker.getExtraInfo() != null){
            overlayController.onMarkerClick(createMarkerView(centerMarker),centerMarker);
        }            
    }

    /**
     * A null list does nothing, and a single POI leaves the zoom alone. Example: three POIs give a
     * three-element array passed to autoZoomToSpan. Each coordinate goes through
     * Double.parseDouble, so a malformed value throws out of this method.
     */
    private void zoomToPoiSpan(ArrayList<HotelNearbyFacilityInformationViewModel> typeList) {
        // 地图缩放比例
        if (typeList != null) {
            List<CtripLatLng> latLngList = new ArrayList<CtripLatLng>();

            for (HotelNearbyFacilityInformationViewModel model : typeList) {
                CtripLatLng latLng = new CtripLatLng(Double.parseDouble(model.latitude), Double.parseDouble(model.longitude));
                latLngList.add(latLng);
            }

            if (typeList.size() > 1) {
                CtripLatLng[] latLngs = new CtripLatLng[typeList.size()];
                latLngs = latLngList.toArray(latLngs);
                this.autoZoomToSpan(HotelMapController.isSpecialOfferEnabled(), latLngs);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty results are ignored. Request code 100 matches requestLocationPermission; on a
        // grant it calls that method again, which now finds the permission and starts locating. A
        // denial does nothing here.
        if (!CommonUtils.checkGrantResultsIsEmpty(grantResults)) {
            if (100 == requestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runtime permission only exists from Android 6.0 (API 23); older versions start locating at
     * once. Either way, the progress dialog tagged "location_info_dialog" is shown, which the
     * listener removes and whose button cancels the request.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            } else {
                locatingSession = CTLocationManager.getInstance(CtripBaseApplication.getInstance()).startLocating(locationListener);
                showProcessDialog("", getString(R.string.photo_positioning), "location_info_dialog", false, true, false);
            }
        } else {
            locatingSession = CTLocationManager.getInstance(CtripBaseApplication.getInstance()).startLocating(locationListener);
            showProcessDialog("", getString(R.string.photo_positioning), "location_info_dialog", false, true, false);
        }
    }

    /**
     * The intent is limited to this app's package and matched by its MIME type, and carries the
     * bean's street-view URL.
     */
    private void openStreetView() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("ctrip/soso_street_view");
        intent.setPackage(getPackageName());
        intent.putExtra("soso_street_url", poiCacheBean.sosoUrl);
        startActivity(intent);
    }

    /**
     * Inflates a new view on every call and overwrites markerView. Text width is capped at screen
     * width minus 100 px; for example, 1080 px gives 980 px. The marker must carry extra info,
     * which both callers check.
     */
    private View createMarkerView(CtripMarker marker) {        
        markerView = LayoutInflater.from(this)
                .inflate(906166335,null);
        TextView titleTextView = (TextView) markerView.findViewById(906690770);
        TextView subTitleTextView = (TextView) markerView.findViewById(906690771);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int deltaWidth = 100;
        int maxWidth = dm.widthPixels - deltaWidth;

        if (titleTextView != null) {
            titleTextView.setMaxWidth(maxWidth);
            titleTextView.setText(marker.getExtraInfo().getString("markerTitle"));
        }
        if (subTitleTextView != null) {
            subTitleTextView.setMaxWidth(maxWidth);
            subTitleTextView.setVisibility(View.VISIBLE);
            subTitleTextView.setText(marker.getExtraInfo().getString("markSubTitle"));
        }
        return markerView;
    }

    
    
    /**
     * Each branch logs an action code first. Routing uses the cached device coordinate unless it
     * is missing or its latitude is -180, which counts as unset and starts locating instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.hotel_map_category_back) {
                CtripActionLogUtil.logCode("c_back");
                finish();
            }
            else if (id == R.id.hotel_map_btn_navigate) {
                CtripActionLogUtil.logCode("c_route");
                if (CTLocationUtil.getCachedCoordinate() != null && CTLocationUtil.getCachedCoordinate().latitude != -180) {
                    openNavigation(CTLocationUtil.getCachedCoordinate());
                } else {
                    startLocating();
                }
            }
            else if (id == 906690681) {
                CtripActionLogUtil.logCode("c_street_space");
                openStreetView();
            }
        }
    };
}
