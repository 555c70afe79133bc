/*
 * Shows hotel search results as markers on a Baidu map and lets the user refilter, re-sort,
 * relocate or search the visible area. The shared listCache holds the filter root, coordinates,
 * sort, dates and hotel list; every request writes into it on success, and refreshHotelMarkers
 * then redraws from it. Hotels are converted to at most 50 MarkerItems and drawn on one of two
 * layers: clusterLayer for 20 or fewer, priceLayer above that, with refreshZoomState switching
 * between them as the visible count crosses 20. Filter-bar taps open fragments or popups whose
 * choices come back through onSelectFinish or the sort callback into searchHotelsByFilter and
 * requestHotelList. The search-this-area button reverse-geocodes the map centre on a worker
 * thread, racing a 30-second timeout runnable, and either path ends in requestNearbyHotels.
 */
package ctrip.android.hotel.map.view.baidumap;

import android.content.Context;
import android.content.Intent;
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

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.SupportMapFragment;

import ctrip.android.hotel.map.R;
import ctrip.android.activity.helper.ActivityInfoConfig;
import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.dialog.CtripExcuteDialogFragmentCallBack;
import ctrip.android.fragment.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.hotel.map.bean.model.HotelClusterLayer;
import ctrip.android.hotel.map.bean.model.HotelMarkerManager;
import ctrip.android.hotel.map.bean.model.HotelPriceLayer;
import ctrip.android.hotel.map.bean.model.MarkerItem;
import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.model.model.CurrentPosotionEntityModel;
import ctrip.android.hotel.sender.database.HotelDBUtils;
import ctrip.android.hotel.sender.hotel.HotelListMainSender;
import ctrip.android.hotel.sender.hotel.HotelListSender;
import ctrip.android.hotel.view.UI.detail.HotelDetailActivity;
import ctrip.android.hotel.view.UI.filter.AdvancedFilterTargetFragmentCallback;
import ctrip.android.hotel.view.UI.filter.HotelFilterBarHolder;
import ctrip.android.hotel.view.UI.filter.HotelFilterBaseFragment;
import ctrip.android.hotel.view.UI.filter.HotelListFilterFragment;
import ctrip.android.hotel.view.UI.filter.HotelLocationFilterFragment;
import ctrip.android.hotel.view.UI.filter.HotelPriceStarPopWindow;
import ctrip.android.hotel.view.UI.list.HotelListActivity;
import ctrip.android.hotel.view.common.constant.HotelConstant;
import ctrip.android.hotel.view.common.tools.HotelLogUtil;
import ctrip.android.hotel.view.common.tools.HotelPermissionUtils;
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
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.android.hotel.viewmodel.utils.HotelDefine;
import ctrip.android.hotel.viewmodel.utils.HotelUtil;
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
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.map.CtripBaiduMapBaseActivity;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.base.logical.util.map.CtripMarker;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click target for its own buttons, as the callback for the dialogs it opens (dialogs
 * are told apart by tag string), as the filter result receiver via onSelectFinish, and as the
 * location permission listener.
 */
public class HotelListBaiduMapActivity extends CtripBaiduMapBaseActivity implements  View.OnClickListener, CtripExcuteDialogFragmentCallBack, CtripSingleDialogFragmentCallBack, AdvancedFilterTargetFragmentCallback, PermissionListener {



    /** 筛选栏点击监听*/
    private View.OnClickListener filterClickListener = new View.OnClickListener() {

        // Each of the four filter-bar views opens its own picker and logs its own code. The bar is
        // then re-bound from listCache. The picker only opens here; the choice is applied later by
        // onSelectFinish or the sort callback.
        @Override
        public void onClick(View view) {
            // A second tap inside the double-click window is ignored, so one tap cannot open the
            // same fragment or popup twice.
            if(!CheckDoubleClick.isFastDoubleClick()) {
                if(filterBarHolder.mLocationFilterView == view) {// 位置 过滤
                    CtripActionLogUtil.logCode("c_region");
                    showLocationFilterFragment();

                    filterBarHolder.bindData(listCache.filterRoot, listCache.sortType);
                    filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_comment_sort_desc), listCache.sortType);

                }else if(filterBarHolder.mListFilterView == view) {// 筛选 过滤
                    CtripActionLogUtil.logCode("c_filter");
                    showListFilterFragment();
                    filterBarHolder.bindData(listCache.filterRoot, listCache.sortType);
                    filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_comment_sort_desc), listCache.sortType);

                }else if(filterBarHolder.mPriceFilterView == view) { // 价格星级
                    showPriceStarFilter(view);
                    CtripActionLogUtil.logCode("c_price_star");

                    filterBarHolder.bindData(listCache.filterRoot, listCache.sortType);
                    filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_comment_sort_desc), listCache.sortType);

                }else if(filterBarHolder.mOrderFilterView == view) { // 排序
                    showSortPopWindow(view);
                    CtripActionLogUtil.logCode("c_sort");

                    filterBarHolder.bindData(listCache.filterRoot, listCache.sortType);
                    filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_comment_sort_desc), listCache.sortType);

                }
            }

        }
    };

    /**
     * The only message code the handler acts on; its obj is the CTGeoAddress found by the worker
     * thread in queryAddressAtCenter.
     */
    private static final int QUERY_ADDRESS_SUCCESS = 4096;

    /**
     * Passed only to the requestCode 2 locating call, which looks up the address title for the
     * centre marker; the search-area timeout uses its own 30-second delay instead.
     */
    private static final int GPS_TIMEOUT = 15 * 1000;

    /**handler*/
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so address results, refreshRunnable and the posted
        // AddLocationMarkerTask all touch views and listCache on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HotelListBaiduMapActivity.QUERY_ADDRESS_SUCCESS:
                {
                    // The centre is read when the message arrives, not when the lookup started, so
                    // the search covers whatever the map shows at that moment.
                    CtripLatLng latLng = getMapCenter(HotelMapController.isSpecialOfferEnabled());
                    // Checked again here, on the thread of the timeout and the cancel: a result that
                    // comes after either is dropped, and only a kept one is read as the address.
                    if (latLng != null && !queryCancelled && !queryTimedOut) {
                        queryAddress = (CTGeoAddress) msg.obj;
                        searchHotelsAtCoordinate(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                    }
                }
                break;

                default:
                break;
            }
        }
    };


    /**
     * Zero means not yet read. isZoomChanged uses that value to record the first level instead of
     * reporting a change; after that, refreshMapState updates it whenever the level differs.
     */
    private float mapZoomLevel = 0;
    /**
     * Set by onPause, which clears every marker and the whole map; onResume redraws the markers
     * only when this is set.
     */
    private boolean wasPaused = false;
    private boolean showButtons = false;
    /**
     * True while priceLayer is drawn (more than 20 hotels visible) and false while clusterLayer is
     * drawn. refreshZoomState reads it so the layers are swapped only when the count crosses the
     * threshold.
     */
    private boolean clusterMode = false;
    /**
     * True after a gray type-2 hint and false after a blue type-1 one; refreshZoomState calls
     * hideInfoText only while it is true.
     */
    private boolean textCentered = false;
    /**
     * Set by the cancel button of the query dialog and by onDestroy. Reset by
     * queryAddressAtCenter. While set, both the worker thread result and the timeout runnable do
     * nothing.
     */
    private boolean queryCancelled = false;
    /**
     * Set when refreshRunnable fires, so a geocode result arriving after the timeout neither sends
     * nor handles a message and only one search runs.
     */
    private boolean queryTimedOut = false;
    /**
     * Passed as showInfo to updateCenterMarker by onResume and refreshZoomState, deciding whether
     * the centre marker opens its info window when redrawn.
     */
    private boolean showCenterMarker = true;
    /**
     * Filled only by the QUERY_ADDRESS_SUCCESS handler and cleared at each new lookup; when the
     * timeout path searches, it is still null, so searchHotelsAtCoordinate falls back to the
     * default filter root.
     */
    private CTGeoAddress queryAddress = null;
    /**
     * Cleared the first time an info window without a hotel model is shown; nothing in this
     * activity reads it afterwards.
     */
    private boolean markerInfoPending = true;
    private boolean showFilterBar = true;
    /**
     * Taken from a session flag in onCreate; openListActivity starts a new list activity when this
     * is true and otherwise just finishes back to the caller.
     */
    private boolean fromInquire = false;
    private boolean fromList = false;
    /**
     * Lets the first refreshHotelMarkers call, and no later one, place the cached user-location
     * marker through useCachedCoordinate.
     */
    private boolean firstLoad = true;
    private String hotelName;
    private String nearByTitle;
    private HotelInquireMainCacheBean inquireCache;
    private View backView, mapToListView, locationBtn, recoverBtn, inquireOnScreenBtn;
    private TextView mapInfoText;
    private View mapInfoLayout;
    /**
     * Working hotel list. readIntentExtras may seed it from the session; refreshHotelMarkers
     * replaces it with hotelList plus localRelateHotelList, or an empty list for an
     * interested-hotel cache. updateMapHint uses its emptiness to choose between the count and a
     * drag hint.
     */
    private ArrayList<WiseHotelInfoViewModel> hotelModels;
    /**
     * Hotels that had a usable coordinate, capped at 50 by limitMapItems. Each item keeps its
     * index in hotelModels; every layer draw, zoom and visible count reads this list.
     */
    private ArrayList<MarkerItem> mapItems;
    /** 缓存 HotelListCacheBean */
    private HotelListCacheBean listCache;


    /*** 用户定位 经纬度坐标 */
    private CtripLatLng userLocation;
    /**
     * Remembered by setPendingLocation so the asynchronous requestCode 2 locating callbacks can
     * still place the centre marker at the right point with the right info-window choice.
     */
    private CtripLatLng pendingLocation;
    private boolean pendingShowInfo;

    /** 酒店标记图层 */
    private HotelClusterLayer clusterLayer;
    /**
     * Draws the markers when more than 20 are involved; its selection is cleared by a plain map
     * click.
     */
    private HotelPriceLayer priceLayer;

    // 标记的介绍信息
    private CtripMarker infoMarker;
    // 用户位置 标记
    private CtripMarker userMarker;

    
    /**
     * Created only when showFilterBar is true; every bindData call on it is guarded by
     * showFilterBar or a null check.
     */
    private HotelFilterBarHolder filterBarHolder;


    /**
     * Keeps the cache bean alive instead of letting the base class remove it, and takes listCache
     * from the passed view data when it has the right type. listCache must be set before
     * setupContent runs, either here or by readIntentExtras.
     */
    public void initObjects() {
        mNeedRemoveCacheBean = false;
        if(mViewData != null && mViewData instanceof HotelListCacheBean)
            listCache = (HotelListCacheBean) mViewData;
    }

    /**
     * The layout has to be set and views bound before setupContent, because setupContent
     * immediately hides views and binds the filter bar.
     */
    public void initView() {
        PageCode = "hotel_inland_listmap";
        setContentView(R.layout.hotel_list_map_layout);
        bindViews();
        setupContent();
    }
    /**
     * mNeedTabBar has to be set before super.onCreate reads it. The session flags are consumed
     * with removeAttribute, so a later opening of the map does not inherit them. Only these two
     * entry paths show the map-to-list button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mNeedTabBar = true;
        super.onCreate(savedInstanceState);
        inquireCache = (HotelInquireMainCacheBean) Session.getSessionInstance().getAttribute("inquire_cache_bean");
        if(Session.getSessionInstance().hasAttribute("from_inquire")) {
            fromInquire = (boolean) Session.getSessionInstance().removeAttribute("from_inquire");
            mapToListView.setVisibility(View.VISIBLE);
        }else if(Session.getSessionInstance().hasAttribute("from_list")) {
            fromList = (boolean)Session.getSessionInstance().removeAttribute("from_list");
            mapToListView.setVisibility(View.VISIBLE);
            // A map opened from the list must finish back to it rather than start a new list, so
            // fromInquire is forced off here.
            fromInquire = false;
        }else {
            mapToListView.setVisibility(View.GONE);
        }
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending address-lookup timeout, and drops a lookup result as cancelled, so no
        // search runs after the activity is gone.
        handler.removeCallbacks(refreshRunnable);
        // The query result and timeout both check this flag, so a lookup still running on its
        // worker thread after destruction does not trigger a search.
        queryCancelled = true;
    }

    /**
     * A nearby-hotel list left in the session takes over: listCache is replaced by a fresh bean
     * holding only that list and the two dates from the intent. PageCode is chosen by comparing
     * the title with two known strings; any other title keeps the default page code.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if(null != intent) {
            if(Session.getSessionInstance().hasAttribute("near_by_hotel_list")) {
                hotelModels = (ArrayList<WiseHotelInfoViewModel>) Session.getSessionInstance().removeAttribute("near_by_hotel_list");
            }
            // Defaults to true, so only callers that pass false get the bare map without filter
            // bar, hint, or location and search buttons.
            showFilterBar = intent.getBooleanExtra("is_show_filter_bar",true);
            if(null != hotelModels) {
                listCache = new HotelListCacheBean();
                listCache.hotelList = hotelModels;
                listCache.checkInDate = intent.getStringExtra("check_in_date");
                listCache.checkOutDate = intent.getStringExtra("check_out_date");
                hotelName = intent.getStringExtra("hotel_name");
                nearByTitle = intent.getStringExtra("hotel_near_by_title");
                if(null != nearByTitle) {
                    if(nearByTitle.equals(getString(R.string.hotel_finalpage_title_samebrand))) {
                        PageCode = "hotel_samebrand_hotels_map";
                    }else if(nearByTitle.equals(getString(R.string.hotel_finalpage_title_near))) {
                        PageCode = "hotel_nearby_hothotelsmap";
                    }
                }
            }
        }

    }

    /**
     * Shared by marker taps and info-window taps; the double-click guard keeps one tap from
     * sending two detail requests.
     */
    private void onHotelMarkerClick(WiseHotelInfoViewModel hotelInfoViewModel) {
        if(!CheckDoubleClick.isFastDoubleClick()) {
            CtripActionLogUtil.logCode("c_hotel_detail");
            openHotelDetail(hotelInfoViewModel);
        }

    }

    /**
     * The whole map and both layers are cleared while the activity is paused; wasPaused tells
     * onResume that a redraw is needed.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.wasPaused = true;
        if(clusterLayer != null) {
            clusterLayer.clear();
        }
        if(priceLayer != null) {
            priceLayer.clear();
        }
        if(infoMarker != null) {
            infoMarker.removeMarker();
        }
        if(mBaiduMap != null) {
            mBaiduMap.clear();
        }
    }

    /**
     * After a pause the map is refreshed (errors are only logged) and the markers are redrawn. The
     * layer is picked from the count of hotels currently visible: for example, 20 visible gives
     * single markers and 21 gives price markers.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wasPaused) {
            if(mBaiduMap != null) {
                try {
                    CtripBaiduMapUtil.refreshMap(mBaiduMap);
                } catch (Exception e) {
                    LogUtil.e("refrsh baidu map:" + e.getMessage());
                }
            }
            wasPaused = false;
            int count = countHotelsOnMap();
            if (count <= 20) {
                showHotelMarkers(mapItems);
                updateCenterMarker(showCenterMarker);
            } else if (count > 20) {
                showPriceMarkers(mapItems);
                updateCenterMarker(showCenterMarker);
            }
        }

        // The filter bar is re-bound on every resume, because a filter fragment or the detail page
        // may have changed listCache while the activity was in the background.
        if(filterBarHolder != null) {
            filterBarHolder.bindData(listCache.filterRoot, listCache.sortType);
            filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_comment_sort_desc), listCache.sortType);
        }
    }

    /**
     * When there is nothing to fit, the viewport is chosen by a fallback chain. A nearby search
     * with a selected distance centres on the entry point with that radius. Otherwise, a city with
     * a valid position coordinate gets radius 15. Anything else shows a fixed point at zoom level
     * 4. Radii use the distance filter's dataValue unit, which addDistanceFilterNode writes in
     * kilometres.
     */
    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        LogUtil.d("HotelListMapActivity  --- > onMapLoaded");
        if (mapItems != null && !mapItems.isEmpty()) {
            zoomToHotels();
        } else {
            CtripLatLng center = null;
            float radius = 0;
            FilterSimpleDataModel selectModule = HotelAdvancedFilterUtils.getChildGroupSelectModel(listCache.filterRoot, "distance");
            if(isNearbySearch() && selectModule != null) {
                center = getEnterLatLng();
                radius = StringUtil.toFloat(selectModule.dataValue);
            }else if(listCache.cityModel != null) {
                BasicCoordinateModel coordModel = listCache.currentPositionModel.coordinateInfoModel;
                if (CTLocationUtil.isValidLocation(coordModel.latitude, coordModel.longitude)) {
                    // In Baidu coordinates with the special-offer switch on, as getEnterLatLng reads it.
                    center = new CtripLatLng(StringUtil.toDouble(coordModel.latitude), StringUtil.toDouble(coordModel.longitude), HotelMapController.isSpecialOfferEnabled());
                }
                radius = 15;
            }




            // A missing centre or a zero radius, such as an unparseable dataValue, falls through
            // to the fixed default view.
            if (center != null && radius > 0) {
                autoZoomByRadium(center, radius);
            } else {
                setMapCenter(CtripBaiduMapUtil.convertStringToLatLng("39.755775", "105.977537"), 4);
            }
        }
    }

    /**
     * Both layers draw on the same Baidu map, so this must run before any show or clear call on
     * them; setupContent calls it before refreshHotelMarkers.
     */
    private void initMapAndLayers() {
        mMapView = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.location_map)).getMapView();
        mBaiduMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.location_map)).getBaiduMap();
        
        clusterLayer = new HotelClusterLayer(this, mBaiduMap);
        priceLayer = new HotelPriceLayer(this, mBaiduMap);
    }

    /**
     * Every pan or zoom end re-evaluates the marker layer, hints and buttons.
     */
    @Override
    public void onMapStatusChangeFinish() {
        super.onMapStatusChangeFinish();
        refreshMapState();
    }

    /**
     * Marker bundles carry a markType string. Normal hotel markers open the detail page directly,
     * while small markers and markers without a type are treated differently: small ones open an
     * info window first, and untyped ones do nothing here.
     */
    @Override
    public void onMarkerClick(CtripMarker marker) {
        super.onMarkerClick(marker);
        Bundle bundle = marker.getExtraInfo();
        if (null != bundle) {
            String markType = bundle.getString("markType");
            if ("hotel_normal_marker_type_with_no_infowindow".equals(markType)) {
                Serializable model = bundle.getSerializable("markObject");
                if (null != model && model instanceof WiseHotelInfoViewModel) {
                    onHotelMarkerClick((WiseHotelInfoViewModel) model);
                }
            } else if ("hotel_small_marker_type_with_infowindow".equals(markType)) {
                showMarkerInfoWindow(marker);
            }
        }
    }

    /**
     * Tapping empty map only clears the price-layer selection.
     */
    @Override
    public void onMapClick(CtripLatLng point) {
        super.onMapClick(point);
        LogUtil.d("HotelListMapActivity  --- > setOnCameraChangeListener" + point.toString());
        clearPriceLayer();
    }

    /**
     * readIntentExtras runs first because it may replace listCache. The map and layers must exist
     * before refreshHotelMarkers draws. Without a filter bar, the hint and the location, recover
     * and search-area buttons are hidden.
     */
    private void setupContent() {
        readIntentExtras();//获得缓存的hotelModel地址信息等
        initMapAndLayers();
        showZoomControls(false);
        hideInfoText();
        if(showFilterBar) {
            initFilterBar();
            filterBarHolder.bindData(listCache.filterRoot, listCache.sortType);
            filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_comment_sort_desc), listCache.sortType);
        }else {
            ViewGroup filterBarContainer = ((ViewGroup) findViewById(R.id.custom_filter_container));
            filterBarContainer.setVisibility(View.GONE);
            mapInfoLayout.setVisibility(View.GONE);
            recoverBtn.setVisibility(View.GONE);
            locationBtn.setVisibility(View.GONE);
            inquireOnScreenBtn.setVisibility(View.GONE);
        }
        refreshHotelMarkers(true);
        bindButtonClicks();
    }
    /**
     * Zoom 10 and above shows the hint and the buttons; below 10 a drag hint replaces them. A
     * non-empty recommendInfo is applied last, so it overrides either hint whenever the hotel list
     * is not empty.
     */
    private void refreshMapState() {
        if (isZoomChanged()) {
            mapZoomLevel = getMapZoomLevel();
            refreshZoomState();
        }
        if (mapZoomLevel >= 10) {
            showButtons = true;
            updateMapHint();
            updateLocationButtons();
        } else {
            showInfoText(getString(R.string.hotel_drag_map), 2);
            hideLocationButtons();
        }
        refreshZoomBtn();
        if(!StringUtil.emptyOrNull(listCache.recommendInfo) && !listCache.hotelList.isEmpty()) {
            showInfoText(listCache.recommendInfo,1);
        }
    }

    private void bindButtonClicks() {
        locationBtn.setOnClickListener(this);
        recoverBtn.setOnClickListener(this);
        inquireOnScreenBtn.setOnClickListener(this);
    }

    /**
     * The holder inflates into the container view and sends its taps to filterClickListener;
     * onAttach has to come before setView.
     */
    private void initFilterBar() {
        filterBarHolder = new HotelFilterBarHolder();
        filterBarHolder.onAttach(this);
        filterBarHolder.setView((ViewGroup) findViewById(R.id.custom_filter_container));
        filterBarHolder.setOnClickListener(filterClickListener);
    }
    
    /**
     * The zoom buttons are base-class fields wired to the base-class listener, and are made
     * visible here regardless of the filter bar.
     */
    private void bindViews() {
        backView = findViewById(R.id.hotel_base_back_button);
        backView.setOnClickListener(this);
        mapToListView = findViewById(R.id.hotel_map_to_list);
        mapToListView.setOnClickListener(this);
        mapInfoText = (TextView) findViewById(R.id.mapShowInfo);
        mapInfoLayout = findViewById(R.id.mapInfoLayout);
        locationBtn = findViewById(R.id.locationBtn);
        recoverBtn = findViewById(R.id.recoverBtn);
        mZoomInBtn = findViewById(R.id.plus_button);
        mZoomOutBtn = findViewById(R.id.zoom_out_button);
        mZoomInBtn.setOnClickListener(mZoomChangeListener);
        mZoomOutBtn.setOnClickListener(mZoomChangeListener);
        mZoomInBtn.setVisibility(View.VISIBLE);
        mZoomOutBtn.setVisibility(View.VISIBLE);
        inquireOnScreenBtn = findViewById(R.id.inquireOnScreenButton);
    }
    /**
     * Goes through onKeyDown rather than finishing directly, so an open filter fragment gets the
     * back press first.
     */
    private void pressBack() {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
    }

    /**
     * The layers are released after the back press is handled.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(clusterLayer != null) {
            clusterLayer.release();
        }
        if(priceLayer != null) {
            priceLayer.release();
        }
    }

    /**
     * showButtons simply mirrors showFilterBar here: with the bar, the recover and search-area
     * buttons show; without it they hide, and the flag is set back to true afterwards.
     */
    private void updateLocationButtons() {
        if (showFilterBar) {
            showButtons = true;
        } else
            showButtons = false;
        if (showButtons) {
            recoverBtn.setVisibility(View.VISIBLE);
            inquireOnScreenBtn.setVisibility(View.VISIBLE);
        } else {
            recoverBtn.setVisibility(View.GONE);
            inquireOnScreenBtn.setVisibility(View.GONE);
            showButtons = true;
        }
    }

    private void hideLocationButtons() {
        recoverBtn.setVisibility(View.GONE);
        inquireOnScreenBtn.setVisibility(View.GONE);
    }

    /**
     * With hotels, the count text is shown. Without hotels, the hint depends on zoom: above 10 a
     * pull hint, below 10 a drag hint, and at exactly 10 the text is left as it was; the buttons
     * are hidden in all three cases.
     */
    private void updateMapHint() {
        if (hotelModels != null && !hotelModels.isEmpty()) {
            showInfoText(buildHotelCountText(), 1);
        } else {
            if(getMapZoomLevel() > 10) {
                showInfoText(getString(R.string.hotel_pull_map), 2);
            }else if(getMapZoomLevel() < 10) {
                showInfoText(getString(R.string.hotel_drag_map), 2);
            }
            hideLocationButtons();
        }

    }

    /**
     * Type 1 uses the blue background and type 2 the gray one with centred text. Any value other
     * than 1 counts as type 2. textCentered records which was used.
     */
    private void showInfoText(String text, int type) {
        mapInfoText.setText(text);
        if (type == 1) {
            mapInfoLayout.setBackgroundResource(R.drawable.map_prompt_bluebg_middle_area);
            mapInfoText.setTextAppearance(getApplicationContext(), R.style.white_text_style);
            textCentered = false;
        } else {
            mapInfoLayout.setBackgroundResource(R.drawable.map_prompt_graybg_middle_area);
            mapInfoText.setGravity(Gravity.CENTER);
            mapInfoText.setTextAppearance(getApplicationContext(), R.style.white_text_style);
            textCentered = true;
        }

        if (mapInfoLayout.getVisibility() != View.VISIBLE)
            mapInfoLayout.setVisibility(View.VISIBLE);

        //后面代码用来判断提示信息是否为多行，为实现自适应，直接居左显示；若不是多行，仍然居中显示
        mapInfoText.post(new Runnable() {

            // getLineCount is only meaningful after layout, so the gravity check is posted to the
            // view. Text that wraps to several lines is left-aligned; a single line stays centred.
            @Override
            public void run() {
                LogUtil.e(">>>>>>>>LineCount at HotelListMapActivity mMapShowInfo.getLineCount = " + mapInfoText.getLineCount());
                if (mapInfoText.getLineCount() > 1) {
                    mapInfoText.setGravity(Gravity.LEFT);
                } else {
                    mapInfoText.setGravity(Gravity.CENTER);
                }
            }
        });
    }

    /**
     * Acts only when the filter bar is hidden; with the bar shown, the hint keeps its text and
     * visibility.
     */
    private void hideInfoText() {
        if(!showFilterBar) {
            mapInfoText.setText("");
            mapInfoLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Builds the hint from an optional filter-keyword prefix and one of three count messages. With
     * no nearby title and more than 50 hotels, it says how many of the total are shown. Example:
     * total 120 with 50 items gives the tips string with 120 and 50. Otherwise it uses the
     * brand/place message when a hotel name exists, else a plain total.
     */
    private String buildHotelCountText() {
        StringBuilder stringBuilder = new StringBuilder();
        int total = listCache.hotelTotal;
        // Without the filter bar, the bean only holds the passed list, so its size replaces the
        // server total.
        if(!showFilterBar) {
            total = listCache.hotelList.size();
        }
        String keyword = listCache.filterRoot.getSelectFilterTextForMap();
        if (!TextUtils.isEmpty(keyword)) {
            stringBuilder.append(getString(R.string.hotel_list_searchwith) + keyword);
            stringBuilder.append(" ");
        }
        // With no items built yet, the shown count is taken as 50, the cap applied by
        // limitMapItems.
        int showCount = mapItems != null ? mapItems.size() : 50;
        if (null == nearByTitle && total > 50) {
            stringBuilder.append(getResources().getString(R.string.hotel_map_tips, total, showCount));
        } else if(!TextUtils.isEmpty(hotelName)) {
            stringBuilder.append(getResources().getString(R.string.hotel_brand_place_count, hotelName, nearByTitle,total));
        } else {
            stringBuilder.append(getResources().getString(R.string.hotel_map_hotel_count,total + ""));
        }
        return stringBuilder.toString();
    }

    /**
     * Rebuilds hotelModels and mapItems from listCache and redraws. Per hotel, a Baidu coordinate
     * is used and the scan stops when the special-offer switch is on. Otherwise the last Gaode
     * coordinate wins. Example: [GD a, BD b, GD c] gives b with the switch on and c with it off.
     * Hotels without a valid coordinate get no marker.
     */
    private void refreshHotelMarkers(boolean zoomToHotels) {
        if(listCache.isInterestedHotel) {
            hotelModels = new ArrayList<WiseHotelInfoViewModel>();
        }else {
            ArrayList<WiseHotelInfoViewModel> temp = new ArrayList<WiseHotelInfoViewModel>();
            temp.addAll(listCache.hotelList);
            temp.addAll(listCache.localRelateHotelList);
            if (hotelModels == null) {
                hotelModels = new ArrayList<WiseHotelInfoViewModel>();
            }
            hotelModels = temp;
        }
        mapItems = new ArrayList<MarkerItem>();

        if(hotelModels != null && !hotelModels.isEmpty()) {
            for(WiseHotelInfoViewModel hotelModel : hotelModels) {
                CtripLatLng location = null;
                for(BasicCoordinateModel coordinate : hotelModel.hotelActiveInfoModel.coordinateItemList) {
                    if(HotelMapController.isSpecialOfferEnabled() && coordinate.coordinateEType == BasicCoordinateTypeEnum.BD ) {//是百度坐标、设置不转换
                        location = toCtripLatLng(coordinate,true);
                        break;
                    }else if(coordinate.coordinateEType == BasicCoordinateTypeEnum.GD) {//取高德坐标
                        location = toCtripLatLng(coordinate,false);
                    }
                }
                if(location != null) {
                    MarkerItem item = new MarkerItem(location,hotelModel,hotelModels.indexOf(hotelModel));
                    mapItems.add(item);
                }
            }

            // The 50-item cap is applied before the layer choice, so the choice uses at most 50
            // items; the threshold here is the list size, not the visible count.
            limitMapItems();

            if(mapItems.size() <= 20) {
                showHotelMarkers(mapItems);
            }else {
                showPriceMarkers(mapItems);
            }
            
            // The cached user position is placed only on the first load, so later refreshes do not
            // overwrite a position the user located.
            if(firstLoad) {
                useCachedCoordinate();
                firstLoad = false;
            }

            refreshCenterMarker();
            updateMapHint();
            if(zoomToHotels) {
                zoomToHotels();
            }
        }else {
            // An empty result still clears the old markers and redraws the centre marker. Zooming
            // then falls back to the distance radius or an empty span.
            clearHotelLayers();
            if(firstLoad) {
                useCachedCoordinate();
                firstLoad = false;
            }
            refreshCenterMarker();

            if(zoomToHotels) {
                zoomToHotels();
            }
        }
    }

    /**
     * Returns null when the strings do not form a valid location. The third constructor argument
     * marks the point as already in Baidu coordinates; without it, the point is built from the
     * plain two-argument constructor.
     */
    private CtripLatLng toCtripLatLng(BasicCoordinateModel coordinate,boolean isBaiduLatLng) {
        String lat = coordinate.latitude;
        String lng = coordinate.longitude;
        CtripLatLng location = null;
        if(CTLocationUtil.isValidLocation(lat, lng)) {
            double dlat = StringUtil.toDouble(lat);
            double dlng = StringUtil.toDouble(lng);
            location = new CtripLatLng(dlat, dlng);

            if(isBaiduLatLng) {
                location = new CtripLatLng(dlat, dlng,true);
            }
        }
        return location;
    }
    /**
     * Keeps a 50-item window around the hotel at Key_Hotel_First_Position (0 when absent), so that
     * hotel is the 25th kept when possible. Example with 80 items: position 10 keeps 0–49,
     * position 60 keeps 30–79 because 80−60 ≤ 25, and position 40 keeps 16–65.
     */
    private void limitMapItems() {
        if (mapItems != null && mapItems.size() > 50) {
            ArrayList<MarkerItem> keptItems = new ArrayList<MarkerItem>();
            int size = mapItems.size();
            int position = 0;
            if(mExtraData!=null){
            	position = mExtraData.getInt("Key_Hotel_First_Position", 0);
            }
            if (position <= 24) {
                for (int i = 0; i < 50; i++) {
                    keptItems.add(mapItems.get(i));
                }
            } else if (size - position <= 25) {
                for (int i = size - 50; i < size; i++) {
                    keptItems.add(mapItems.get(i));
                }
            } else {
                int beginIndex = position - 24;
                for (int i = 0; i < 50; i++) {
                    keptItems.add(mapItems.get(beginIndex));
                    beginIndex++;
                }
            }
            mapItems = keptItems;
        }
    }

    /**
     * -180 is compared against as the cached-location placeholder. A cached position is used only
     * when none has been located yet.
     */
    private void useCachedCoordinate() {
        if (userLocation == null && (-180.0 != CTLocationUtil.getCachedLongitude() && -180.0 != CTLocationUtil.getCachedLatitude())) {
            CTCoordinate2D coordinate = HotelUtil.getCacheCoordidate();
            if(coordinate != null) {
                if(HotelMapController.isSpecialOfferEnabled()) {
                    userLocation = new CtripLatLng(coordinate.latitude,coordinate.longitude,true);
                }else {
                    userLocation = new CtripLatLng(coordinate.latitude,coordinate.longitude);
                }
            }
            setUserMarker(userLocation);

        }
    }

    /**
     * 为地图中心添加标记。
     */
    private void refreshCenterMarker() {
        // Redraws the entry-point marker with its info window open.
        updateCenterMarker(true);
    }

    /**
     * The centre marker always sits at the entry point from getEnterLatLng, not at the current map
     * centre.
     */
    private void updateCenterMarker(boolean showInfo) {
        CtripLatLng latLng = getEnterLatLng();
        setPendingLocation(latLng, showInfo);
    }


    /**
     * A nearby search with a selected distance zooms to that radius around the entry point.
     * Otherwise the view spans every marker item.
     */
    private void zoomToHotels() {

        FilterSimpleDataModel selectModule = HotelAdvancedFilterUtils.getChildGroupSelectModel(listCache.filterRoot, "distance");
        if (isNearbySearch() && selectModule != null) {

            autoZoomByRadium(getEnterLatLng(), StringUtil.toFloat(selectModule.dataValue));
        } else {
            List<CtripLatLng> poiList = new ArrayList<CtripLatLng>();
            for(MarkerItem item : mapItems) {
                poiList.add(item.getCtripLatLng());
            }
            autoZoomToSpan(true, poiList.toArray(new CtripLatLng[poiList.size()]));
        }
    }

    /**
     * A null enter type counts as city centre. City-centre entry uses the position model's
     * coordinate and returns null when it is invalid. Every other type uses listCache.latitude and
     * longitude. With the special-offer switch on, the strings are read as Baidu coordinates;
     * otherwise the util converts them.
     */
    private CtripLatLng getEnterLatLng() {
        CtripLatLng latLng = null;
        HotelInquireMainCacheBean.HotelListEnterType enterType = listCache.enterType;
        if ((enterType == null ? HotelInquireMainCacheBean.HotelListEnterType.CITY_CENTER : enterType) == HotelInquireMainCacheBean.HotelListEnterType.CITY_CENTER) {//从城市中心进入
            //设置中心点

            BasicCoordinateModel coordModel = listCache.currentPositionModel.coordinateInfoModel;
            if (CTLocationUtil.isValidLocation(coordModel.latitude, coordModel.longitude)) {
                if(HotelMapController.isSpecialOfferEnabled()) {
                    latLng = new CtripLatLng(StringUtil.toDouble(coordModel.latitude), StringUtil.toDouble(coordModel.longitude),true);
                }else {
                    latLng = CtripBaiduMapUtil.convertStringToLatLng(coordModel.latitude, coordModel.longitude);
                }
            }
        } else {
            String lat = listCache.latitude;
            String lon = listCache.longitude;
            if(HotelMapController.isSpecialOfferEnabled()) {
                latLng = new CtripLatLng(StringUtil.toDouble(lat), StringUtil.toDouble(lon),true);
            }else {
                latLng = CtripBaiduMapUtil.convertStringToLatLng(lat, lon);
            }


        }

        return latLng;
    }

    /**
     * Every non-city-centre entry counts as nearby. A city-centre entry counts only when the
     * position has both coordinate strings and its keywordType is 1, 5, 7 or 8; for example,
     * keywordType 2 with coordinates gives false.
     */
    private boolean isNearbySearch() {
        boolean isNearby = true;
        HotelInquireMainCacheBean.HotelListEnterType enterType = listCache.enterType;
        if ((enterType == null ? HotelInquireMainCacheBean.HotelListEnterType.CITY_CENTER : enterType) == HotelInquireMainCacheBean.HotelListEnterType.CITY_CENTER) {//从城市中心进入
            CurrentPosotionEntityModel position = listCache.currentPositionModel;
            BasicCoordinateModel coordModel = position.coordinateInfoModel;
            isNearby = (!StringUtil.emptyOrNull(coordModel.latitude) && !StringUtil.emptyOrNull(coordModel.longitude))
                    && (1 == position.keywordType || 5 == position.keywordType || 7 == position.keywordType || 8 == position.keywordType);
        } else {
            isNearby = true;
        }
        return isNearby;
    }

    private void clearPriceLayer() {
        if (priceLayer != null) {
            priceLayer.clearSelection();
        }
    }

    /**
     * Layers swap only when the visible count crosses 20 against the current mode: price mode with
     * fewer than 20 switches to single markers, single mode with more than 20 switches to price
     * markers. Exactly 20 keeps the current mode. Below zoom 10, the drag hint replaces the
     * buttons.
     */
    private void refreshZoomState() {
        int count = countHotelsOnMap();
        if (this.clusterMode && count < 20) {
            showHotelMarkers(mapItems);
            updateCenterMarker(showCenterMarker);
        } else if (!this.clusterMode && count > 20) {
            showPriceMarkers(mapItems);
            updateCenterMarker(showCenterMarker);
        }
        if (this.mapZoomLevel < 10) {
            showInfoText(getString(R.string.hotel_drag_map), 2);
            hideLocationButtons();
        } else {
            if (this.textCentered) {
                hideInfoText();
            }
            showButtons = true;
            updateLocationButtons();
        }
    }

    /**
     * Passes every item position to the base-class counter, so the result depends on the current
     * viewport and changes as the map moves.
     */
    private int countHotelsOnMap() {
        List<CtripLatLng> poiList = new ArrayList<CtripLatLng>();
        for(MarkerItem item : mapItems) {
            poiList.add(item.getCtripLatLng());
        }
        return countMarkerOnMap(poiList);
    }


    /**
     * The first call only records the level and reports no change; later calls compare with the
     * stored level without updating it, which refreshMapState does.
     */
    private boolean isZoomChanged() {
        boolean isZoomChanged = false;
        if (mapZoomLevel == 0) {
            mapZoomLevel = getMapZoomLevel();
        } else if (mapZoomLevel != getMapZoomLevel()) {
            isZoomChanged = true;
        }
        return isZoomChanged;
    }

    /**
     * 点击查询所有，重新计算有酒店的经纬度中心点，然后重新zoom。
     */
    private void reZoomToHotels() {
        zoomToHotels();
    }

    /**
     * Timeout fallback posted 30 seconds after a lookup starts. It marks the query as timed out,
     * so a late geocode result is dropped, then searches the current centre with queryAddress
     * still null. A cancelled query does nothing.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (!queryCancelled) {
                queryTimedOut = true;
                CtripLatLng latLng = getMapCenter(HotelMapController.isSpecialOfferEnabled());
                if (latLng != null) {
                    searchHotelsAtCoordinate(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                }
            }
        }
    };

    /**
     * 排序popWindow 弹窗
     *
     * @param parentView
     */
    private void showSortPopWindow(View parentView) {

        // Sale listings get sort list type 4 and all others type 2; the same number is passed to
        // the constructor and to the generator.
        int sortListType;
        if(listCache.hotelCategoryType == HotelDefine.HotelCategoryType.Sale) {
            sortListType = 4;
        }else {
            sortListType = 2;
        }
        List<HotelSortPopWindow.HotelSortModel> sortList = new HotelSortTypeList(sortListType).generateSortListByType(sortListType);
        HotelSortPopWindow hotelSortPopWindow = new HotelSortPopWindow(this, sortList, true, listCache.sortType);
        hotelSortPopWindow.showHotelSortPopWindow(parentView);

        // The bar is re-bound with the old sort type before searching, because listCache.sortType
        // only changes in requestHotelList's success callback.
        hotelSortPopWindow.setHotelSortPopWindow(new HotelSortPopWindow.IHotelSortPopWindow() {
            @Override
            public void OnSortListItemClick(HotelSortPopWindow.HotelSortModel hotelSortModel) {
                filterBarHolder.bindData(listCache.filterRoot, listCache.sortType);

                filterBarHolder.writeActionCode(hotelSortModel.getSortTypeOfHotel(), false,true);
                filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_comment_sort_desc), listCache.sortType);
                searchHotelsByFilter(listCache.filterRoot,hotelSortModel.getSortTypeOfHotel(),listCache.checkInDate,listCache.checkOutDate,listCache.isTodayBeforeDawn);
            }


        });
    }


    /**
     * Resolves coordinates and enter type for a filter search. A location coordinate on the filter
     * root wins over the keyword group's, and either makes the search a landmark one. Current,
     * location and destination-city entries keep the cached point unless a location node, location
     * keyword or direct keyword is selected, which resets to city centre. Any other type always
     * resets to city centre.
     */
    private void searchHotelsByFilter(HotelAdvancedFilterRoot filterRoot, HotelInquireMainCacheBean.SortTypeOfHotel sortType,String checkInDate,String checkOutDate,boolean isTodayBeforeDawn) {
        CityModel cityModel = listCache.cityModel;

        String latitude = listCache.latitude;
        String longitude = listCache.longitude;
        HotelInquireMainCacheBean.HotelListEnterType listEnterType = listCache.enterType;

        KeywordFilterGroup keywordFilterGroup = filterRoot.getKeywordFilterGroup();
        String[] coordinate = keywordFilterGroup.getLocationCoordinate();
        String[] newCoordinate = filterRoot.getLocationCoordinate();
        if (newCoordinate != null) {
            latitude = newCoordinate[0];
            longitude = newCoordinate[1];
            listEnterType = HotelInquireMainCacheBean.HotelListEnterType.LANDMARK;
        } else if (coordinate != null) {
            latitude = coordinate[0];
            longitude = coordinate[1];
            listEnterType = HotelInquireMainCacheBean.HotelListEnterType.LANDMARK;
        } else if (listEnterType == HotelInquireMainCacheBean.HotelListEnterType.CURRENT
                || listEnterType == HotelInquireMainCacheBean.HotelListEnterType.LOCATION
                || listEnterType == HotelInquireMainCacheBean.HotelListEnterType.DESTINATION_CITY) {
            FilterNode locationNode = filterRoot.getVirtualFilterRoot("filter_root_location");
            if (locationNode.isSelected() || keywordFilterGroup.isLocationNodeSelected() || filterRoot.isSelectDirectSearchKeyword()) {
                latitude = "";
                longitude = "";
                listEnterType = HotelInquireMainCacheBean.HotelListEnterType.CITY_CENTER;
            }
        } else {
            latitude = "";
            longitude = "";
            listEnterType = HotelInquireMainCacheBean.HotelListEnterType.CITY_CENTER;

        }
        // A search from the user's location goes out without a city, so the server places it by
        // coordinates alone.
        if (listEnterType == HotelInquireMainCacheBean.HotelListEnterType.LOCATION) {
            cityModel = null;
        }

        requestHotelList(cityModel, latitude, longitude, filterRoot,sortType, listEnterType,checkInDate,checkOutDate,isTodayBeforeDawn);

    }
    private void searchWithFilterRoot(HotelAdvancedFilterRoot filterRoot) {
        searchHotelsByFilter(filterRoot,listCache.sortType,listCache.checkInDate,listCache.checkOutDate,listCache.isTodayBeforeDawn);

    }

    /**
     * Without a network connection, only an error dialog is shown. Otherwise the flags and the
     * previous address are reset before the worker thread starts. The progress dialog's tag ties
     * its cancel button to queryCancelled in onSingleBtnClick, and the timeout is posted before
     * the thread starts so it is armed for the whole lookup.
     */
    private void queryAddressAtCenter() {
        if (!NetworkStateUtil.checkNetworkState()) {
            showErrorInfo("net_connected_dialog", getResources().getString(R.string.app_tip), getString(R.string.hotel_net_unable), "", false, false);
        }
        else {
            // No centre means no lookup, dialog or timeout at all.
            final CtripLatLng mapCenter = getMapCenter();
            if (mapCenter != null) {
                queryTimedOut = false;
                queryCancelled = false;
                queryAddress = null;
                // 开始查地址
                showProcessDialog("", getString(R.string.hotel_in_response), "list_map_query_dialog", false, true, false);
                handler.postDelayed(refreshRunnable, 30 * 1000);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reverse geocoding blocks, so it runs off the main thread; the address is
                        // handed back through the handler.
                        CTGeoAddress address = CTLocationUtil.getAddrByCoordinate(mapCenter.latitude, mapCenter.longitude);
                        // A result that comes after cancel or timeout is dropped. Otherwise the
                        // timeout is removed before the message is sent; the main thread checks
                        // both again, so only one search runs.
                        if (!queryCancelled && !queryTimedOut) {
                            handler.removeCallbacks(refreshRunnable);
                            Message msg = handler.obtainMessage(QUERY_ADDRESS_SUCCESS, address);
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Builds a filter root from the looked-up address and sends a nearby request. Same city: the
     * current root is saved, its location and keyword picks are cleared, and the sort is kept.
     * Different city: a fresh root for that city, sorted by distance. Unknown city: the default
     * root sorted by distance. No address at all: the default root with the default sort.
     */
    private void searchHotelsAtCoordinate(String lat, String lon) {


        CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), "list_map_query_dialog");


        // Earlier saved filter states are dropped first, so the save below is the one state
        // restoreAllFilterRoot brings back if the request fails.
        if(listCache.filterRoot != null) {
            listCache.filterRoot.discardAllHistory();
        }
        if (queryAddress != null) {
            //从地址获取城市信息
            CityModel newCityModel = CtripCityModelUtil.getCityModelFromAddress(queryAddress, "hotelLocation");
            if (newCityModel != null && !StringUtil.emptyOrNull(newCityModel.cityName)) {//如果成功查询到城市信息，先判断是否与历史城市同一城市，否则重置cityModel,locationNode,keywordNode

                CityModel cacheCity = listCache.cityModel;
                cacheCity = cacheCity == null ? new CityModel() : cacheCity;
                // A missing cached city is replaced by an empty model, so the name comparison
                // always counts as a city change.
                if (newCityModel.cityName.equals(cacheCity.cityName)) {//如果cityModel未换，记录历史后，重置locationNode,keywordNode

                    HotelAdvancedFilterRoot oldRoot = listCache.filterRoot;
                    // Saved before the location and keyword groups are cleared, so a failed or
                    // cancelled request can restore what the user had.
                    oldRoot.save();
                    oldRoot.getVirtualFilterRoot("filter_root_location").resetFilterTree(true);
                    HotelAdvancedFilterUtils.clearKeywordFilterGroup(oldRoot);
                    addDistanceFilterNode(oldRoot);
                    requestNearbyHotels(listCache.cityModel,lat, lon, oldRoot,listCache.sortType);
                } else {//如果cityModel已换。更换cityRoot
                    HotelAdvancedFilterRoot newRoot = HotelAdvancedFilterRoot.getNewCityFilterRoot(null, newCityModel);
                    addDistanceFilterNode(newRoot);
                    requestNearbyHotels(newCityModel, lat, lon, newRoot,HotelInquireMainCacheBean.SortTypeOfHotel.Distance_UP);
                }
            } else {//如果不能查询到城市信息，直接使用默认的defaultRoot

                HotelAdvancedFilterRoot defaultRoot = HotelAdvancedFilterRoot.getDefaultFilterRoot();
                addDistanceFilterNode(defaultRoot);
                requestNearbyHotels(null, lat, lon,defaultRoot,HotelInquireMainCacheBean.SortTypeOfHotel.Distance_UP);
            }
            // The formatted address becomes the centre marker's title for current-location
            // searches in getLocationRemark.
            listCache.distanceInfo = queryAddress.formattedAddress;
        } else {
            HotelAdvancedFilterRoot defaultRoot = HotelAdvancedFilterRoot.getDefaultFilterRoot();
            addDistanceFilterNode(defaultRoot);

            requestNearbyHotels(null, lat, lon,defaultRoot,HotelInquireMainCacheBean.SortTypeOfHotel.CTRIP);
            listCache.distanceInfo = "";
        }



    }

    /**
     * The filter radius is the base-class screen radius divided by 1000, so the server searches
     * roughly what is visible; dataValue holds the raw float and dataName the formatted label.
     */
    private void addDistanceFilterNode(HotelAdvancedFilterRoot filterRoot) {
        float distance = getMapScreenRadius() / 1000.0F;
        FilterSimpleDataModel model = new FilterSimpleDataModel();
        model.dataName = formatDistance(distance);
        model.dataValue = String.valueOf(distance);
        model.dataType = "distance";
        filterRoot.addSelectNode(model);
    }

    /**
     * Values of 1 and up are rounded to one decimal with a trailing ".0" removed; smaller values
     * are shown as whole meters. Examples: 2.345 gives "2.3" plus the km suffix, 3.0 gives "3",
     * and 0.456 gives "456" plus the meter suffix.
     */
    private String formatDistance(float distance) {
        String result;
        if (distance >= 1) {
            String formatStr = String.format("%.1f", Math.round(distance * 10) / 10f);
            if (formatStr.endsWith(".0")) {
                formatStr = formatStr.substring(0, formatStr.length() - 2);
            }
            result = formatStr + getString(R.string.hotel_km);
        } else {
            result = Math.round(distance * 1000) + getString(R.string.hotel_meter);
        }
        return result;
    }

    /**
     * Tries a known position first, then the cached fix, then a live request (which needs the
     * location feature and a network), and otherwise asks the user to turn location on.
     */
    private void locateUser() {
        if(userLocation != null) {
            setUserMarker(userLocation);
            setMapCenter(userLocation);
        }else if (CTLocationUtil.getCachedCoordinate() != null && (-180.0 != CTLocationUtil.getCachedLongitude() && -180.0 != CTLocationUtil.getCachedLatitude())) {
            useCachedLocation();
        } else if (CTLocationUtil.isLocationFeatureEnabled(getApplication())) {
            if (NetworkStateUtil.checkNetworkState()) {
                requestLocation(1);
            } else {
                showErrorInfo("net_connected_dialog", getResources().getString(R.string.app_tip), getString(R.string.hotel_net_unable), "", false, false);
            }
        } else {
            String msg = getString(R.string.hotel_enable_location);
            showErrorInfo("enable_location_dialog", getString(R.string.hotel_get_location_failure_title), msg, getString(R.string.app_cancel), true, true);
        }
    }

    private void useCachedLocation() {
        CTCoordinate2D coordinate = HotelUtil.getCacheCoordidate();
        setUserLocation(coordinate);
    }

    /**
     * With the special-offer switch on, the fix is converted from Gaode to Baidu coordinates.
     * CTCoordinate2D is built longitude first, matching the order used here.
     */
    private void onLocationSuccess(CTCoordinate2D coordinate2D) {
        CTCoordinate2D newCoord = null;
        if(HotelMapController.isSpecialOfferEnabled()) {
            CtripLatLng newLatlng = CtripBaiduMapUtil.convertAmapDoubleLatLngToBaidu(coordinate2D.latitude, coordinate2D.longitude);
            newCoord =new CTCoordinate2D(newLatlng.longitude,newLatlng.latitude);
        }else {
            newCoord =new CTCoordinate2D(coordinate2D.longitude,coordinate2D.latitude);
        }

        setUserLocation(newCoord);
    }

    /**
     * Builds the point with or without the Baidu flag to match the switch, replaces the user
     * marker, and recentres the map on it.
     */
    private void setUserLocation(CTCoordinate2D coordinate) {
        if(HotelMapController.isSpecialOfferEnabled()) {
            userLocation = new CtripLatLng(coordinate.latitude,coordinate.longitude,true);
        }else {
            userLocation = new CtripLatLng(coordinate.latitude,coordinate.longitude);
        }

        setUserMarker(userLocation);
        if (userLocation != null)
            setMapCenter(userLocation);
        else {
            showErrorInfo("location_failure", "",getResources().getString(R.string.hotel_positionFailed), "", true, true);
        }
    }

    private CTLocationListener locationListener = new CTLocationListener() {
        // Used only for requestCode 1 locating. Success and failure both close the progress
        // dialog; only a coordinate failure offers the retry dialog, and address or city results
        // are ignored.
        @Override
        public void onCoordinateSuccess(CTCoordinate2D coordinate2D) {
            super.onCoordinateSuccess(coordinate2D);
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), "location_dialog");
            onLocationSuccess(coordinate2D);
        }

        @Override
        public void onGeoAddressSuccess(CTGeoAddress ctGeoAddress) {
            super.onGeoAddressSuccess(ctGeoAddress);

        }

        @Override
        public void onLocationCtripCity(CTCtripCity ctCtripCity) {
            super.onLocationCtripCity(ctCtripCity);
        }

        @Override
        public void onLocationFail(CTLocation.CTLocationFailType type) {
            super.onLocationFail(type);
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), "location_dialog");
            if(type == CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate) {//坐标定位失败
                showGpsFailureDialog();
            }
        }
    };

    /**
     * Handle returned by startLocating for requestCode 1, kept so the dialog's cancel button can
     * stop that request.
     */
    private Object locationTask;
    /**
     * On Android M and later, the permission helper returns true when it had to ask. In that case
     * nothing starts now; onPermissionsGranted calls back with the same code. Code 1 locates the
     * user behind a progress dialog. Code 2 only looks up an address title for the pending centre
     * marker, with a 15-second timeout.
     */
    private void requestLocation(int requestCode) {
        boolean isPermissionOpen = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isPermissionOpen = !HotelPermissionUtils.requestPermissionsByActivity(this, this, requestCode, HotelPermissionUtils.sLocationPermissionList);
        }
        if(isPermissionOpen){
            if(requestCode == 1) {
                locationTask = CTLocationManager.getInstance(CtripBaseApplication.getInstance()).startLocating(locationListener);
                showProcessDialog("", "正在定位……", "location_dialog", false, true, false);
            }else if(requestCode == 2) {
                CTLocationManager.getInstance(CtripBaseApplication.getInstance()).startLocating(GPS_TIMEOUT, new CTLocationListener() {
                    @Override
                    public void onLocationFail(CTLocation.CTLocationFailType type) {
                        // When the lookup fails, the marker still appears, with a default title,
                        // at the location saved by setPendingLocation.
                        String title = HotelUtils.getStringFromId(R.string.hotel_mapView_mark_location_default);
                        addLocationMarker(pendingShowInfo,title, pendingLocation);
                    }

                    @Override
                    public void onGeoAddressSuccess(CTGeoAddress ctGeoAddress) {
                        super.onGeoAddressSuccess(ctGeoAddress);
                        if(ctGeoAddress != null) {
                            String title = ctGeoAddress.formattedAddress;
                            addLocationMarker(pendingShowInfo,title, pendingLocation);
                        }
                    }
                });
            }
        }

    }

    private void showGpsFailureDialog() {
        showExecuteInfoDialog("", getString(R.string.hotel_gps_failure), "gps_failure_handle_dialog", true, true, getString(R.string.hotel_common_retry), getString(R.string.hotel_short_address));
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Any old centre marker is removed first. Non-location entries get their title from
     * getLocationRemark. Location entries use positionRemark when present. Otherwise, for a
     * current-location entry, they use the cached address or an asynchronous requestCode 2 lookup.
     * Any other entry reverse-geocodes on a worker thread and posts the marker back to the UI
     * thread; a null address leaves no marker.
     */
    private void setPendingLocation(CtripLatLng location, boolean showInfo) {
        pendingLocation = location;
        pendingShowInfo = showInfo;
        if(infoMarker != null) {
            infoMarker.removeMarker();
        }
        if (listCache.enterType != HotelInquireMainCacheBean.HotelListEnterType.LOCATION) {
            String remark = getLocationRemark();
            addLocationMarker(showInfo, remark, location);
        } else {
            String positionRemark = listCache.currentPositionModel.positionRemark;
            if (TextUtils.isEmpty(positionRemark)) {
                Object isCurrentLocation = Session.getSessionInstance().getAttribute("is_current_location");
                if (null != isCurrentLocation && (boolean) isCurrentLocation) {//若由定位进入
                    String addressResult = CTLocationUtil.getCachedFormattedAddress();
                    if (TextUtils.isEmpty(addressResult)) {
                        requestLocation(2);
                    } else {
                        addLocationMarker(showInfo, addressResult, location);
                    }
                } else {
                    final boolean finalShowInfo = showInfo;
                    final CtripLatLng finalLocation = location;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CTGeoAddress addressResult = reverseGeocodeCenter();
                            if (addressResult != null) {
                                final String title = addressResult.formattedAddress;
                                handler.post(new AddLocationMarkerTask(finalShowInfo, title, finalLocation));
                            }
                        }
                    }).start();
                }
            } else {
                addLocationMarker(showInfo, positionRemark, location);
            }
        }
    }

    private CTGeoAddress reverseGeocodeCenter() {

        // Cached coordinates stored as Baidu, or the special-offer switch, route the lookup to the
        // Baidu geocoder; otherwise the strings are parsed and the location util is used. This
        // blocks, so setPendingLocation calls it off the main thread.
        if (listCache.isBaiduLatLng) {
            return HotelMapController.reverseGeocodeBaidu(listCache.latitude, listCache.longitude);
        } else if (HotelMapController.isSpecialOfferEnabled()) {
            return HotelMapController.reverseGeocodeBaidu(listCache.latitude, listCache.longitude);
        } else {
            double cptLat = StringUtil.toDouble(listCache.latitude);
            double cptLong = StringUtil.toDouble(listCache.longitude);
            return CTLocationUtil.getAddrByCoordinate(cptLat, cptLong);
        }
    }

    /**
     * Re-entering with the same code runs the branch that was skipped while permission was
     * pending.
     */
    @Override
    public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
        requestLocation(requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {

    }

    /**
     * When the platform wants a rationale, permission is asked again with the same code; an empty
     * list skips the request.
     */
    @Override
    public void onShowRequestPermissionRationale(int requestCode, boolean shouldShowRequestPermissionRationale, String... permissions) {
        if(permissions != null && permissions.length > 0)
            PermissionsDispatcher.requestPermissions(this,requestCode,permissions);
    }

    @Override
    public void onPermissionsError(int requestCode, int[] grantResults, String errorMessage, String... permissions) {

    }

    /**
     * Carries the marker arguments from the geocoding worker thread to the main thread through
     * handler.post.
     */
    private class AddLocationMarkerTask implements Runnable{
        private boolean withInfoWindow;
        private String markerTitle;
        private CtripLatLng location;

        AddLocationMarkerTask(boolean withInfoWindow,String markerTitle,CtripLatLng location) {
            this.withInfoWindow = withInfoWindow;
            this.markerTitle = markerTitle;
            this.location = location;
        }

        @Override
        public void run() {
            addLocationMarker(withInfoWindow,markerTitle,location);
        }
    }

    /**
     * Does nothing before the map exists or with no location. An empty title gives a bare marker
     * without extra info, which never opens an info window. Otherwise the title is stored under
     * markerTitle for showMarkerInfoWindow.
     */
    private void addLocationMarker(boolean withInfoWindow,String markerTitle,CtripLatLng location) {
        if(null != mBaiduMap) {
            if(null != location) {
                // a lookup that ends after another one replaces its marker
                if(infoMarker != null) {
                    infoMarker.removeMarker();
                }
                if(StringUtil.emptyOrNull(markerTitle)) {
                    infoMarker = addNormalMarker(location, R.drawable.map_red_marker,null);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("markerTitle",markerTitle);
                    infoMarker = addNormalMarker(location, R.drawable.map_red_marker, bundle);
                    if(withInfoWindow) {
                        showMarkerInfoWindow(infoMarker);
                    }
                }
            }

        }
    }
    /**
     * Fills the info window from the marker's bundle. With a hotel model, the arrow shows and
     * marker types 2 and 4 add a tag icon, type 4 tinted orange. Without one, both images are
     * hidden. The window sits 47 pixels above the marker; tapping it opens the hotel detail only
     * when the bundle holds a hotel.
     */
    private void showMarkerInfoWindow(final CtripMarker marker) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View infoView = inflater.inflate(R.layout.hotel_custome_infowindow_layout,null);
        TextView textView = (TextView) infoView.findViewById(R.id.infowindow_title);
        SVGImageView svgImageView = (SVGImageView) infoView.findViewById(R.id.infowindow_price_tagview);
        ImageView imageView = (ImageView) infoView.findViewById(R.id.infowindow_right_arrow);

        if(marker.getExtraInfo() != null)
            textView.setText(marker.getExtraInfo().getString("markerTitle"));

        WiseHotelInfoViewModel hotelInfoViewModel = null;
        Bundle bundle = marker.getExtraInfo();
        if(bundle != null) {
            Serializable model = bundle.getSerializable("markObject");
            if(model instanceof WiseHotelInfoViewModel) {
                hotelInfoViewModel = (WiseHotelInfoViewModel) model;
            }
        }
        if (null == hotelInfoViewModel) {
            svgImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);

            if(markerInfoPending) {
                markerInfoPending = false;
            }

        } else {
            int markerType = HotelMarkerManager.getMarkerType(hotelInfoViewModel);
            if (markerType == 2) {
                svgImageView.setSvgSrc(R.drawable.amap_fangan_window_tag,HotelListBaiduMapActivity.this);
                svgImageView.setVisibility(View.VISIBLE);
            } else if (markerType == 4) {
                int color = Color.parseColor("#ff6c00");
                svgImageView.setSvgPaintColor(color);
                svgImageView.setSvgSrc(R.drawable.amap_fangan_window_tag,HotelListBaiduMapActivity.this);
                svgImageView.setVisibility(View.VISIBLE);
            } else {
                svgImageView.setVisibility(View.GONE);
            }

            imageView.setVisibility(View.VISIBLE);
        }
        addInfoWindow(infoView, marker.getPosition() , -47, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                Bundle bundle = marker.getExtraInfo();
                if(bundle != null) {
                    Serializable model = bundle.getSerializable("markObject");
                    if(model instanceof WiseHotelInfoViewModel) {
                        onHotelMarkerClick((WiseHotelInfoViewModel) model);
                    }
                }
            }
        });
    }

    /**
     * positionRemark wins when present. Otherwise the title depends on the enter type: the city
     * name with a city-centre suffix, the cached address, or "longitude,latitude" when that
     * address is null (for example "121.4,31.2"). Current-location entries use distanceInfo;
     * landmark entries use the selected landmark or keyword name. An empty result becomes the
     * default title.
     */
    private String getLocationRemark() {
        String title;
        CurrentPosotionEntityModel currentPositionModel = listCache.currentPositionModel;
        String positionRemark = currentPositionModel.positionRemark;
        HotelInquireMainCacheBean.HotelListEnterType enterType = listCache.enterType;
        CityModel cityModel = listCache.cityModel;
        if (StringUtil.emptyOrNull(positionRemark)) {
            enterType = enterType == null ? HotelInquireMainCacheBean.HotelListEnterType.CITY_CENTER : enterType;
            switch (enterType) {
                case CITY_CENTER:
                    if (cityModel != null)
                        positionRemark = cityModel.cityName + "市(市中心)";
                    break;
                case LOCATION://从定位进入列表
                    positionRemark = CTLocationUtil.getCachedFormattedAddress();
                    positionRemark = positionRemark == null ? (String.valueOf(listCache.longitude) +",") + String.valueOf(listCache.latitude) : positionRemark;
                    break;
                case CURRENT:
                    positionRemark = listCache.distanceInfo;
                    break;
                case LANDMARK://从名标查询进入
                    FilterNode landmarkNode = HotelAdvancedFilterUtils.getSelectLeafNode(listCache.filterRoot.getVirtualFilterRoot("filter_root_location"));
                    FilterNode keywordNode = HotelAdvancedFilterUtils.getSelectKeywordNode(listCache.filterRoot);
                    if (landmarkNode != null) {
                        positionRemark = HotelAdvancedFilterUtils.getSelectedNodeDisplayName(landmarkNode);
                    } else if (keywordNode != null) {
                        positionRemark = keywordNode.getDisplayName();
                    }
                    break;
            }
        }
        title = StringUtil.emptyOrNull(positionRemark) ? getResources().getString(R.string.hotel_location_default_title) : positionRemark;
        return title;
    }

    /**
     * Keeps only one user marker by removing the previous one before adding the new one.
     */
    private void setUserMarker(CtripLatLng latLng) {
        if(userMarker != null) {
            userMarker.removeMarker();
        }
        if(null != mBaiduMap) {
            userMarker = addNormalMarker(latLng, R.drawable.hotel_location_icon, null);
        }
    }

    /**
     * 显示单个酒店标记。
     * @param mapItems
     */
    private void showHotelMarkers(ArrayList<MarkerItem> mapItems) {
        // The two layers are exclusive, so the price layer is cleared before single markers are
        // drawn.
        if(priceLayer != null) {
            priceLayer.clear();
        }
        if(clusterLayer != null) {

            clusterLayer.showMarkers(mapItems);
        }
        // Records single-marker mode for refreshZoomState's threshold check.
        clusterMode = false;
    }

    /**
     * 显示聚合价格标记。
     * @param mapItems
     */
    private void showPriceMarkers(ArrayList<MarkerItem> mapItems) {
        if(clusterLayer != null) {
            clusterLayer.clear();
        }
        if(priceLayer != null) {
            priceLayer.showMarkers(mapItems);
        }
        // Records price mode; refreshZoomState switches back only when fewer than 20 are visible.
        clusterMode = true;
    }

    private void clearHotelLayers() {
        if(clusterLayer != null) {
            clusterLayer.clear();// 清除所有酒店标记层
        }
        if(priceLayer != null) {
            priceLayer.clear();
        }
    }


    /**
     * Adds the filter fragment only when none with this tag exists yet. The back-stack entry is
     * named by the tag so onKeyDown can find the fragment and forward back presses to it. Its
     * result arrives in onSelectFinish.
     */
    private void showListFilterFragment() {
        String tag =  HotelListFilterFragment.class.getSimpleName();
        android.support.v4.app.Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if(f == null){
            HotelListFilterFragment listFilter = HotelListFilterFragment.instance(listCache.filterRoot);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.hotel_slide_in_right, R.anim.hotel_slide_out_right,R.anim.hotel_slide_in_right,R.anim.hotel_slide_out_right);
            ft.add(android.R.id.content, listFilter, tag);
            ft.addToBackStack(tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern as the list filter: added once under its class-name tag and reachable from
     * onKeyDown through the back-stack entry name.
     */
    private void showLocationFilterFragment() {
        String tag =  HotelLocationFilterFragment.class.getSimpleName();
        android.support.v4.app.Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if(f == null){
            HotelLocationFilterFragment locationFilter = HotelLocationFilterFragment.instance(listCache.filterRoot);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.hotel_slide_in_right, R.anim.hotel_slide_out_right,R.anim.hotel_slide_in_right,R.anim.hotel_slide_out_right);
            ft.add(android.R.id.content, locationFilter, tag);
            ft.addToBackStack(tag);
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * This activity is passed as the callback, so the chosen price and star filters arrive in
     * onSelectFinish.
     */
    private void showPriceStarFilter(View popupParent) {
        HotelPriceStarPopWindow popWindow = new HotelPriceStarPopWindow(this,listCache.filterRoot,this);
        popWindow.setAnchorView(popupParent);
        popWindow.showPopWindow();
    }

    /**
     * Stores the chosen hotel in the cache, saves an empty detail bean under the list-detail-list
     * key and sends the detail request. Request code 4117 is what onActivityResult checks to pick
     * up changed dates.
     */
    private void openHotelDetail(WiseHotelInfoViewModel hotel) {
        //进入详情
        if(null != hotel) {
            HotelDetailCacheBean detailCacheBean = new HotelDetailCacheBean();
            listCache.selectHotelViewModel = hotel;
            listCache.saveViewData("hotel_inland_list#hotel_inland_detail#hotel_inland_list", detailCacheBean);
            //sendGetHotelDetail
            SenderResultModel resultModel = HotelListSender.getInstance().sendGetHotelDetail(detailCacheBean,hotel.hotelBasicInfo.hotelID,listCache.checkInDate,listCache.checkOutDate);
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
            builder.setRequestCode(4117).setJumpCode(ActivityInfoConfig.getInstance().getActivityCode(HotelDetailActivity.class)).setJumpFirst(true);
            builder.setViewData(detailCacheBean);
            CtripServerManager.getTargetNow(builder.create(), null, this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 4117:
                    String checkInDate = data.getStringExtra("hotel_checkinDate");
                    String checkOutDate = data.getStringExtra("hotel_checkoutDate");
                    boolean isTodayBeforeDawn = data.getBooleanExtra("hotel_is_todaybeforedawn",false);
                    // A new search runs only when the detail page returned dates different from
                    // the cached ones.
                    if(!checkInDate.equals(listCache.checkInDate) || !checkOutDate.equals(listCache.checkOutDate))
                        searchHotelsByFilter(listCache.filterRoot,listCache.sortType,checkInDate,checkOutDate,isTodayBeforeDawn);
                    break;
            }
        }
    }
    /**
     * 根据经纬度和过滤条件，请求酒店列表从异步数据，从中进行地图展示
     * @param cityModel
     * @param lat
     * @param lon
     * @param filterRoot
     * @param sortType
     * @param hotelListEnterType
     */
    private void requestHotelList(CityModel cityModel,final String lat,final String lon,final HotelAdvancedFilterRoot filterRoot,final HotelInquireMainCacheBean.SortTypeOfHotel sortType,final HotelInquireMainCacheBean.HotelListEnterType hotelListEnterType,
                                  final String checkInDate, final String checkOutDate, final boolean isTodayBeforeDawn) {
        // Request type 2 and the domestic country type are fixed. The cache bean is handed to the
        // sender, which fills it with the response.
        SenderResultModel resultModel = HotelListSender.getInstance().sendGetHotelList(listCache,cityModel,lat,lon, filterRoot,sortType, checkInDate, checkOutDate, isTodayBeforeDawn,2, CTCountryType.Domestic,hotelListEnterType);
        // Earlier sessions under this tag are cancelled, so only the newest search can update the
        // map.
        cancelOtherSession("HotelListMapActivity", resultModel.getToken());
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
        builder.setJumpFirst(false).setbShowCover(true).setbIsCancleable(true).setbIsShowErrorInfo(true).setProcessText("查询中...");

        CtripBussinessExchangeModel bussinessExchangeModel = builder.create();
        bussinessExchangeModel.addServerInterface(new CtripServerInterfaceNormal() {
            @Override
            public void bussinessSuccess(String token, ResponseModel responseModel, boolean isCache) {
                // Success makes the request's parameters the new cache state and drops saved
                // filter history. Markers are redrawn with zooming, and the hint shows
                // recommendInfo or the hotel count.
                listCache.filterRoot.discardAllHistory();
                listCache.latitude = lat;
                listCache.longitude = lon;
                if(HotelMapController.isSpecialOfferEnabled()) {
                    listCache.isBaiduLatLng = true;
                }
                listCache.sortType = sortType;
                listCache.enterType = hotelListEnterType;
                listCache.isNeedRefreshList = true;
                listCache.checkInDate = checkInDate;
                listCache.checkOutDate = checkOutDate;
                listCache.isTodayBeforeDawn = isTodayBeforeDawn;
                refreshHotelMarkers(true);

                if(showFilterBar) {
                    filterBarHolder.bindData(listCache.filterRoot, listCache.sortType);
                    filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_comment_sort_desc), listCache.sortType);
                }

                if(!StringUtil.emptyOrNull(listCache.recommendInfo) && !listCache.hotelList.isEmpty()) {
                    showInfoText(listCache.recommendInfo,1);
                }else {
                    showInfoText(buildHotelCountText(),1);
                }
            }

            @Override
            public void bussinessFail(String token, ResponseModel responseModel, boolean isCache) {
                // Failure and cancel both restore the filter root saved before the request, so the
                // bar returns to what the results on screen were searched with.
                listCache.filterRoot.restoreAllFilterRoot();
                listCache.isNeedRefreshList = true;
                showRequestError(responseModel);
            }

            @Override
            public void bussinessCancel(String token, ResponseModel responseModel) {
                super.bussinessCancel(token, responseModel);
                listCache.filterRoot.restoreAllFilterRoot();
            }
        });

        CtripServerManager.getTargetNow(bussinessExchangeModel,null,this);
    }

    /**
     * 根据地图中心点坐标请求周边酒店，进行地图展示
     * @param lat
     * @param lon
     * @param cityModel
     */
    private void requestNearbyHotels(final CityModel cityModel,final String lat, final String lon, final HotelAdvancedFilterRoot filterRoot,final HotelInquireMainCacheBean.SortTypeOfHotel sortType) {
        // No city is sent and the enter type is always CURRENT, so the server searches purely
        // around the given point; the city is only decided when the response arrives.
        SenderResultModel resultModel = HotelListSender.getInstance().sendGetHotelList(listCache,null,lat, lon,
                filterRoot,sortType,listCache.checkInDate,listCache.checkOutDate,listCache.isTodayBeforeDawn,2,CTCountryType.Domestic,HotelInquireMainCacheBean.HotelListEnterType.CURRENT);
        cancelOtherSession("HotelListMapActivity", resultModel.getToken());
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
        builder.setJumpFirst(false).setbShowCover(true).setbIsCancleable(true).setbIsShowErrorInfo(true).setProcessText("查询中...");

        CtripBussinessExchangeModel bussinessExchangeModel = builder.create();
        bussinessExchangeModel.addServerInterface(new CtripServerInterfaceNormal() {
            @Override
            public void bussinessSuccess(String token, ResponseModel responseModel, boolean isCache) {
                // An overseas result is not shown. The business type is set back to inland, a
                // notice appears, and the saved filter root is restored without redrawing.
                if(listCache.hotelBusinessTypeEnum == HotelConstant.HotelBusinessTypeEnum.HOTEL_OVERSEA) {
                    listCache.hotelBusinessTypeEnum = HotelConstant.HotelBusinessTypeEnum.HOTEL_INLAND;
                    String msg = getResources().getString(R.string.hotel_oversea_query);
                    showErrorInfo("oveasea_query_dialog", "", msg, "", true, true);
                    listCache.filterRoot.restoreAllFilterRoot();
                } else {
                    listCache.isNeedRefreshList = true;
                    listCache.latitude = lat;
                    listCache.longitude = lon;
                    if(HotelMapController.isSpecialOfferEnabled()) {
                        listCache.isBaiduLatLng = true;
                    }
                    listCache.sortType = sortType;
                    listCache.enterType = HotelInquireMainCacheBean.HotelListEnterType.CURRENT;
                    // The city from the address is kept only with a positive id and a name.
                    // Otherwise the response's city id is looked up, with the cache's compensating
                    // city as fallback. When neither qualifies, the cached city stays.
                    if(null != cityModel && cityModel.cityID > 0 && !StringUtil.emptyOrNull(cityModel.cityName)) {
                        listCache.cityModel = cityModel;
                    }else if(listCache.cityIDFromResponse > 0) {
                        CityModel tempCity = getCityModelById(listCache.cityIDFromResponse);
                        if(tempCity.cityID > 0 && !StringUtil.emptyOrNull(tempCity.cityName)) {
                            listCache.cityModel = tempCity;
                        }
                    }
                    CityModelForCityList cityModelForCityList = new CityModelForCityList();
                    cityModelForCityList.cityModel = listCache.cityModel;
                    listCache.cityModelForCityList = cityModelForCityList;

                    // The distance pick is read before the root is rebuilt for the city, then
                    // added back, so the radius chosen from the screen survives the rebuild.
                    FilterSimpleDataModel distanceDataModel = HotelAdvancedFilterUtils.getChildGroupSelectModel(filterRoot,"distance");
                    listCache.filterRoot = HotelAdvancedFilterRoot.getNewCityFilterRoot(filterRoot,listCache.cityModel);
                    HotelListMainSender.openSelfDefFilterGroup(listCache);
                    if(distanceDataModel != null) {
                        listCache.filterRoot.addSelectNode(distanceDataModel);
                    }
                    listCache.filterRoot.discardAllHistory();

                    // Markers are redrawn without zooming, keeping the viewport the user asked to
                    // search.
                    refreshHotelMarkers(false);

                    if(showFilterBar) {
                        filterBarHolder.bindData(listCache.filterRoot, listCache.sortType);
                        filterBarHolder.setInitSortButtonText(getResources().getString(R.string.hotel_comment_sort_desc), listCache.sortType);
                    }

                    updateMapHint();
                }
            }

            @Override
            public void bussinessFail(String token, ResponseModel responseModel, boolean isCache) {
                listCache.filterRoot.restoreAllFilterRoot();
                listCache.isNeedRefreshList = true;
                showRequestError(responseModel);
            }

            @Override
            public void bussinessCancel(String token, ResponseModel responseModel) {
                super.bussinessCancel(token, responseModel);
                listCache.filterRoot.restoreAllFilterRoot();
            }
        });
        CtripServerManager.getTargetNow(bussinessExchangeModel,null,this);
    }

    /**
     * Falls back to the cache's compensating city when the database has no entry, or one without a
     * positive id or a name.
     */
    private CityModel getCityModelById(int cityId) {
        CityModel tempCity = HotelDBUtils.getCityModelByCityId(cityId);
        if (tempCity == null || tempCity.cityID <= 0 || StringUtil.emptyOrNull(tempCity.cityName)) {
            tempCity = listCache.getCompensateCityModel();
        }
        return tempCity;
    }


    /**
     * The single button on a progress dialog cancels its work: the query flag makes a late result
     * and the timeout do nothing, and the location task is stopped. The dialog is then closed by
     * the superclass.
     */
    @Override
    public void onSingleBtnClick(String dialogTag) {
        if(dialogTag.equals("list_map_query_dialog")) {
            queryCancelled = true;
        }else if(dialogTag.equals("location_dialog")) {
            CTLocationManager.getInstance(getApplication()).cancelLocating(locationTask);
        }
        super.onSingleBtnClick(dialogTag); //直接关闭弹框
    }

    @Override
    public void onPositiveBtnClick(String dialogTag) {

        if(dialogTag.equals("gps_failure_handle_dialog")) {
            /** 无GPS信息,重试*/
            retryLocation();
        }
        super.onPositiveBtnClick(dialogTag);
    }

    /**
     * Same as the last two branches of locateUser: a live location request with network, otherwise
     * the network or enable-location dialogs.
     */
    private void retryLocation() {
        Context context = CtripBaseApplication.getInstance();
        if (CTLocationUtil.isLocationFeatureEnabled(context)) {
            if (NetworkStateUtil.checkNetworkState()) {
                requestLocation(1);
            } else {
                showErrorInfo("net_connected_dialog", getResources().getString(R.string.app_tip), getString(R.string.hotel_net_unable), "", false, false);
            }
        } else {
            String msg = getString(R.string.hotel_enable_location);
            showErrorInfo("enable_location_dialog", getString(R.string.hotel_get_location_failure_title), msg, getString(R.string.app_cancel), true, true);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The top back-stack fragment is found through the entry name, which the show methods set
        // to its tag. A filter fragment gets its own back handling first; super still runs
        // afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if(count > 0) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
                Fragment fragment = fm.findFragmentByTag(entry.getName());
                if(fragment instanceof HotelFilterBaseFragment) {
                    ((HotelFilterBaseFragment) fragment).onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showRequestError(ResponseModel response) {
        HotelUtils.showErrorDialog(getSupportFragmentManager(), null, this, response, true, "HotelListMapActivity");
    }

    /**
     * Called by the filter fragments and popups. A non-null root replaces the cached one. A new
     * city takes its combined name as cityName, gets a rebuilt root, and resets to city centre
     * with blank coordinates. Then the cache is searched again.
     */
    @Override
    public void onSelectFinish(HotelAdvancedFilterRoot filterRoot,CityModel cityModel,String tag) {
        if(null != filterRoot) {
            listCache.filterRoot= filterRoot;
        }

        // Captured before any city change, so the location check below tests the root the user was
        // just editing, not the one rebuilt for a new city.
        HotelAdvancedFilterRoot oldFilterRoot = listCache.filterRoot;
        //change cityModel
        if(null != cityModel) {
            listCache.cityModel= cityModel;
            listCache.cityModel.cityName = listCache.cityModel.cityName_Combine;
            listCache.filterRoot = HotelAdvancedFilterRoot.getNewCityFilterRoot(listCache.filterRoot, cityModel);
            listCache.longitude = "";
            listCache.latitude = "";
            listCache.enterType = HotelInquireMainCacheBean.HotelListEnterType.CITY_CENTER;
        }

        // Closing the location filter with nothing selected, while searching around a point, sets
        // the old root's default distance so the search stays radius-based.
        if ("location".equals(tag) && !oldFilterRoot.getVirtualFilterRoot("filter_root_location").isSelected()
                && (listCache.enterType == HotelInquireMainCacheBean.HotelListEnterType.LOCATION || listCache.enterType == HotelInquireMainCacheBean.HotelListEnterType.CURRENT)) {

            oldFilterRoot.setDefaultDistance(true);
        }

        HotelLogUtil.traceHotelListLog(listCache);
        searchWithFilterRoot(listCache.filterRoot);

    }

    /**
     * Copies the cache's search state into the inquire bean and puts it back in the session for
     * the list page. Coming from the inquire page, a new list activity starts with city and
     * coordinates as extras; CURRENT and LOCATION entries also tell it to ignore the city.
     * Otherwise the activity finishes back to the list that opened it. Nothing happens without an
     * inquire bean.
     */
    private void openListActivity() {
        if(inquireCache != null) {
            CTCountryType type = CTCountryType.Domestic;
            Intent intent = new Intent(HotelListBaiduMapActivity.this, HotelListActivity.class);
            inquireCache.filterRoot = listCache.filterRoot;
            inquireCache.cityModel = listCache.cityModel;
            inquireCache.longitude = listCache.longitude;
            inquireCache.latitude = listCache.latitude;
            inquireCache.sortType = listCache.sortType;
            inquireCache.enterType = listCache.enterType;
            inquireCache.isTodayBeforeDawn = listCache.isTodayBeforeDawn;
            inquireCache.quantity = listCache.quantity;
            inquireCache.businessType = listCache.hotelBusinessTypeEnum;
            Session.getSessionInstance().putAttribute("inquire_cache_bean",inquireCache);
            if(fromInquire) {
                intent.putExtra("city_model",listCache.cityModel);
                intent.putExtra("longtitude",listCache.longitude);
                intent.putExtra("latitude",listCache.latitude);
                intent.putExtra("country_value",type.getValue());
                if((HotelInquireMainCacheBean.HotelListEnterType.CURRENT == listCache.enterType) || (HotelInquireMainCacheBean.HotelListEnterType.LOCATION == listCache.enterType)) {
                    intent.putExtra("ignore_city",true);
                }
                startActivity(intent);
            }else {
                finish();
            }
        }

    }

    /**
     * Clicks pass the same double-click guard as the filter bar, then go by view id to locate,
     * recentre on the hotels, search the visible area, go back, or open the list.
     */
    @Override
    public void onClick(View v) {
        if(!CheckDoubleClick.isFastDoubleClick()) {
            if(v.getId() == R.id.locationBtn) {//定位
                CtripActionLogUtil.logCode("c_location");
                locateUser();
            }else if(v.getId() == R.id.recoverBtn) {//恢复初始状态
                CtripActionLogUtil.logCode("c_recover_initial_state");
                reZoomToHotels();
            }else if(v.getId() == R.id.inquireOnScreenButton) {//此范围内查询
                CtripActionLogUtil.logCode("c_inquire_hotel_on_screen");
                queryAddressAtCenter();
            }else if(v.getId() == R.id.hotel_base_back_button) {//返回
                CtripActionLogUtil.logCode("c_back");
                pressBack();
            }else if(v.getId() == R.id.hotel_map_to_list) {
                CtripActionLogUtil.logCode("c_maptolist");
                openListActivity();

            }
        }
    }
}
