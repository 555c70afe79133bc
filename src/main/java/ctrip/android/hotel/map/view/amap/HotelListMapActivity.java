/*
 * Shows hotels from a list result, or from a nearby or same-brand list left in the session, as
 * markers on an AMap 2D map, and lets the user refilter, resort or search around the map center.
 * All state lives in a HotelListCacheBean. refreshHotelMarkers turns its hotels into MarkerItems
 * and caps them at 50. It hands them to HotelMarkerController when there are 20 or fewer, or to
 * HotelMarkerManager when there are more, and later zoom changes swap between the two. Queries go
 * through HotelListSender and write into the cache bean only on success; the filter tree is
 * restored on failure or cancel. Map-center searches reverse-geocode on a worker thread that races
 * a 30-second timer, and both paths meet on a main-looper Handler.
 */
package ctrip.android.hotel.map.view.amap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import ctrip.android.hotel.map.R;
import ctrip.android.activity.helper.ActivityInfoConfig;
import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.dialog.CtripExcuteDialogFragmentCallBack;
import ctrip.android.fragment.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.hotel.map.bean.model.HotelMarkerController;
import ctrip.android.hotel.map.bean.model.HotelMarkerManager;
import ctrip.android.hotel.map.bean.model.MarkerItem;
import ctrip.android.hotel.model.model.CurrentPosotionEntityModel;
import ctrip.android.hotel.sender.database.HotelDBUtils;
import ctrip.android.hotel.sender.hotel.HotelListMainSender;
import ctrip.android.hotel.sender.hotel.HotelListSender;
import ctrip.android.hotel.view.UI.base.HotelFragmentBackable;
import ctrip.android.hotel.view.UI.detail.HotelDetailActivity;
import ctrip.android.hotel.view.UI.filter.AdvancedFilterTargetFragmentCallback;
import ctrip.android.hotel.view.UI.filter.HotelFilterBarHolder;
import ctrip.android.hotel.view.UI.filter.HotelListFilterFragment;
import ctrip.android.hotel.view.UI.filter.HotelLocationFilterFragment;
import ctrip.android.hotel.view.UI.filter.HotelPriceStarPopWindow;
import ctrip.android.hotel.view.UI.list.HotelListActivity;
import ctrip.android.hotel.view.common.constant.HotelConstant;
import ctrip.android.hotel.view.common.tools.CommonUtils;
import ctrip.android.hotel.view.common.tools.HotelLogUtil;
import ctrip.android.hotel.view.common.tools.HotelUtils;
import ctrip.android.hotel.view.common.tools.session.Session;
import ctrip.android.hotel.view.common.view.HotelSortPopWindow;
import ctrip.android.hotel.view.common.view.HotelSortTypeList;
import ctrip.android.hotel.viewmodel.FilterSimpleDataModel;
import ctrip.android.hotel.viewmodel.filter.FilterNode;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterUtils;
import ctrip.android.hotel.viewmodel.filter.advanced.group.KeywordFilterGroup;
import ctrip.android.hotel.viewmodel.hotel.HotelDetailCacheBean;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.HotelListEnterType;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.SortTypeOfHotel;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.android.hotel.viewmodel.utils.HotelDefine;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.map.AMapUtil;
import ctrip.base.logical.util.map.CtripBaseMapActivity;
import ctrip.business.basicModel.BasicCoordinateModel;
import ctrip.business.enumclass.BasicCoordinateTypeEnum;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.position.CtripCityModelUtil;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the callback for its tagged dialogs (single-button and execute dialogs) and for
 * the filter pickers, which report back through onSelectFinish.
 */
public class HotelListMapActivity extends CtripBaseMapActivity implements View.OnClickListener, CtripExcuteDialogFragmentCallBack, CtripSingleDialogFragmentCallBack, AdvancedFilterTargetFragmentCallback {

    /**
     * Shared state for every query and redraw: filter tree, sort, dates, entry type, coordinates
     * and the hotel lists. It comes from mViewData in initObjects or is built fresh in
     * readIntentExtras. The senders' success callbacks update it in place, and backToList copies
     * from it.
     */
    private HotelListCacheBean cacheBean;
    /**
     * Last zoom seen by the camera listener. 0 means not read yet, and isZoomChanged uses that to
     * seed the value without reporting a change.
     */
    private float zoomLevel = 0;
    /**
     * Set in onPause, which clears the map, so onResume knows the markers must be drawn again.
     */
    private boolean paused = false;
    private boolean showActionButtons = false;
    /**
     * True while HotelMarkerManager draws the hotels, false while HotelMarkerController does.
     * refreshAfterCameraChange reads it so it switches only when the count crosses 20 in the right
     * direction.
     */
    private boolean isClusterMode = false;
    /**
     * True while the info bar shows a tip in the centered style (any type but 1). The next camera
     * change then passes through hideInfoBar.
     */
    private boolean infoBarCentered = false;
    /**
     * Guards for the map-center query. queryCancelled is set by the progress dialog's button or by
     * onDestroy, and queryTimedOut by the 30-second timer. A geocode result that arrives after
     * either is set is dropped. The flags are written on the main thread and also read on the
     * worker thread.
     */
    private boolean queryCancelled = false, queryTimedOut = false;

    /**
     * Whether the entry-point pop-up was open. It is saved before that marker is removed, so the
     * marker can be redrawn with the pop-up in the same state.
     */
    private boolean infoWindowShown = true;
    /**
     * Reverse-geocoded address of the map center, written by the worker thread in queryAtMapCenter
     * and read by queryHotelsAround. Null there selects the default filter tree with no city.
     */
    private CTGeoAddress currentAddress = null;

    private boolean firstInfoWindow = true;
    private boolean isShowFilterBar = true;

    /**
     * Read once from the session in onCreate. fromInquire decides whether backToList starts a new
     * list screen or just finishes this one.
     */
    private boolean fromInquire = false;
    private boolean fromList = false;

    private HotelInquireMainCacheBean inquireCacheBean;
    private String hotelName;
    private String nearByTitle;

    private View backView;
    private View mapToListView;

    /**
     * Handle returned by startLocating, kept so locating can be cancelled when the user dismisses
     * the locating dialog.
     */
    private Object locatingToken;
    /**
     * Stored by moveToLocation together with lastShowInfo. The asynchronous locate in
     * requestLocation(2) then places the marker where, and with the pop-up state, that the last
     * move asked for.
     */
    private LatLng lastLocation;
    private boolean lastShowInfo;
    private TextView mapShowInfo;
    private View mapShowInfoContainer;
    private View locationButton;
    private View recoverButton;
    private View inquireButton;

    /**
     * The user's own position, from the location cache or a locating result. It is drawn as the
     * center marker and reused by locateMe without locating again.
     */
    private LatLng centerLocation;
    private HotelMarkerController hotelMarkerController;
    private HotelMarkerManager hotelInfoWindowManager;
    /**
     * Marker for the entry point, carrying the address pop-up. Each moveToLocation removes it and
     * adds a new one.
     */
    private Marker infoMarker;
    private Marker centerMarker;
    /**
     * Hotels to draw. It starts as the nearby list from the session, and refreshHotelMarkers then
     * rebuilds it from the cache bean.
     */
    private ArrayList<WiseHotelInfoViewModel> hotelViewModels;
    /**
     * Hotels that have a usable coordinate, at most 50, in list order. The list is kept across
     * onPause so onResume and camera changes can redraw from it.
     */
    private ArrayList<MarkerItem> markerList;

    private HotelFilterBarHolder filterBarHolder;

    /**
     * Clears mNeedRemoveCacheBean and takes the cache bean from mViewData when it has that type.
     * Otherwise cacheBean is left untouched, and readIntentExtras may still build one.
     */
    public void initObjects() {
        mNeedRemoveCacheBean = false;
        if (mViewData != null && mViewData instanceof HotelListCacheBean) {
            cacheBean = (HotelListCacheBean) mViewData;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base setup already sees it as true.
        mNeedTabBar = true;
        super.onCreate(savedInstanceState);
        // The inquire bean is only read, not removed, so it stays in the session for backToList to
        // update and put back.
        inquireCacheBean = (HotelInquireMainCacheBean) Session.getSessionInstance().getAttribute("inquire_cache_bean");
        // mapToListView is used here, so initView must already have found it. Each flag is removed
        // from the session as it is read, so it affects only one opening. With neither flag the
        // map-to-list button is hidden.
        if (Session.getSessionInstance().hasAttribute("from_inquire")) {
            fromInquire = (Boolean) Session.getSessionInstance().removeAttribute("from_inquire");
            mapToListView.setVisibility(View.VISIBLE);
        } else if (Session.getSessionInstance().hasAttribute("from_list")) {
            fromList = (Boolean) Session.getSessionInstance().removeAttribute("from_list");
            mapToListView.setVisibility(View.VISIBLE);
            fromInquire = false;
        } else {
            mapToListView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops a pending query timeout or geocode result from querying after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        queryCancelled = true;
        handler.removeCallbacks(queryTimeoutRunnable);
    }

    /**
     * Loads a nearby or same-brand hotel list that the caller left in the session. When one is
     * there, a new cache bean holding only that list and the intent's dates replaces any bean from
     * mViewData. The page code is then picked by comparing the title with two string resources;
     * any other title keeps the code set in initView.
     */
    @SuppressWarnings("unchecked")
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null)
            return;

        if (Session.getSessionInstance().hasAttribute("near_by_hotel_list")) {// 1、附近的酒店 2、同品牌酒店
            hotelViewModels = (ArrayList<WiseHotelInfoViewModel>) Session
                    .getSessionInstance().removeAttribute("near_by_hotel_list");
        }

        // Defaults to true, so a caller that passes nothing gets the full map with the filter bar
        // and action buttons.
        isShowFilterBar = intent.getBooleanExtra("is_show_filter_bar", true);

        if (hotelViewModels != null) {
            cacheBean = new HotelListCacheBean();
            cacheBean.hotelList = hotelViewModels;
            cacheBean.checkInDate = intent.getStringExtra("check_in_date");
            cacheBean.checkOutDate = intent.getStringExtra("check_out_date");

            hotelName = intent.getStringExtra("hotel_name");
            nearByTitle = intent.getStringExtra("hotel_near_by_title");

            if (nearByTitle.equals(getString(R.string.hotel_map_samebrand_hotels))) {
                PageCode = "hotel_samebrand_hotels_map";
            } else if (nearByTitle.equals(getString(R.string.hotel_map_near_hotels))) {
                PageCode = "hotel_nearby_hothotelsmap";
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Every button sits behind the fast double-click guard, so a second tap right after the
        // first is ignored.
        if (!CheckDoubleClick.isFastDoubleClick()) {
            if (v.getId() == R.id.hotel_map_location_button) {
                CtripActionLogUtil.logCode("c_location");
                locateMe();
            } else if (v.getId() == R.id.hotel_map_recover_button) {
                CtripActionLogUtil.logCode("c_recover_initial_state");
                resetToInitialState();
            } else if (v.getId() == R.id.hotel_map_inqurie_button) {
                CtripActionLogUtil.logCode("c_inquire_hotel_on_screen");
                queryAtMapCenter();
            } else if (v.getId() == R.id.hotel_header_view_back) {
                CtripActionLogUtil.logCode("c_back");
                goBack();
            } else if (v.getId() == R.id.hotel_map_header_to_list) {
                CtripActionLogUtil.logCode("c_maptolist");
                backToList();
            }
        }
    }

    /**
     * Finds the views and wires the header and zoom buttons. The three map action buttons get
     * their listeners later, in bindClickListeners. The page code set here is a default that
     * readIntentExtras may overwrite.
     */
    public void initView() {
        PageCode = "hotel_inland_listmap";
        setContentView(R.layout.hotel_inland_list_map_layout);
        backView = findViewById(R.id.hotel_header_view_back);
        backView.setOnClickListener(this);
        mapToListView = findViewById(R.id.hotel_map_header_to_list);
        mapToListView.setOnClickListener(this);
        mapShowInfo = (TextView) findViewById(R.id.hotel_map_info);
        mapShowInfoContainer = findViewById(R.id.hotel_map_info_container);
        locationButton = findViewById(R.id.hotel_map_location_button);
        recoverButton = findViewById(R.id.hotel_map_recover_button);
        mZoomInBtn = findViewById(R.id.hotel_map_zoomin_button);
        mZoomOutBtn = findViewById(R.id.hotel_map_zoomout_button);
        mZoomInBtn.setOnClickListener(mZoomChangeListener);
        mZoomOutBtn.setOnClickListener(mZoomChangeListener);
        mZoomInBtn.setVisibility(View.VISIBLE);
        mZoomOutBtn.setVisibility(View.VISIBLE);
        inquireButton = findViewById(R.id.hotel_map_inqurie_button);
    }

    /**
     * Both marker helpers are released after the base back handling has run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (hotelMarkerController != null)
            hotelMarkerController.release();
        if (hotelInfoWindowManager != null)
            hotelInfoWindowManager.release();
    }

    /**
     * Runs only when isShowFilterBar is true, so filterBarHolder stays null otherwise. Later uses
     * check isShowFilterBar or null first.
     */
    private void initFilterBar() {
        filterBarHolder = new HotelFilterBarHolder();
        filterBarHolder.onAttach(this);
        filterBarHolder.setView((ViewGroup) findViewById(R.id.hotel_map_filter_bar_holder));
        filterBarHolder.setOnClickListener(filterBarClickListener);
    }

    /**
     * Order matters here. readIntentExtras may replace cacheBean and fills hotelViewModels.
     * initMap creates mAMap and both marker helpers, which refreshHotelMarkers needs. The filter
     * bar then binds to the final cacheBean. Without a filter bar, the info bar and all three
     * action buttons are hidden.
     */
    public void setupChildViews() {
        readIntentExtras();
        initMap();
        hideInfoBar();
        if (isShowFilterBar) {
            initFilterBar();
            filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
            filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_list_priority), cacheBean.sortType);
        } else {
            findViewById(R.id.hotel_map_filter_bar_holder).setVisibility(View.GONE);
            mapShowInfoContainer.setVisibility(View.GONE);
            recoverButton.setVisibility(View.GONE);
            locationButton.setVisibility(View.GONE);
            inquireButton.setVisibility(View.GONE);
        }
        // false means no zoom-to-fit here; onAMapLoaded sets the first camera position once the
        // map is ready.
        refreshHotelMarkers(false);
        bindClickListeners();
    }

    /**
     * Saves whether the entry pop-up was open, then resets both helpers, removes the entry marker
     * and clears the map. markerList and centerLocation are kept so onResume can redraw.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (hotelMarkerController != null)
            hotelMarkerController.reset();
        if (hotelInfoWindowManager != null)
            hotelInfoWindowManager.reset();
        if (infoMarker != null) {
            // Read before the marker is removed; onResume passes this value to moveToEnterPoint.
            infoWindowShown = infoMarker.isInfoWindowShown();
            infoMarker.hideInfoWindow();
            infoMarker.remove();
        }
        if (mAMap != null)
            mAMap.clear();
    }


    /**
     * onPause cleared all markers from the map. Here they are redrawn from the kept markerList
     * with the same 20-marker rule, the current-location marker too, and the location pop-up is
     * shown again only if it was open before the pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            AMapUtil.refreshMap(mAMap);
            paused = false;
            if (centerLocation != null)
                addCenterMarker(centerLocation);

            int hotelNumberOnMap = countMarkerOnMap(markerList);
            if (hotelNumberOnMap <= 20) {
                showMarkerList(markerList);
                moveToEnterPoint(infoWindowShown);
            } else if (hotelNumberOnMap > 20) {
                showClusteredMarkers(markerList);
                moveToEnterPoint(infoWindowShown);
            }
        }

        // Rebinding on every resume makes the bar show the cache bean's current filter tree and
        // sort.
        if (filterBarHolder != null) {
            filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
            filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_list_priority), cacheBean.sortType);
        }
    }

    public void delayLoadSuccess(String sourceName) {

    }

    public void delayLoadFail(String sourceName) {

    }

    public void recycelData() {

    }

    /**
     * With no markers, the camera is set from the entry point. If a distance filter is selected
     * and the current position is valid, it zooms to that radius. Otherwise, when a city model
     * exists, it uses radius 15 around the entry coordinate. If neither works, it falls back to a
     * fixed default view at zoom 4. With markers, zoomToHotels decides.
     */
    @Override
    public void onAMapLoaded() {
        super.onAMapLoaded();
        LogUtil.d("HotelListMapActivity  --- > onMapLoaded");
        if (markerList == null || markerList.isEmpty()) {
            // Get initial data
            LatLng latLng = null;
            float radius = 0;

            FilterSimpleDataModel nodeModel = HotelAdvancedFilterUtils.getChildGroupSelectModel(cacheBean.filterRoot, "distance");

            if (isCurrentPositionValid() && nodeModel != null) {
                latLng = getEnterLatLng();
                radius = StringUtil.toFloat(nodeModel.dataValue);
            } else if (cacheBean.cityModel != null) {
                // This branch reads the current-position coordinate, not the city model's. If that
                // coordinate fails isValidLocation, latLng stays null and the fixed default below
                // is used even though radius is 15.
                BasicCoordinateModel coordinate = cacheBean.currentPositionModel.coordinateInfoModel;
                if (CTLocationUtil.isValidLocation(coordinate.latitude, coordinate.longitude))
                    latLng = AMapUtil.convertToLatLng(coordinate.latitude, coordinate.longitude);
                radius = 15f;
            }

            if (latLng != null && radius > 0) {
                autoZoomByRadium(latLng, radius);
            } else {
                // No usable point and radius: a fixed default center at zoom level 4.
                setMapCenter(AMapUtil.convertToLatLng("39.755775", "105.977537"), 4f);
            }
        } else {
            // Use list data
            zoomToHotels();
        }
    }

    /**
     * mAMap comes from the layout's SupportMapFragment. The info window adapter and both marker
     * helpers are bound to it here, so this must run before any marker is drawn. Only
     * HotelMarkerController gets the click listener that opens a hotel's detail page.
     */
    private void initMap() {
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.hotel_list_map_fragment);
        mAMap = fragment.getMap();
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Do nothing.
            }

            // Runs after every pan or zoom. The drawing mode is reconsidered only when the zoom
            // level changed. The info bar and action buttons follow the zoom-10 threshold on every
            // call. A server recommendation text, when present and the list is not empty, then
            // overrides whatever the bar was just set to.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                LogUtil.d("HotelListMapActivity  --- > setOnCameraChangeListener" + cameraPosition.toString());
                if (isZoomChanged()) {
                    zoomLevel = getMapZoomLevel();
                    refreshAfterCameraChange();
                }
                // zoomLevel is the stored level, which is only updated when isZoomChanged reports
                // a change.
                if (zoomLevel >= 10f) {
                    showActionButtons = true;
                    updateInfoBarForZoom();
                    updateActionButtons();
                } else {
                    showMapInfo(getString(R.string.hotel_map_zoom_out_tip), 2);
                    hideActionButtons();
                }

                refreshZoomBtn();
                if (!StringUtil.emptyOrNull(cacheBean.recommendInfo) && !cacheBean.hotelList.isEmpty())
                    showMapInfo(cacheBean.recommendInfo, 1);
            }
        });
        // Tapping empty map closes the entry pop-up and clears the hotel selection in
        // HotelMarkerManager.
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                LogUtil.d("HotelListMapActivity  --- > setOnCameraChangeListener" + latLng.toString());
                dismissInfoWindow();
            }
        });

        mAMap.setInfoWindowAdapter(new HotelInfoWindowAdapter());
        hotelMarkerController = new HotelMarkerController(this, mAMap);
        hotelInfoWindowManager = new HotelMarkerManager(this, mAMap);
        hotelMarkerController.setOnHotelClickListener(hotelClickListener);
    }

    /**
     * Opens the detail page for a tapped hotel, behind the double-click guard so two quick taps
     * don't send two detail requests.
     */
    private HotelMarkerController.HotelMarkerClickListener hotelClickListener = new HotelMarkerController.HotelMarkerClickListener() {

        @Override
        public void onHotelClick(WiseHotelInfoViewModel result) {
            if (!CheckDoubleClick.isFastDoubleClick()) {
                CtripActionLogUtil.logCode("c_hotel_detail");
                openHotelDetail(result);
            }
        }
    };

    private void bindClickListeners() {
        locationButton.setOnClickListener(this);
        recoverButton.setOnClickListener(this);
        inquireButton.setOnClickListener(this);
    }

    /**
     * Sends a synthetic back key through onKeyDown, so an open filter fragment gets the back event
     * before the base class handles it.
     */
    private void goBack() {
        this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The recover and inquire buttons follow isShowFilterBar alone: visible with the filter bar,
     * hidden without it. The location button is not touched here.
     */
    private void updateActionButtons() {
        if (isShowFilterBar) {
            showActionButtons = true;
        } else {
            showActionButtons = false;
        }

        if (showActionButtons) {
            recoverButton.setVisibility(View.VISIBLE);
            inquireButton.setVisibility(View.VISIBLE);
        } else {
            recoverButton.setVisibility(View.GONE);
            inquireButton.setVisibility(View.GONE);
            showActionButtons = true;
        }
    }

    private void hideActionButtons() {
        recoverButton.setVisibility(View.GONE);
        inquireButton.setVisibility(View.GONE);
    }

    /**
     * With no hotels, the bar shows a tip: the enter-list tip above zoom 10 or the zoom-out tip
     * below it. At exactly 10 the text is unchanged. The action buttons are hidden in all three
     * cases. With hotels, the bar shows the count summary from buildInfoText.
     */
    private void updateInfoBarForZoom() {
        if (hotelViewModels == null || hotelViewModels.isEmpty()) {
            if (getMapZoomLevel() > 10f) {
                showMapInfo(getString(R.string.hotel_map_enter_list_tip), 2);
            } else if (getMapZoomLevel() < 10f) {
                showMapInfo(getString(R.string.hotel_map_zoom_out_tip), 2);
            }
            hideActionButtons();
        } else {
            showMapInfo(buildInfoText(), 1);
        }

    }

    /**
     * Type 1 is the summary style: corner background, and infoBarCentered becomes false. Any other
     * type is the tip style: a different background, centered text, and infoBarCentered becomes
     * true. A hidden bar is made visible in both cases.
     */
    private void showMapInfo(String info, int type) {
        mapShowInfo.setText(info);
        if (type == 1) {
            mapShowInfoContainer
                    .setBackgroundResource(R.drawable.hotel_corner_map_info_bg);
            mapShowInfo.setTextAppearance(getApplicationContext(), R.style.Hotel_Text_A);
            infoBarCentered = false;
        } else {
            mapShowInfoContainer
                    .setBackgroundResource(R.drawable.hotel_corner_map_zoom_tip_bg);
            mapShowInfo.setGravity(Gravity.CENTER);
            mapShowInfo.setTextAppearance(getApplicationContext(), R.style.Hotel_Text_A);
            infoBarCentered = true;
        }
        if (mapShowInfoContainer.getVisibility() != View.VISIBLE)
            mapShowInfoContainer.setVisibility(View.VISIBLE);


        // The line count is only known after layout, so gravity is set in a posted runnable. Text
        // that wraps onto more than one line is left-aligned; a single line is centered. This
        // overrides the centered gravity set above for tips.
        mapShowInfo.post(new Runnable() {

            @Override
            public void run() {
                LogUtil.e(">>>>>>>>LineCount at HotelListMapActivity mMapShowInfo.getLineCount = " + mapShowInfo.getLineCount());
                if (mapShowInfo.getLineCount() > 1) {
                    mapShowInfo.setGravity(Gravity.LEFT);
                } else {
                    mapShowInfo.setGravity(Gravity.CENTER);
                }

            }
        });
    }

    /**
     * Acts only when the filter bar is off. With the filter bar shown, the info bar is left as it
     * is, including when refreshAfterCameraChange calls this for a centered tip.
     */
    private void hideInfoBar() {
        if (!isShowFilterBar) {
            mapShowInfo.setText("");
            mapShowInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the summary: the selected filters as a prefix, then one of three count messages. The
     * total is the server total, or the loaded list size when the filter bar is hidden. Example:
     * total 180 with 50 markers and no nearby title gives the count-and-shown message with 180 and
     * 50. A total of 30 gives the common message with "30". A nearby list with a hotel name gives
     * the same-hotel message with the name, title and total.
     */
    private String buildInfoText() {
        StringBuilder builder = new StringBuilder();
        int totalCount = cacheBean.hotelTotal;
        if (!isShowFilterBar)
            totalCount = cacheBean.hotelList.size();
        String filterName = cacheBean.filterRoot.getSelectFilterTextForMap();
        if (!TextUtils.isEmpty(filterName)) {
            builder.append(getString(R.string.hotel_map_section_conditions)
                    + filterName);
            builder.append(" ");
        }

        // 50 is shown only when markerList has not been built yet; otherwise the real number of
        // kept markers is used.
        int hotelInMapCount = 50;
        if (markerList != null)
            hotelInMapCount = markerList.size();

        if (nearByTitle == null && totalCount > 50) {
            String info = getResources().getString(R.string.hotel_map_show_hotel_count,
                    totalCount, hotelInMapCount);
            builder.append(info);
        } else {
            if (!TextUtils.isEmpty(hotelName)) {

                String info = getResources().getString(R.string.hotel_map_show_hotel_count_same,
                        hotelName, nearByTitle, totalCount);
                builder.append(info);
            } else {
                String info = getResources().getString(R.string.hotel_map_show_hotel_count_common,
                        totalCount + "");
                builder.append(info);
            }
        }
        return builder.toString();
    }

    /**
     * Rebuilds markerList from the cache bean and redraws. An interested-hotel result yields an
     * empty list, so only the location markers are drawn. Otherwise the main list is followed by
     * the local related list. zoomAfterDoneInAdd asks for a zoom-to-fit after drawing.
     */
    private void refreshHotelMarkers(boolean zoomAfterDoneInAdd) {
        if (cacheBean.isInterestedHotel) {
            hotelViewModels = new ArrayList<>();
        } else {
            ArrayList<WiseHotelInfoViewModel> tempViewModelList = new ArrayList<>();
            tempViewModelList.addAll(cacheBean.hotelList);
            tempViewModelList.addAll(cacheBean.localRelateHotelList);
            if (hotelViewModels == null) {
                hotelViewModels = new ArrayList<>();
            }
            hotelViewModels = tempViewModelList;
        }
        // A new list each time, so onResume and camera changes never redraw markers from an
        // earlier result.
        markerList = new ArrayList<>();
        if (hotelViewModels == null || hotelViewModels.isEmpty()) {
            clearMarkers();
            initCachedLocation();
            refreshMarkersAtEnterPoint();
            if (zoomAfterDoneInAdd)
                zoomToHotels();
        } else {
            int size = hotelViewModels.size();
            for (int i = 0; i < size; i++) {
                WiseHotelInfoViewModel hotelModel = hotelViewModels.get(i);
                LatLng position = null;
                // Each hotel uses the first coordinate of type GD that passes isValidLocation; a
                // hotel without one gets no marker. The index stored is the hotel's first position
                // in hotelViewModels, so a hotel listed twice gets the same index.
                for (BasicCoordinateModel coordinateItem : hotelModel.hotelActiveInfoModel.coordinateItemList) {
                    if (coordinateItem.coordinateEType == BasicCoordinateTypeEnum.GD) {
                        String lat = coordinateItem.latitude;
                        String lng = coordinateItem.longitude;
                        if (CTLocationUtil.isValidLocation(lat, lng)) {
                            double latitude = StringUtil.toDouble(lat);
                            double longitude = StringUtil.toDouble(lng);
                            position = new LatLng(latitude, longitude);
                            break;
                        }
                    }
                }

                if (position != null) {
                    MarkerItem markerItem = new MarkerItem(position, hotelModel, hotelViewModels.indexOf(hotelModel));
                    markerList.add(markerItem);
                }
            }
            // After the cap of 50, a count of 20 or fewer is drawn one by one, and more goes to
            // showClusteredMarkers. refreshAfterCameraChange revisits this choice after each zoom.
            limitHotelMarkers();
            int hotelNumberOnMap = markerList.size();
            if (hotelNumberOnMap <= 20) {
                showMarkerList(markerList);
            } else {
                showClusteredMarkers(markerList);
            }
            // The user's cached position and the entry-point marker are added after the hotel
            // markers, on both paths.
            initCachedLocation();
            refreshMarkersAtEnterPoint();
            if (zoomAfterDoneInAdd)
                zoomToHotels();
        }
    }

    /**
     * Keeps 50 consecutive markers around the index passed as Key_Hotel_First_Position; with 50 or
     * fewer nothing changes. Example with 120 markers: position 10 keeps 0–49. Position 100, with
     * only 20 after it, keeps 70–119. Position 60 keeps 36–85. In the middle case the window
     * always fits, since at least 26 markers follow the position.
     */
    private void limitHotelMarkers() {

        if (markerList == null || markerList.size() <= 50)
            return;

        ArrayList<MarkerItem> subList = new ArrayList<>();
        int size = markerList.size();
        int firstItemPosition = 0;
        if (mExtraData != null)
            firstItemPosition = mExtraData.getInt("Key_Hotel_First_Position", 0);

        if (firstItemPosition <= 24) {
            for (int i = 0; i < 50; i++) {
                subList.add(markerList.get(i));
            }
        } else if (size - firstItemPosition <= 25) {
            for (int i = size - 50; i < size; i++) {
                subList.add(markerList.get(i));
            }
        } else {
            // 50 consecutive markers around the first visible hotel
            int startIndex = firstItemPosition - 24;
            for (int i = 0; i < 50; i++) {
                subList.add(markerList.get(startIndex + i));
            }
        }
        markerList = subList;
    }

    /**
     * Acts only until centerLocation is set. A cached value of -180.0 in either coordinate is
     * treated as no cached fix, and then no center marker is drawn.
     */
    private void initCachedLocation() {
        if (centerLocation == null && -180.0 != CTLocationUtil.getCachedLongitude() && -180.0 != CTLocationUtil.getCachedLatitude()) {
            centerLocation = new LatLng(CTLocationUtil.getCachedLatitude(), CTLocationUtil.getCachedLongitude());
            addCenterMarker(centerLocation);
        }
    }

    private void refreshMarkersAtEnterPoint() {
        moveToEnterPoint(true);
    }

    /**
     * When the entry point is null, addLocationMarker draws nothing, though the old entry marker
     * is still removed.
     */
    private void moveToEnterPoint(boolean showInfo) {
        LatLng latLng = getEnterLatLng();
        moveToLocation(latLng, showInfo);
    }

    /**
     * Same choice as in onAMapLoaded. A selected distance filter with a valid current position
     * zooms to that radius around the entry point; otherwise the camera spans all kept markers.
     * The recover button returns to the first view this way.
     */
    private void zoomToHotels() {
        FilterSimpleDataModel nodeModel = HotelAdvancedFilterUtils.getChildGroupSelectModel(cacheBean.filterRoot, "distance");
        if (isCurrentPositionValid() && nodeModel != null) {
            autoZoomByRadium(getEnterLatLng(), StringUtil.toFloat(nodeModel.dataValue));
        } else {
            autoZoomToSpan(markerList);
        }
    }

    /**
     * A missing entry type counts as city center. City center reads the current-position
     * coordinate and returns null when it fails isValidLocation. Every other type converts the
     * cache bean's latitude and longitude strings.
     */
    private LatLng getEnterLatLng() {
        LatLng latLng = null;
        HotelListEnterType enterType = cacheBean.enterType;
        if (enterType == null) {
            enterType = HotelListEnterType.CITY_CENTER;
        }
        if (enterType == HotelListEnterType.CITY_CENTER) {
            BasicCoordinateModel coordinate = cacheBean.currentPositionModel.coordinateInfoModel;
            if (CTLocationUtil.isValidLocation(coordinate.latitude, coordinate.longitude))
                latLng = AMapUtil.convertToLatLng(coordinate.latitude, coordinate.longitude);
        } else {
            latLng = AMapUtil.convertToLatLng(cacheBean.latitude, cacheBean.longitude);
        }
        return latLng;
    }

    /**
     * Only the city-center entry type is checked: both coordinate strings must be non-empty and
     * keywordType must be 1, 5, 7 or 8. Any other entry type passes.
     */
    private boolean isCurrentPositionValid() {
        HotelListEnterType enterType = cacheBean.enterType == null ? HotelListEnterType.CITY_CENTER : cacheBean.enterType;
        if (enterType == HotelListEnterType.CITY_CENTER) {
            CurrentPosotionEntityModel current = cacheBean.currentPositionModel;
            BasicCoordinateModel coordinate = current.coordinateInfoModel;
            boolean isCoordinateOK = !StringUtil.emptyOrNull(coordinate.latitude) && !StringUtil.emptyOrNull(coordinate.longitude);
            boolean isPositionOK = 1 == current.keywordType || 5 == current.keywordType || 7 == current.keywordType || 8 == current.keywordType;
            return isCoordinateOK && isPositionOK;
        }
        return true;
    }

    /**
     * Closes the entry pop-up if it is open and clears the selection kept by HotelMarkerManager.
     */
    private void dismissInfoWindow() {
        if (infoMarker != null && infoMarker.isInfoWindowShown())
            infoMarker.hideInfoWindow();
        if (hotelInfoWindowManager != null)
            hotelInfoWindowManager.clearSelection();
    }

    /**
     * Switches the drawing mode only when the count from countMarkerOnMap crosses 20 in the needed
     * direction, so exactly 20 keeps the current mode. Example: with 35 markers in cluster mode,
     * zooming in until 12 are counted gives 12 < 20, so they are drawn singly and the entry marker
     * is redrawn with its pop-up state kept.
     */
    private void refreshAfterCameraChange() {
        // The pop-up state is saved before moveToEnterPoint removes and re-adds the entry marker.
        if (infoMarker != null)
            infoWindowShown = infoMarker.isInfoWindowShown();

        int hotelNumberOnMap = countMarkerOnMap(markerList);

        if (isClusterMode && hotelNumberOnMap < 20) {
            showMarkerList(markerList);
            moveToEnterPoint(infoWindowShown);
        } else if (!isClusterMode && hotelNumberOnMap > 20) {
            showClusteredMarkers(markerList);
            moveToEnterPoint(infoWindowShown);
        }
        if (zoomLevel < 10f) {
            showMapInfo(getString(R.string.hotel_map_zoom_out_tip), 2);
            hideActionButtons();
        } else {
            if (infoBarCentered) {
                hideInfoBar();
            }

            showActionButtons = true;
            updateActionButtons();
        }
    }

    /**
     * The first call only records the zoom and reports no change, because 0 marks an unread level.
     * Later calls compare against the stored level, which the caller updates after a change.
     */
    private boolean isZoomChanged() {
        boolean changed;
        if (zoomLevel == 0) {
            zoomLevel = getMapZoomLevel();
            changed = false;
        } else if (zoomLevel != getMapZoomLevel()) {
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    private void resetToInitialState() {
        zoomToHotels();
    }

    /**
     * Hotels in the Sale category get sort list type 4, all others type 2. Picking an item rebinds
     * the bar, logs the chosen sort and queries again with it. cacheBean.sortType itself changes
     * only when that query succeeds.
     */
    private void showSortPopup(View v) {
        int innerType = 2;
        if (cacheBean.hotelCategoryType == HotelDefine.HotelCategoryType.Sale)
            innerType = 4;
        HotelSortTypeList sortList = new HotelSortTypeList(innerType);
        List<HotelSortPopWindow.HotelSortModel> hotelSortList = sortList.generateSortListByType(innerType);
        HotelSortPopWindow sortPopWindow = new HotelSortPopWindow(this, hotelSortList, true, cacheBean.sortType);
        sortPopWindow.showHotelSortPopWindow(v);
        sortPopWindow.setHotelSortPopWindow(new HotelSortPopWindow.IHotelSortPopWindow() {

            @Override
            public void OnSortListItemClick(HotelSortPopWindow.HotelSortModel selectedItem) {
                filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
                filterBarHolder.writeActionCode(selectedItem.getSortTypeOfHotel(), false, true);
                filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_list_priority), cacheBean.sortType);
                requeryHotels(cacheBean.filterRoot, selectedItem.getSortTypeOfHotel(), cacheBean.checkInDate, cacheBean.checkOutDate, cacheBean.isTodayBeforeDawn);
            }

        });
    }

    /**
     * Works out the coordinate and entry type for a new list query. A coordinate on the filter
     * root wins, then one from the keyword group, and either makes it a landmark query. With
     * neither, current, location and destination-city entries keep their coordinate unless a
     * location filter, location keyword or direct-search keyword is selected; in that case they
     * fall back to city center with empty coordinates. Any other entry type falls back to city
     * center.
     */
    private void requeryHotels(HotelAdvancedFilterRoot hotelFilterRootEntityModel,
                               SortTypeOfHotel sortType, String checkInDate, String checkOutDate,
                               boolean isTodayBeforeDawn) {
        String hotelListLatitude = cacheBean.latitude;
        String hotelListLongitude = cacheBean.longitude;
        HotelListEnterType enterType = cacheBean.enterType;
        KeywordFilterGroup group = hotelFilterRootEntityModel
                .getKeywordFilterGroup();
        String[] position = group.getLocationCoordinate();
        String[] coordinate = hotelFilterRootEntityModel.getLocationCoordinate();
        if (coordinate != null) {
            hotelListLatitude = coordinate[0];
            hotelListLongitude = coordinate[1];
            enterType = HotelListEnterType.LANDMARK;
        } else if (position != null) {
            hotelListLatitude = position[0];
            hotelListLongitude = position[1];
            enterType = HotelListEnterType.LANDMARK;
        } else if (enterType == HotelListEnterType.CURRENT || enterType == HotelListEnterType.LOCATION
                || enterType == HotelListEnterType.DESTINATION_CITY) {
            if (hotelFilterRootEntityModel.getVirtualFilterRoot("filter_root_location").isSelected()
                    || group.isLocationNodeSelected() || hotelFilterRootEntityModel.isSelectDirectSearchKeyword()) {
                hotelListLatitude = "";
                hotelListLongitude = "";
                enterType = HotelListEnterType.CITY_CENTER;
            }
        } else {
            hotelListLatitude = "";
            hotelListLongitude = "";
            enterType = HotelListEnterType.CITY_CENTER;
        }

        CityModel cityModel = cacheBean.cityModel;
        if (enterType == HotelListEnterType.LOCATION) {
            cityModel = null;
        }
        sendHotelListRequest(cityModel, hotelListLatitude, hotelListLongitude,
                hotelFilterRootEntityModel, sortType, enterType, checkInDate,
                checkOutDate, isTodayBeforeDawn);
    }

    private void requeryWithFilter(HotelAdvancedFilterRoot hotelFilterRootEntityModel) {
        requeryHotels(hotelFilterRootEntityModel, cacheBean.sortType,
                cacheBean.checkInDate, cacheBean.checkOutDate,
                cacheBean.isTodayBeforeDawn);
    }

    /**
     * Searches hotels around the map center. Without a network, a dialog is shown instead.
     * Otherwise the flags and the last address are reset, a cancelable progress dialog opens, a
     * 30-second timer is armed, and a worker thread reverse-geocodes the center. If the geocode
     * finishes first, it removes the timer and sends message 4096. If the timer fires first, the
     * query goes ahead with whatever address is stored, possibly null.
     */
    private void queryAtMapCenter() {
        if (!NetworkStateUtil.checkNetworkState()) {
            showErrorInfo("net_connected_dialog", getString(R.string.hotel_map_error_general_title), getResources().getString(R.string.hotel_map_error_general_detail), "", false, false);
        } else {
            // When getMapCenter returns null nothing happens, not even the progress dialog.
            final LatLng center = getMapCenter();
            if (center != null) {
                queryTimedOut = false;
                queryCancelled = false;
                currentAddress = null;
                showProcessDialog("", getString(R.string.hotel_map_querying), "list_map_query_dialog", false, true, false);
                handler.postDelayed(queryTimeoutRunnable, 30000L);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking lookup, so it runs off the main thread. The flags are checked
                        // right after it returns, so a result after cancel or timeout never posts
                        // a message.
                        currentAddress = CTLocationUtil.getAddrByCoordinate(center.latitude, center.longitude);
                        if (queryCancelled || queryTimedOut)
                            return;
                        handler.removeCallbacks(queryTimeoutRunnable);
                        Message msg = handler.obtainMessage(4096);
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    /**
     * Fires 30 seconds after queryAtMapCenter unless it was removed. It marks the query as timed
     * out, so a late geocode result is dropped, and then queries around the map center as it is at
     * that moment. A cancel makes it return without querying.
     */
    Runnable queryTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (queryCancelled)
                return;
            queryTimedOut = true;
            final LatLng center = getMapCenter();
            if (center != null) {
                queryHotelsAround(String.valueOf(center.latitude), String.valueOf(center.longitude));
            }
        }
    };

    /**
     * Runs on the main looper, so message handling, the timer and dialog callbacks share one
     * thread. Message 4096 is the geocode-done signal from queryAtMapCenter. The same handler also
     * runs MarkerAddRunnable posts from moveToLocation.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4096:
                    // The timer and a cancel run on this thread too: a result after either is dropped.
                    if (queryCancelled || queryTimedOut)
                        break;
                    final LatLng center = getMapCenter();
                    if (center != null)
                        queryHotelsAround(String.valueOf(center.latitude), String.valueOf(center.longitude));
                    break;
            }
        }
    };

    /**
     * Closes the progress dialog and picks the filter tree from the geocoded address. Same city:
     * keep the current filters (saved first), reset the location subtree and keyword group, add a
     * distance filter and keep the sort. A different named city: a fresh tree for that city,
     * sorted by Distance_UP. An address with no city name: the default tree with Distance_UP and
     * no city. No address: the default tree with CTRIP sort and an empty distance text.
     */
    private void queryHotelsAround(String centerLatitude,
                                   String centerLongitude) {

        CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), "list_map_query_dialog");

        if (cacheBean.filterRoot != null)
            cacheBean.filterRoot.discardAllHistory();

        if (currentAddress != null) {
            CityModel currentCity = CtripCityModelUtil.getCityModelFromAddress(currentAddress, "hotelLocation");
            if (currentCity != null && !StringUtil.emptyOrNull(currentCity.cityName)) {
                CityModel cityModel = cacheBean.cityModel;
                // A missing city model is replaced by an empty one only so the name comparison can
                // run; it is not stored.
                if (cityModel == null) {
                    cityModel = new CityModel();
                }
                if (currentCity.cityName.equals(cityModel.cityName)) {
                    HotelAdvancedFilterRoot filterRoot = cacheBean.filterRoot;
                    filterRoot.save();
                    filterRoot.getVirtualFilterRoot("filter_root_location").resetFilterTree(true);
                    HotelAdvancedFilterUtils.clearKeywordFilterGroup(filterRoot);
                    addDistanceNode(filterRoot);
                    sendCurrentHotelListRequest(cacheBean.cityModel, centerLatitude, centerLongitude, filterRoot, cacheBean.sortType);
                } else {
                    HotelAdvancedFilterRoot filterRoot = HotelAdvancedFilterRoot.getNewCityFilterRoot(null, currentCity);
                    addDistanceNode(filterRoot);
                    sendCurrentHotelListRequest(currentCity, centerLatitude, centerLongitude, filterRoot, SortTypeOfHotel.Distance_UP);
                }
            } else {
                HotelAdvancedFilterRoot filterRoot = HotelAdvancedFilterRoot.getDefaultFilterRoot();
                addDistanceNode(filterRoot);
                sendCurrentHotelListRequest(null, centerLatitude, centerLongitude, filterRoot, SortTypeOfHotel.Distance_UP);
            }
            // The formatted address becomes the remark that getPositionRemark shows for the
            // current-position entry type.
            cacheBean.distanceInfo = currentAddress.formattedAddress;
        } else {
            HotelAdvancedFilterRoot filterRoot = HotelAdvancedFilterRoot.getDefaultFilterRoot();
            addDistanceNode(filterRoot);
            sendCurrentHotelListRequest(null, centerLatitude, centerLongitude, filterRoot, SortTypeOfHotel.CTRIP);
            cacheBean.distanceInfo = "";
        }
    }

    /**
     * Adds a distance filter whose value is the map screen radius divided by 1000, labelled by
     * formatRadius. Example: a screen radius of 2345 gives the value "2.345" and the label "2.3"
     * plus the km suffix.
     */
    private void addDistanceNode(HotelAdvancedFilterRoot filterRoot) {
        float mapRadius = getMapScreenRadius() / 1000f;

        FilterSimpleDataModel distanceNode = new FilterSimpleDataModel();
        distanceNode.dataName = formatRadius(mapRadius);
        distanceNode.dataValue = String.valueOf(mapRadius);
        distanceNode.dataType = "distance";
        filterRoot.addSelectNode(distanceNode);
    }

    /**
     * From 1 up, the value is rounded to one decimal and a trailing ".0" is dropped. Example: 3.04
     * becomes 30.4, rounds to 30, prints "3.0" and is cut to "3", then the km suffix is added.
     * Below 1, whole metres are shown: 0.4567 becomes 457 with the m suffix.
     */
    private String formatRadius(float radius) {
        String distanceString;
        if (radius >= 1f) {
            float distance = Math.round(radius * 10) / 10f;
            String roundedText = String.format("%.1f", distance);
            if (roundedText.endsWith(".0")) {
                roundedText = roundedText.substring(0, roundedText.length() - 2);
            }
            distanceString = roundedText
                    + getString(R.string.hotel_map_filter_distance_km);
        } else {
            int distance = Math.round(radius * 1000);
            distanceString = String.valueOf(distance)
                    + getString(R.string.hotel_map_filter_distance_m);
        }
        return distanceString;
    }

    /**
     * Tries in order: the known position, then the cached fix (rejecting -180.0 as
     * initCachedLocation does), then live locating. Live locating first needs the location feature
     * and a network, and shows its own dialog when either is missing.
     */
    private void locateMe() {
        if (centerLocation != null) {
            addCenterMarker(centerLocation);
            setMapCenter(centerLocation);
        } else if (CTLocationUtil.getCachedCoordinate() != null && -180.0 != CTLocationUtil.getCachedLongitude() && -180.0 != CTLocationUtil.getCachedLatitude()) {
            onLocated(CTLocationUtil.getCachedCoordinate());
        } else {
            if (CTLocationUtil.isLocationFeatureEnabled(getApplication())) {
                if (NetworkStateUtil.checkNetworkState()) {
                    requestLocation(1);
                } else {
                    showErrorInfo("net_connected_dialog", getString(R.string.hotel_map_error_general_title), getResources().getString(R.string.hotel_map_error_general_detail), "", false, false);
                }
            } else {
                showErrorInfo("enable_location_dialog", getString(R.string.hotel_location_setting_null), getString(R.string.hotel_location_setting_content), getString(R.string.hotel_map_enter_config_location), true, true);
            }
        }
    }

    /**
     * Stores the fix as the user's position, draws the center marker and centers the map on it.
     */
    private void onLocated(CTCoordinate2D coordinate) {
        centerLocation = new LatLng(coordinate.latitude, coordinate.longitude);
        addCenterMarker(centerLocation);
        if (centerLocation != null) {
            setMapCenter(centerLocation);
        } else {
            showErrorInfo("location_failure", "", getResources().getString(R.string.hotel_map_auto_locate_nosuccess), "", true, true);
        }
    }

    /**
     * Listener for requestLocation(1). Both success and failure close the locating dialog. Among
     * failures, only a coordinate failure offers the GPS dialog; others just close it. A
     * coordinate success goes on to onLocated.
     */
    private CTLocationListener locationListener = new CTLocationListener() {

        @Override
        public void onLocationFail(CTLocation.CTLocationFailType failtype) {
            super.onLocationFail(failtype);
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), "location_dialog");
            if (failtype == CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate) {
                showGpsFailureDialog();
            }
        }

        @Override
        public void onGeoAddressSuccess(CTGeoAddress address) {
            super.onGeoAddressSuccess(address);
        }

        @Override
        public void onLocationCtripCity(CTCtripCity ctripCity) {
            super.onLocationCtripCity(ctripCity);
        }

        @Override
        public void onCoordinateSuccess(CTCoordinate2D coordinate) {
            super.onCoordinateSuccess(coordinate);
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), "location_dialog");
            onLocated(coordinate);
        }
    };

    /**
     * Text for the entry-point pop-up. A non-empty remark on the current-position model wins.
     * Otherwise it is built from the entry type, with null counting as city center: the city name
     * plus a fixed city-center suffix; the cached address or "longitude,latitude"; the selected
     * location or keyword filter name; or the address from the last map-center query. Anything
     * still empty becomes the generic located text.
     */
    private String getPositionRemark() {
        String positionRemark = cacheBean.currentPositionModel.positionRemark;
        HotelListEnterType enterType = cacheBean.enterType;
        CityModel cityModel = cacheBean.cityModel;
        if (StringUtil.emptyOrNull(positionRemark)) {
            if (enterType == null) {
                enterType = HotelListEnterType.CITY_CENTER;
            }
            switch (enterType) {
                case CITY_CENTER:
                    if (cityModel != null) {
                        positionRemark = cityModel.cityName + "市(市中心)";
                    }
                    break;
                case LOCATION:
                    positionRemark = CTLocationUtil.getCachedFormattedAddress();
                    if (positionRemark == null) {
                        positionRemark = String.valueOf(cacheBean.longitude) + "," + String.valueOf(cacheBean.latitude);
                    }
                    break;
                case LANDMARK:
                    FilterNode locationNode = HotelAdvancedFilterUtils.getSelectLeafNode(cacheBean.filterRoot.getVirtualFilterRoot("filter_root_location"));
                    FilterNode searchNode = HotelAdvancedFilterUtils.getSelectKeywordNode(cacheBean.filterRoot);
                    if (locationNode != null) {
                        positionRemark = HotelAdvancedFilterUtils.getSelectedNodeDisplayName(locationNode);
                    } else if (searchNode != null) {
                        positionRemark = searchNode.getDisplayName();
                    }
                    break;
                case CURRENT:
                    positionRemark = cacheBean.distanceInfo;
                    break;
                default:
                    break;
            }
        }

        if (StringUtil.emptyOrNull(positionRemark)) {
            positionRemark = getResources().getString(R.string.hotel_map_auto_locate_success);
        }

        return positionRemark;
    }

    /**
     * At most one center marker exists: the old one is removed before the new one is added. The
     * 0.5 anchor centers the icon on the point.
     */
    private void addCenterMarker(LatLng position) {
        if (centerMarker != null)
            centerMarker.remove();
        if (mAMap != null) {
            MarkerOptions options = new MarkerOptions().position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_icon_current_location_marker))
                    .anchor(0.5f, 0.5f);
            centerMarker = mAMap.addMarker(options);
        }
    }

    /**
     * requestCode picks the flow and doubles as the permission request code, so
     * onRequestPermissionsResult can rerun the same flow after a grant. Code 1 is the user-started
     * locate with a cancelable dialog. Code 2 is a quiet locate used only to get an address for
     * the entry marker. Below API level M no permission check is made.
     */
    private void requestLocation(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        } else {
            if (requestCode == 1) {
                locatingToken = CTLocationManager.getInstance(CtripBaseApplication.getInstance())
                        .startLocating(locationListener);
                showProcessDialog("", "正在定位……", "location_dialog", false, true, false);
            } else if (requestCode == 2) {
                // A 15-second locate with its own listener and no dialog. lastShowInfo and
                // lastLocation are read when the callback runs, so a moveToLocation made in
                // between changes where the marker lands. A failure still adds the marker, using a
                // fixed text.
                CTLocationManager.getInstance(CtripBaseApplication.getInstance()).startLocating(15 * 1000, new CTLocationListener() {
                    @Override
                    public void onLocationFail(CTLocation.CTLocationFailType failtype) {
                        String positionRemark = HotelUtils.getStringFromId(R.string.hotel_locate_item_content);
                        addLocationMarker(lastShowInfo, positionRemark, lastLocation);
                    }

                    @Override
                    public void onGeoAddressSuccess(CTGeoAddress address) {
                        super.onGeoAddressSuccess(address);
                        if (address == null)
                            return;
                        String addressString = address.formattedAddress;
                        addLocationMarker(lastShowInfo, addressString, lastLocation);
                    }
                });
            }

        }
    }

    /**
     * Its positive button is handled in onPositiveBtnClick, which retries through
     * checkLocationAndLocate.
     */
    private void showGpsFailureDialog() {
        showExecuteInfoDialog("", getString(R.string.hotel_gps_failure_manual), "gps_failure_handle_dialog", true, true, getString(R.string.open_gps), getString(R.string.cancel));
    }

    /**
     * Only a grant of the first permission reruns the request. A denial or an empty result leaves
     * things as they are.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (!CommonUtils.checkGrantResultsIsEmpty(grantResults)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation(requestCode);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Replaces the entry-point marker. Entries other than location use getPositionRemark. Location
     * entries use the stored remark. Failing that, if the session marks this as the current
     * location, they use the cached address, or a quiet locate when there is none. Otherwise they
     * reverse-geocode the cache bean's coordinate on a worker thread. If that lookup returns null,
     * no marker is added.
     */
    private void moveToLocation(LatLng location, boolean showInfo) {
        // Saved so that requestLocation(2) can finish this move later.
        lastLocation = location;
        lastShowInfo = showInfo;
        if (infoMarker != null) {
            if (infoMarker.isInfoWindowShown())
                infoMarker.hideInfoWindow();
            infoMarker.remove();
        }

        if (cacheBean.enterType != HotelListEnterType.LOCATION) {
            addLocationMarker(showInfo, getPositionRemark(), location);
        } else {
            String positionRemark = cacheBean.currentPositionModel.positionRemark;
            if (TextUtils.isEmpty(positionRemark)) {
                Object currentLocationObj = Session.getSessionInstance().getAttribute("is_current_location");
                if (currentLocationObj != null && (Boolean) currentLocationObj) {
                    String address = CTLocationUtil.getCachedFormattedAddress();
                    if (TextUtils.isEmpty(address)) {
                        requestLocation(2);
                    } else {
                        addLocationMarker(showInfo, address, location);
                    }
                } else {
                    // The lookup blocks, so it runs off the main thread, and only the marker work
                    // is posted back to the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CTGeoAddress address = CTLocationUtil.getAddrByCoordinate(StringUtil.toDouble(cacheBean.latitude),
                                    StringUtil.toDouble(cacheBean.longitude));
                            if (address == null)
                                return;

                            String addressString = address.formattedAddress;

                            handler.post(new MarkerAddRunnable(showInfo, addressString, location));
                        }
                    }).start();
                }
            } else {
                addLocationMarker(showInfo, positionRemark, location);
            }
        }
    }

    /**
     * Adds nothing without a map or a position. Without a title, the marker has no pop-up; with
     * one, the pop-up opens only when asked. The new marker becomes infoMarker.
     */
    private void addLocationMarker(boolean showPopWindow, String markTitle, LatLng markPosition) {
        if (mAMap != null && markPosition != null) {
            BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.hotel_location_marker);
            if (StringUtil.emptyOrNull(markTitle)) {
                MarkerOptions options = new MarkerOptions().position(markPosition).icon(locationIcon);
                infoMarker = mAMap.addMarker(options);
            } else {
                MarkerOptions options = new MarkerOptions().position(markPosition).icon(locationIcon).title(markTitle);
                infoMarker = mAMap.addMarker(options);
                if (showPopWindow)
                    infoMarker.showInfoWindow();
            }
        }
    }

    /**
     * Draws hotels one by one through HotelMarkerController after resetting HotelMarkerManager, so
     * only one helper shows hotels at a time.
     */
    private void showMarkerList(ArrayList<MarkerItem> markerList) {
        if (hotelInfoWindowManager != null)
            hotelInfoWindowManager.reset();

        if (hotelMarkerController != null) {
            hotelMarkerController.setHotels(markerList);
        }
        isClusterMode = false;
    }

    /**
     * The reverse of showMarkerList: HotelMarkerController is reset and HotelMarkerManager draws
     * the list. The info window adapter looks hotels up through HotelMarkerManager.
     */
    private void showClusteredMarkers(ArrayList<MarkerItem> markerList) {
        if (hotelMarkerController != null)
            hotelMarkerController.reset();
        if (hotelInfoWindowManager != null) {
            hotelInfoWindowManager.setHotels(markerList);
        }
        isClusterMode = true;
    }

    /**
     * Resets both helpers. Used when the result has no hotels, so neither earlier set stays on the
     * map.
     */
    private void clearMarkers() {
        if (hotelMarkerController != null)
            hotelMarkerController.reset();
        if (hotelInfoWindowManager != null)
            hotelInfoWindowManager.reset();
    }

    /**
     * Records the chosen hotel, saves a fresh detail bean under the list-detail-list view key and
     * sends the detail request. The detail screen opens with request code 4117, whose result
     * onActivityResult checks for changed dates.
     */
    private void openHotelDetail(WiseHotelInfoViewModel selectHotelViewModel) {
        HotelDetailCacheBean detailBean = new HotelDetailCacheBean();
        cacheBean.selectHotelViewModel = selectHotelViewModel;
        cacheBean.saveViewData("hotel_inland_list#hotel_inland_detail#hotel_inland_list", detailBean);
        SenderResultModel senderResultModel = HotelListSender
                .getInstance().sendGetHotelDetail(
                        detailBean,
                        selectHotelViewModel.hotelBasicInfo.hotelID,
                        cacheBean.checkInDate, cacheBean.checkOutDate);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                senderResultModel);
        builder.setRequestCode(4117)
                .setJumpCode(
                        ActivityInfoConfig.getInstance().getActivityCode(
                                HotelDetailActivity.class))
                .setJumpFirst(true).setViewData(detailBean);
        CtripServerManager.getTargetNow(builder.create(), null, this);
    }

    /**
     * If the detail page returns different dates, the list is queried again with those dates, the
     * current filters and the current sort; the same dates do nothing. Both date extras are
     * compared with equals, so both must be present in the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 4117) {
                String current_checkInDate = data.getStringExtra("hotel_checkinDate");
                String current_checkOutDate = data.getStringExtra("hotel_checkoutDate");
                boolean current_is_todaybeforedawn = data.getBooleanExtra("hotel_is_todaybeforedawn", false);

                if (!current_checkInDate.equals(cacheBean.checkInDate) || !current_checkOutDate.equals(cacheBean.checkOutDate)) {
                    requeryHotels(cacheBean.filterRoot, cacheBean.sortType,
                            current_checkInDate, current_checkOutDate,
                            current_is_todaybeforedawn);
                }
            }
        }
    }

    /**
     * Sends a list query, passing 2 and the domestic country type, and cancels other sessions of
     * this page. The cache bean's coordinates, sort, entry type and dates are written only on
     * success, after which markers are rebuilt and zoomed to fit. On failure or cancel, the filter
     * tree is restored.
     */
    private void sendHotelListRequest(CityModel cityModel, String latitude, String longitude, HotelAdvancedFilterRoot filterRoot, SortTypeOfHotel sortType, HotelInquireMainCacheBean.HotelListEnterType enterType, String checkInDate, String checkOutDate, boolean isTodayBeforeDawn) {
        SenderResultModel senderResultModel = HotelListSender
                .getInstance().sendGetHotelList(cacheBean,
                        cityModel, latitude, longitude,
                        filterRoot, sortType, checkInDate, checkOutDate,
                        isTodayBeforeDawn, 2,
                        CTCountryType.Domestic, enterType);
        cancelOtherSession("HotelListMapActivity", senderResultModel.getToken());
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                senderResultModel);
        builder.setJumpFirst(false).setbShowCover(true).setbIsCancleable(true)
                .setbIsShowErrorInfo(true).setProcessText("查询中...");
        CtripBussinessExchangeModel exchangeModel = builder.create();
        exchangeModel.addServerInterface(new CtripServerInterfaceNormal() {
            @Override
            public void bussinessSuccess(String sourceName,
                                         ResponseModel model, boolean isCache) {
                cacheBean.filterRoot.discardAllHistory();
                cacheBean.latitude = latitude;
                cacheBean.longitude = longitude;
                cacheBean.sortType = sortType;
                cacheBean.enterType = enterType;
                cacheBean.isNeedRefreshList = true;
                cacheBean.checkInDate = checkInDate;
                cacheBean.checkOutDate = checkOutDate;
                cacheBean.isTodayBeforeDawn = isTodayBeforeDawn;

                refreshHotelMarkers(true);
                if (isShowFilterBar) {
                    filterBarHolder.bindData(cacheBean.filterRoot,
                            cacheBean.sortType);
                    filterBarHolder.setInitSortButtonText(
                            getResources().getString(R.string.hotel_list_priority),
                            cacheBean.sortType);
                }
                // A server recommendation text takes the bar when there is one and hotels came
                // back; otherwise the count summary is shown.
                if (!StringUtil.emptyOrNull(cacheBean.recommendInfo) && !cacheBean.hotelList.isEmpty())
                    showMapInfo(cacheBean.recommendInfo, 1);
                else
                    showMapInfo(buildInfoText(), 1);
            }

            @Override
            public void bussinessFail(String sourceName,
                                      ResponseModel responseModel, boolean isCache) {
                cacheBean.filterRoot.restoreAllFilterRoot();
                cacheBean.isNeedRefreshList = true;
                showResponseError(responseModel);
            }

            @Override
            public void bussinessCancel(String sourceName,
                                        ResponseModel responseModel) {
                super.bussinessCancel(sourceName, responseModel);
                cacheBean.filterRoot.restoreAllFilterRoot();
            }

        });
        CtripServerManager.getTargetNow(exchangeModel, null, this);
    }

    /**
     * Queries around a map point as the current-position entry type, always sending no city model.
     * On success, an oversea business type is switched back to inland, an error dialog is shown,
     * the filters are restored, and the markers are left as they were. Otherwise the point becomes
     * the new entry point, and a new filter tree is built for the resolved city with the old
     * distance filter carried over.
     */
    private void sendCurrentHotelListRequest(CityModel cityModel, final String latitude, final String longitude, final HotelAdvancedFilterRoot filterRoot, final SortTypeOfHotel sortType) {
        SenderResultModel senderResultModel = HotelListSender
                .getInstance().sendGetHotelList(cacheBean, null, latitude,
                        longitude, filterRoot, sortType,
                        cacheBean.checkInDate, cacheBean.checkOutDate,
                        cacheBean.isTodayBeforeDawn,
                        2,
                        CTCountryType.Domestic, HotelListEnterType.CURRENT);

        cancelOtherSession("HotelListMapActivity", senderResultModel.getToken());
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                senderResultModel);
        builder.setJumpFirst(false).setbShowCover(true).setbIsCancleable(true)
                .setbIsShowErrorInfo(true).setProcessText("查询中...");
        CtripBussinessExchangeModel exchangeModel = builder.create();
        exchangeModel.addServerInterface(new CtripServerInterfaceNormal() {
            @Override
            public void bussinessSuccess(String sourceName,
                                         ResponseModel model, boolean isCache) {
                if (cacheBean.hotelBusinessTypeEnum == HotelConstant.HotelBusinessTypeEnum.HOTEL_OVERSEA) {
                    cacheBean.hotelBusinessTypeEnum = HotelConstant.HotelBusinessTypeEnum.HOTEL_INLAND;
                    String content = getResources().getString(R.string.hotel_error_general_content);
                    showErrorInfo("oveasea_query_dialog", "", content, "",
                            true, true);
                    cacheBean.filterRoot.restoreAllFilterRoot();
                } else {
                    cacheBean.isNeedRefreshList = true;
                    cacheBean.latitude = latitude;
                    cacheBean.longitude = longitude;
                    cacheBean.sortType = sortType;
                    cacheBean.enterType = HotelListEnterType.CURRENT;
                    // A city counts only with a positive id and a name. Otherwise the response's
                    // city id is looked up, and the cache bean keeps its previous city if the
                    // looked-up city also fails that check.
                    if (cityModel == null || cityModel.cityID <= 0
                            || StringUtil.emptyOrNull(cityModel.cityName)) {
                        if (cacheBean.cityIDFromResponse > 0) {
                            CityModel responseCity = getCityModelById(cacheBean.cityIDFromResponse);
                            if (responseCity.cityID > 0 && !StringUtil.emptyOrNull(responseCity.cityName))
                                cacheBean.cityModel = responseCity;
                        }
                    } else {
                        cacheBean.cityModel = cityModel;
                    }

                    CityModelForCityList cityModelForCityList = new CityModelForCityList();
                    cityModelForCityList.cityModel = cacheBean.cityModel;
                    cacheBean.cityModelForCityList = cityModelForCityList;

                    // The distance node is read before the tree is rebuilt for the city, then
                    // added back to the new tree.
                    FilterSimpleDataModel distanceNode = HotelAdvancedFilterUtils.getChildGroupSelectModel(filterRoot, "distance");
                    cacheBean.filterRoot = HotelAdvancedFilterRoot.getNewCityFilterRoot(filterRoot, cacheBean.cityModel);
                    HotelListMainSender.openSelfDefFilterGroup(cacheBean);
                    if (distanceNode != null) {
                        cacheBean.filterRoot.addSelectNode(distanceNode);
                    }
                    cacheBean.filterRoot.discardAllHistory();//添加成功后，丢弃所有历史筛选条件
                    // false means the camera is not moved, so the map stays where the user
                    // searched from.
                    refreshHotelMarkers(false);
                    if (isShowFilterBar) {
                        filterBarHolder.bindData(cacheBean.filterRoot,
                                cacheBean.sortType);
                        filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_list_priority), cacheBean.sortType);
                    }
                    // The bar is set from zoom and hotel count here, not from a recommendation
                    // text.
                    updateInfoBarForZoom();
                }
            }

            @Override
            public void bussinessFail(String sourceName,
                                      ResponseModel responseModel, boolean isCache) {
                cacheBean.filterRoot.restoreAllFilterRoot();
                cacheBean.isNeedRefreshList = true;
                showResponseError(responseModel);
            }

            @Override
            public void bussinessCancel(String sourceName,
                                        ResponseModel responseModel) {
                super.bussinessCancel(sourceName, responseModel);
                cacheBean.filterRoot.restoreAllFilterRoot();
            }
        });
        CtripServerManager.getTargetNow(exchangeModel, null, this);
    }

    /**
     * Looks the id up in the local city table. It falls back to the cache bean's compensate city
     * when the row is missing, has no positive id or has no name.
     */
    private CityModel getCityModelById(int cityId) {
        CityModel findCity = HotelDBUtils.getCityModelByCityId(cityId);
        if (findCity == null || findCity.cityID <= 0 || StringUtil.emptyOrNull(findCity.cityName)) {
            findCity = cacheBean.getCompensateCityModel();
        }
        return findCity;
    }

    /**
     * The progress dialogs' single button cancels. For the map-center query, it sets
     * queryCancelled so a pending geocode result, handler message or timer is ignored. For
     * locating, it stops the locator by its token.
     */
    @Override
    public void onSingleBtnClick(String dialogTAG) {
        if (dialogTAG.equals("list_map_query_dialog")) {
            queryCancelled = true;
        } else if (dialogTAG.equals("location_dialog")) {
            CTLocationManager.getInstance(getApplication()).cancelLocating(locatingToken);
        }
        super.onSingleBtnClick(dialogTAG);
    }

    @Override
    public void onPositiveBtnClick(String dialogTAG) {
        if (dialogTAG.equals("gps_failure_handle_dialog")) {
            checkLocationAndLocate();
        }
        super.onPositiveBtnClick(dialogTAG);
    }

    /**
     * The same checks as the last branch of locateMe, reached from the GPS failure dialog.
     */
    private void checkLocationAndLocate() {
        if (CTLocationUtil.isLocationFeatureEnabled(CtripBaseApplication.getInstance())) {
            if (NetworkStateUtil.checkNetworkState()) {
                requestLocation(1);
            } else {
                showErrorInfo("net_connected_dialog", getString(R.string.hotel_map_error_general_title), getResources().getString(R.string.hotel_map_error_general_detail), "", false, false);
            }
        } else {
            showErrorInfo("enable_location_dialog", getString(R.string.hotel_location_setting_null), getString(R.string.hotel_location_setting_content), getString(R.string.hotel_map_enter_config_location), true, true);
        }
    }

    private void showResponseError(ResponseModel responseModel) {
        HotelUtils.showErrorDialog(getSupportFragmentManager(), null, this, responseModel,
                true, "HotelListMapActivity");
    }

    /**
     * Opens the picker for the tapped part of the filter bar, then rebinds the bar to the cache
     * bean. Choices made in a picker come back through onSelectFinish or the sort popup callback.
     */
    private View.OnClickListener filterBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (filterBarHolder.mLocationFilterView == v) {
                        CtripActionLogUtil.logCode("c_region");
                        showLocationFilterFragment();
                        filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
                        filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_list_priority), cacheBean.sortType);
                    } else if (filterBarHolder.mListFilterView == v) {
                        CtripActionLogUtil.logCode("c_filter");
                        showFilterFragment();
                        filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
                        filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_list_priority), cacheBean.sortType);
                    } else if (filterBarHolder.mPriceFilterView == v) {
                        showPriceStarPopup(v);
                        CtripActionLogUtil.logCode("c_price_star");
                        filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
                        filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_list_priority), cacheBean.sortType);
                    } else if (filterBarHolder.mOrderFilterView == v) {
                        showSortPopup(v);
                        CtripActionLogUtil.logCode("c_sort");
                        filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
                        filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_list_priority), cacheBean.sortType);
                    }
                }
            }
        }
    };

    /**
     * The tag check stops a second copy while one is open. The fragment is added over the whole
     * content with a back-stack entry named by the same tag, which onKeyDown uses to find it.
     * commitAllowingStateLoss lets the commit go through even after state is saved.
     */
    private void showFilterFragment() {
        String fragmentTag = HotelListFilterFragment.class.getSimpleName();
        if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
            HotelListFilterFragment filterFragment = HotelListFilterFragment
                    .instance(cacheBean.filterRoot);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.hotel_filter_show,
                    R.anim.hotel_filter_hide, R.anim.hotel_filter_show,
                    R.anim.hotel_filter_hide);
            transaction.add(android.R.id.content, filterFragment, fragmentTag);
            transaction.addToBackStack(fragmentTag);
            transaction.commitAllowingStateLoss();
        }
    }

    private void showLocationFilterFragment() {
        String fragmentTag = HotelLocationFilterFragment.class.getSimpleName();
        if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
            HotelLocationFilterFragment locationFilterFragment = HotelLocationFilterFragment.instance(cacheBean.filterRoot);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.hotel_filter_show, R.anim.hotel_filter_hide, R.anim.hotel_filter_show, R.anim.hotel_filter_hide);
            transaction.add(android.R.id.content, locationFilterFragment, fragmentTag);
            transaction.addToBackStack(fragmentTag);
            transaction.commitAllowingStateLoss();
        }
    }

    private void showPriceStarPopup(View anchorView) {
        HotelPriceStarPopWindow priceStarPopup = new HotelPriceStarPopWindow(this,
                cacheBean.filterRoot, this);
        priceStarPopup.setAnchorView(anchorView);
        priceStarPopup.showPopWindow();
    }


    /**
     * Result of any filter picker. A returned root replaces the cache bean's. A new city switches
     * to that city's filter tree, clears the coordinates and resets to city center. For the
     * location picker, when nothing is selected in the location subtree on a location or
     * current-position entry, the default distance is set on lastFilterRoot. The list is then
     * queried again with the resulting tree.
     */
    @Override
    public void onSelectFinish(HotelAdvancedFilterRoot rootModel, CityModel currentCityModel, String tag) {
        if (rootModel != null)
            cacheBean.filterRoot = rootModel;

        // Taken before the city switch below, so it is the root as the picker returned it, not the
        // city tree built from it.
        HotelAdvancedFilterRoot lastFilterRoot = cacheBean.filterRoot;

        if (currentCityModel != null) {
            cacheBean.cityModel = currentCityModel;
            // The combined city name overwrites cityName on the model passed in.
            cacheBean.cityModel.cityName = cacheBean.cityModel.cityName_Combine;
            cacheBean.filterRoot = HotelAdvancedFilterRoot
                    .getNewCityFilterRoot(cacheBean.filterRoot,
                            currentCityModel);
            // With empty coordinates and a city-center entry, requeryHotels queries the city
            // itself.
            cacheBean.longitude = "";
            cacheBean.latitude = "";
            cacheBean.enterType = HotelListEnterType.CITY_CENTER;
        }

        if ("location".equals(tag)) {
            if (!lastFilterRoot.getVirtualFilterRoot("filter_root_location").isSelected() && (cacheBean.enterType == HotelListEnterType.LOCATION || cacheBean.enterType == HotelListEnterType.CURRENT)) {
                lastFilterRoot.setDefaultDistance(true);
            }
        }

        HotelLogUtil.traceHotelListLog(cacheBean);
        requeryWithFilter(cacheBean.filterRoot);
    }

    /**
     * For the back key, the top back-stack fragment gets its own onBackPressed if it is a
     * HotelFragmentBackable. The key still goes to the base class afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int backStackCount = fragmentManager.getBackStackEntryCount();
            if (backStackCount > 0) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(backStackCount - 1);
                String tag = entry.getName();
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment instanceof HotelFragmentBackable) {
                    ((HotelFragmentBackable) fragment).onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies filters, city, coordinates, sort, entry type, the before-dawn flag, quantity and
     * business type into the inquire bean and puts it back in the session. When opened from the
     * inquire page, a new list screen is started with the city, the coordinates and a from-map
     * flag, plus ignore_city for current or location entries. Otherwise this screen finishes.
     * Without an inquire bean, nothing happens.
     */
    private void backToList() {
        if (inquireCacheBean != null) {
            CTCountryType countryType = CTCountryType.Domestic;
            Intent intent = new Intent(this, HotelListActivity.class);
            inquireCacheBean.filterRoot = cacheBean.filterRoot;
            inquireCacheBean.cityModel = cacheBean.cityModel;
            inquireCacheBean.longitude = cacheBean.longitude;
            inquireCacheBean.latitude = cacheBean.latitude;
            inquireCacheBean.sortType = cacheBean.sortType;
            inquireCacheBean.enterType = cacheBean.enterType;
            inquireCacheBean.isTodayBeforeDawn = cacheBean.isTodayBeforeDawn;
            inquireCacheBean.quantity = cacheBean.quantity;
            inquireCacheBean.businessType = cacheBean.hotelBusinessTypeEnum;
            Session.getSessionInstance().putAttribute("inquire_cache_bean", inquireCacheBean);
            if (fromInquire) {
                intent.putExtra("city_model", cacheBean.cityModel);
                intent.putExtra("longtitude", cacheBean.longitude);
                intent.putExtra("latitude", cacheBean.latitude);
                intent.putExtra("country_value", countryType.getValue());
                if (HotelListEnterType.CURRENT == cacheBean.enterType || HotelListEnterType.LOCATION == cacheBean.enterType)
                    intent.putExtra("ignore_city", true);
                intent.putExtra("is_from_map", true);
                startActivity(intent);
            } else {
                finish();
            }
        }
    }

    /**
     * Returning null from getInfoWindow keeps the default frame, and getInfoContents fills it with
     * the marker title. For markers that HotelMarkerManager maps to a hotel, it adds an arrow and
     * a reward icon chosen by marker type. Type 2 shows the green icon, type 4 the same icon
     * repainted with the given color, and other types none. Markers without a hotel, such as the
     * entry marker, show the title alone.
     */
    class HotelInfoWindowAdapter implements AMap.InfoWindowAdapter {

        // 自定义infoWindow窗口
        public View getInfoWindow(Marker marker) {
            return null;
        }

        // 自定义infoContents
        public View getInfoContents(Marker marker) {
            View infoContent = LayoutInflater.from(HotelListMapActivity.this).inflate(
                    R.layout.hotel_list_map_info_window, null);
            TextView hotelTitle = (TextView) infoContent
                    .findViewById(R.id.hotel_map_infowindow_title);
            SVGImageView hotelReward = (SVGImageView) infoContent.findViewById(R.id.hotel_map_infowindow_reward);
            ImageView arrowIcon = (ImageView) infoContent.findViewById(R.id.hotel_map_infowindow_arrow);
            hotelTitle.setText(marker.getTitle());

            WiseHotelInfoViewModel target = null;

            if (hotelInfoWindowManager != null) {
                target = hotelInfoWindowManager.findHotelByMarker(marker);
            }

            if (target == null) {
                hotelReward.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);
                if (firstInfoWindow) {
                    firstInfoWindow = false;
                }
            } else {
                int hotelType = HotelMarkerManager.getMarkerType(target);
                if (hotelType == 2) {
                    hotelReward.setSvgSrc(R.raw.hotel_map_list_privilege_green, HotelListMapActivity.this);
                    hotelReward.setVisibility(View.VISIBLE);
                } else if (hotelType == 4) {
                    hotelReward.setSvgPaintColor(Color.parseColor("#ff6c00"));
                    hotelReward.setSvgSrc(R.raw.hotel_map_list_privilege_green, HotelListMapActivity.this);
                    hotelReward.setVisibility(View.VISIBLE);
                } else {
                    hotelReward.setVisibility(View.GONE);
                }

                arrowIcon.setVisibility(View.VISIBLE);
            }

            return infoContent;
        }
    }

    /**
     * Carries a geocoded title from the worker thread in moveToLocation to the main handler, where
     * the marker is added.
     */
    private class MarkerAddRunnable implements Runnable {

        private boolean showInfo;
        private String title;
        private LatLng location;

        MarkerAddRunnable(boolean showInfo, String title, LatLng location) {
            this.showInfo = showInfo;
            this.title = title;
            this.location = location;
        }

        @Override
        public void run() {
            addLocationMarker(showInfo, title, location);
        }
    }
}
