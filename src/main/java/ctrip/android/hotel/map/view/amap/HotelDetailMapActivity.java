/*
 * Shows one hotel's position on an AMap 2D map, with a sliding panel that lists nearby points of
 * interest in six categories coded 19 to 24, where 24 is nearby hotels. initObjects builds the
 * shared HotelMapPoiCacheBean from a URL, passed view data or intent extras, and setupChildViews
 * wires the map, the category tabs and the list. When the map reports it has loaded, uiHandler
 * draws the hotel marker and clicks any preset category tab. A tab click sends the POI request
 * through HotelMapPoiHelper, toggles the selection and draws markers once the request callback
 * posts its message. Shared state is poiType (the current category, or -1 for none), panelState,
 * and per-category marker lists whose order follows the POI list, so a list row and a marker are
 * matched by index.
 */
package ctrip.android.hotel.map.view.amap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripExcuteDialogFragmentCallBack;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.hotel.bus.HotelUrlHandler;
import ctrip.android.hotel.map.R;
import ctrip.android.hotel.map.sender.HotelMapSender;
import ctrip.android.hotel.map.bean.marker.NearbyFacilityAdapter;
import ctrip.android.hotel.map.nav.HotelMapPoiHelper;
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
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.map.AMapUtil;
import ctrip.base.logical.util.map.CtripBaseMapActivity;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles its own marker clicks, info window clicks and dialog button callbacks. setupChildViews
 * registers the marker click handler, and showCategoryMarkers registers the info window click
 * handler.
 */
public class HotelDetailMapActivity extends CtripBaseMapActivity implements AMap.OnInfoWindowClickListener,
        AMap.OnMarkerClickListener, CtripExcuteDialogFragmentCallBack {
    private TextView routeButton;
    private TextView streetViewButton;
    private TextView hotelButton;
    private TextView spotButton;
    private TextView entertainmentButton;
    private TextView shoppingButton;
    private TextView mealButton;
    private TextView trafficButton;
    /**
     * Current category code: 19 to 24 for a tab, or -1 for none. initObjects turns an entry value
     * of 0 into 24, selectCategory sets it on a new tab, and resetMapMarkers clears it back to -1.
     */
    private int poiType;
    /**
     * Holds the hotel's name, address and coordinates, plus the POI lists that the requests fill
     * in. HotelMapPoiHelper.getPoiListByType reads each category's list from it.
     */
    private HotelMapPoiCacheBean poiCacheBean;
    /**
     * Coordinates used for the hotel marker. initObjects takes them from the bean's main fields,
     * or from the Google fields when either main field is empty.
     */
    private String latitudeStr;
    private String longitudeStr;
    private MarkerOptions hotelMarkerOptions;
    private Marker hotelMarker;
    /**
     * Taken from the bean. When false, loadPoiList sends no request and the nearby panel is hidden
     * once the map loads.
     */
    private boolean showPoiSearch;
    /**
     * True when the screen opened with a preset category. The first selectCategory then treats
     * that tab as a new selection even though poiType already equals its code. Example: poiType 20
     * comes in, the auto-click on the meal tab reaches the else branch, which selects the tab
     * instead of toggling it off, and clears the flag.
     */
    private boolean categoryChanged;
    // 酒店详情地图面板
    private SlidingUpPanelLayout slidingPanel;
    private View nearbyPanelView;
    private View emptyView;
    private View emptyPoiView;
    private View loadingView;
    private ListView nearbyListView;
    private View panelArrowView;
    private ImageView panelArrowImage;
    /**
     * Extra highlight marker that highlightMarker places over a POI chosen from the list. It is
     * removed before each new highlight, and also by highlightClickedMarker.
     */
    private MarkerOptions tempHotelMarkerOptions;
    private Marker tempHotelMarker;
    private NearbyFacilityAdapter nearbyAdapter;
    // 当前面板状态：隐藏、显示、展开
    private int panelState = NEARBY_PANEL_STATE_HIDDEN;
    /**
     * 0 until any POI request callback runs; each callback then sets it to 2, whether or not the
     * request succeeded. updateCategorySelection and onResume branch on it.
     */
    private int dataLoadState = 0;
    // 当前选中的Marker
    private Marker selectedMarker;
    /**
     * Per-category marker options that buildMarkerOptions rebuilds. Each one holds the position,
     * title and icon of one non-null POI, in list order.
     */
    private ArrayList<MarkerOptions> trafficMarkerOptions = new ArrayList<>();
    private ArrayList<MarkerOptions> mealMarkerOptions = new ArrayList<>();
    private ArrayList<MarkerOptions> entertainmentMarkerOptions = new ArrayList<>();
    private ArrayList<MarkerOptions> shoppingMarkerOptions = new ArrayList<>();
    private ArrayList<MarkerOptions> spotMarkerOptions = new ArrayList<>();
    private ArrayList<MarkerOptions> hotelMarkerOptionsList = new ArrayList<>();
    /**
     * Markers actually on the map for each category, filled by addMarkersToMap. Entry i carries
     * POI i as its object, which is how a list row click finds its marker.
     */
    private ArrayList<Marker> trafficMarkers = new ArrayList<>();
    private ArrayList<Marker> mealMarkers = new ArrayList<>();
    private ArrayList<Marker> entertainmentMarkers = new ArrayList<>();
    private ArrayList<Marker> shoppingMarkers = new ArrayList<>();
    private ArrayList<Marker> spotMarkers = new ArrayList<>();
    private ArrayList<Marker> hotelMarkers = new ArrayList<>();
    // 各个类别数据列表
    ArrayList<HotelNearbyFacilityInformationViewModel> trafficList = new ArrayList<>();
    ArrayList<HotelNearbyFacilityInformationViewModel> restaurantList = new ArrayList<>();
    ArrayList<HotelNearbyFacilityInformationViewModel> entertainmentList = new ArrayList<>();
    ArrayList<HotelNearbyFacilityInformationViewModel> spotList = new ArrayList<>();
    ArrayList<HotelNearbyFacilityInformationViewModel> shoppingList = new ArrayList<>();
    ArrayList<HotelNearbyFacilityInformationViewModel> hotelList = new ArrayList<>();
    /**
     * Street view address. The street view button is hidden while this is empty. It comes from the
     * intent, and is replaced by the bean's sosoUrl once the nearby data loads.
     */
    private String streetUrl = "";
    /**
     * The Loaded flags turn true when the matching completion message arrives, even for a failed
     * request. The tab listener uses them to choose between the "no data" placeholder and the
     * loading placeholder.
     */
    private boolean nearbyLoaded = false;
    private boolean nearbyLoading = false;
    private boolean hotelLoaded = false;
    private boolean hotelLoading = false;
    /**
     * The three panel states; setPanelState maps each to a visibility, a sliding setting and a
     * height.
     */
    private static final int NEARBY_PANEL_STATE_HIDDEN = 11;
    private static final int NEARBY_PANEL_STATE_SHOW = 12;
    private static final int NEARBY_PANEL_STATE_SHOW_EXTEND = 13;

    /**
     * Starts an implicit view intent limited to this app's package and passes streetUrl. It is
     * reached from the street view button and from the positive button of the dialog tagged
     * "no_wifi_dialog".
     */
    private void openStreetView() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("ctrip/soso_street_view");
        intent.setPackage(getPackageName());
        intent.putExtra("soso_street_url", streetUrl);
        startActivity(intent);
    }

    /**
     * Sends nothing when POI search is off or there is no network. Each callback copies the
     * downloaded lists into this activity, rebuilds marker options, then posts a completion
     * message so uiHandler draws on the thread it was created on.
     */
    private void loadPoiList(int poiType) {
        if (showPoiSearch && NetworkStateUtil.checkNetworkState()) {
            // Code 24 (hotels) uses the detail request and its own loading flag. Every other
            // category shares one list request guarded by nearbyLoading. A failed request clears
            // its flag, so the next tap sends it again; one that succeeded is not sent again.
            if (poiType == 24 && !hotelLoading) {
                hotelLoading = true;
                HotelMapPoiHelper.sendPoiDetailRequest(this, poiCacheBean, new HotelMapPoiHelper.DetailSendCallback() {
                    @Override
                    public void onResult(boolean success) {
                        hotelLoading = success;
                        dataLoadState = 2;
                        // Copies the lists and builds the options before the message is posted, so
                        // the handler finds the data ready when it runs.
                        loadHotelData();
                        uiHandler.sendEmptyMessage(MSG_LOAD_HOTEL_COMPLETE);
                    }
                });
            } else if (poiType != 24 && !nearbyLoading) {
                nearbyLoading = true;
                HotelMapPoiHelper.sendPoiRequest(this, poiCacheBean, new HotelMapPoiHelper.ListSendCallback() {
                    @Override
                    public void onResult(boolean success) {
                        nearbyLoading = success;
                        dataLoadState = 2;
                        loadNearbyData();
                        uiHandler.sendEmptyMessage(MSG_LOAD_NEARBY_COMPLETE);
                    }
                });
            }
        }
    }

    /**
     * Runs after selectCategory has set the tab's tag. Once any request callback has run
     * (dataLoadState 2), or for code 19, a selected tab draws its category markers and a
     * deselected tab clears the map back to only the hotel. When dataLoadState is 3 and the device
     * is offline, it shows the network error dialog instead.
     */
    private void updateCategorySelection(View itemView, int poiType) {
        if (dataLoadState == 2 || poiType == 19) {
            if ("has_selected_state".equals(itemView.getTag())) {
                showCategoryMarkers(this.poiType);
            } else {
                resetMapMarkers();
            }
        } else if (dataLoadState == 3 && !NetworkStateUtil.checkNetworkState()) {
            showErrorInfo(NET_ERROR_DIALOG, getResources().getString(R.string.hotel_neworkerror_remind), getString(906559765), "",
                    false, false);
        }
    }

    /**
     * Handles the back, route and street view buttons; the category tabs use categoryTabListener
     * instead.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.hotel_map_category_back) {
                CtripActionLogUtil.logCode("c_back");
                finish();
            } else if (viewId == R.id.hotel_map_btn_navigate) {
                CtripActionLogUtil.logCode("c_route");
                // A cached latitude of -180 is treated as having no fix, so the route button falls
                // through to asking for permission or locating.
                if (CTLocationUtil.getCachedCoordinate() != null && CTLocationUtil.getCachedCoordinate().latitude != -180.0) {
                    navigateToCurrentLocation(CTLocationUtil.getCachedCoordinate());//用户位置有效的时候
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Asks first; onRequestPermissionsResult (code 100) then locates.
                    requestLocationPermission();
                } else {
                    startLocating();//用户位置无效的时候
                }
            } else if (viewId == R.id.hotel_map_btn_street_space) {
                CtripActionLogUtil.logCode("c_street_space");
                openStreetView();
            }
        }
    };

    /**
     * Opens the navigation chooser with the user's coordinate as the origin and the hotel as the
     * destination. Both Google-coordinate keys fall back to the main coordinates when
     * latitudeGoogle is empty.
     */
    private void navigateToCurrentLocation(CTCoordinate2D coordinate2D) {
        Bundle mapBundle = new Bundle();
        mapBundle.putString("mGeoLatStr", poiCacheBean.latitude);
        mapBundle.putString("mGeoLongStr", poiCacheBean.longitude);
        mapBundle.putString("mGeoLatStr_google", TextUtils.isEmpty(poiCacheBean.latitudeGoogle) ? poiCacheBean.latitude : poiCacheBean.latitudeGoogle);
        mapBundle.putString("mGeoLongStr_google", TextUtils.isEmpty(poiCacheBean.latitudeGoogle) ? poiCacheBean.longitude : poiCacheBean.longitudeGoogle);
        MapNavigationUtil.getInstance(this).popMapNavigationDialog(String.valueOf(coordinate2D.longitude), String.valueOf(coordinate2D.latitude)
                , HotelUtils.getStringFromId(ctrip.android.hotel.view.R.string.hotel_navigate_from_tip)
                , mapBundle, poiCacheBean.hotelAddress);
    }

    /**
     * The progress dialog is tagged LOCATION_INFO_DIALOG so that onCoordinateSuccess and
     * onLocationFail can remove it by that tag. The token is kept so onDestroy or the dialog's
     * button can cancel the run. When location is switched off, only a toast is shown.
     */
    private void startLocating() {
        if (CTLocationUtil.isLocationFeatureEnabled(getApplicationContext())) {
            LogUtil.d("lena,show process dialog");
            showProcessDialog("", getString(R.string.photo_positioning), LOCATION_INFO_DIALOG, false, true, false);
            locatingToken = CTLocationManager.getInstance(CtripBaseApplication.getInstance()).
                    startLocating(locationListener);
        } else {
            CommonUtil.showToast(getString(R.string.location_info));
        }
    }

    /**
     * Created on the main thread, so messages posted from request callbacks are handled there; map
     * drawing and view updates happen in this handler.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MAP_LOAD_COMPLETE:
                    // Invalid coordinates: the dialog of initObjects closes the screen, nothing is drawn.
                    if (!CTLocationUtil.isValidLocation(latitudeStr, longitudeStr)) {
                        break;
                    }
                    // Type 1 also moves the camera to the hotel at zoom 15.
                    showHotelMarker(1);
                    hotelMarker.showInfoWindow();
                    nearbyPanelView.setVisibility(showPoiSearch ? View.VISIBLE : View.GONE);
                    // performClick sends the preset category through categoryTabListener, the same
                    // path as a user tap, so it loads data and selects the tab. Because
                    // categoryChanged is still true, the tab ends up selected.
                    if (poiType != -1) {
                        switch (poiType) {
                            case 19:
                                trafficButton.performClick();
                                break;
                            case 20:
                                mealButton.performClick();
                                break;
                            case 21:
                                entertainmentButton.performClick();
                                break;
                            case 22:
                                spotButton.performClick();
                                break;
                            case 23:
                                shoppingButton.performClick();
                                break;
                            case 24:
                                hotelButton.performClick();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Re-adds the hotel marker without moving the camera. This is needed because
                // clearMap in showCategoryMarkers and resetMapMarkers removes every marker.
                // Callers post it with a delay of 0, 100 or 200 ms.
                case MSG_SHOW_MARKER_AFTER_DELAY:
                    showHotelMarker(2);
                    hotelMarker.showInfoWindow();
                    break;
                case MSG_LOAD_HOTEL_COMPLETE:
                    // Set even when the request failed, so later taps on the hotel tab show "no
                    // data" instead of the loading placeholder.
                    hotelLoaded = true;
                    // Draws only if the user is still on the hotels tab; otherwise the data just
                    // waits for the next tap.
                    if (poiType == 24) {
                        ArrayList<HotelNearbyFacilityInformationViewModel> currentPoiList = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
                        if (currentPoiList != null && !currentPoiList.isEmpty()) {
                            showCategoryMarkers(poiType);
                            nearbyAdapter.setModels(currentPoiList);
                            // A 0 ms delay still queues the message behind the current one, so the
                            // hotel marker is added back after the category markers.
                            uiHandler.sendEmptyMessageDelayed(MSG_SHOW_MARKER_AFTER_DELAY, 0);
                        } else {
                            // 数据异常
                            showEmptyState(false);
                        }
                    }
                    break;
                case MSG_LOAD_NEARBY_COMPLETE:
                    nearbyLoaded = true;
                    // Skipped when no category is selected or when hotels are selected, because
                    // hotels come from the separate detail request.
                    if (poiType != -1 && poiType != 24) {
                        ArrayList<HotelNearbyFacilityInformationViewModel> currentPoiList = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
                        if (currentPoiList != null && !currentPoiList.isEmpty()){
                            showCategoryMarkers(poiType);
                            nearbyAdapter.setModels(currentPoiList);
                            uiHandler.sendEmptyMessageDelayed(MSG_SHOW_MARKER_AFTER_DELAY, 0);
                        } else {
                            // 数据异常
                            showEmptyState(false);
                            break;
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Message codes for uiHandler; only their what values tell them apart.
     */
    private static final int MSG_MAP_LOAD_COMPLETE = 1;
    private static final int MSG_SHOW_MARKER_AFTER_DELAY = 6;
    private static final int MSG_LOAD_HOTEL_COMPLETE = 3;
    private static final int MSG_LOAD_NEARBY_COMPLETE = 2;
    /**
     * Dialog tags, matched in onSingleBtnClick and used by removeFragment to close the progress
     * dialog.
     */
    private static final String LOCATION_INFO_DIALOG = "location_info_dialog";
    private static final String NET_ERROR_DIALOG = "net_not_connected_dialog";
    private static final String INVALID_COORDINATE_DIALOG = "invalid_coordinate_dialog";
    /**
     * Token from CTLocationManager.startLocating, handed back to cancelLocating.
     */
    private Object locatingToken;

    /**
     * Both outcomes first remove the progress dialog. Success opens the navigation chooser from
     * the coordinate found; failure shows a toast.
     */
    private CTLocationListener locationListener = new CTLocationListener() {
        @Override
        public void onCoordinateSuccess(CTCoordinate2D ctCoordinate2D) {
            super.onCoordinateSuccess(ctCoordinate2D);
            LogUtil.d("lena,lbs success. remove dialog");
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), LOCATION_INFO_DIALOG);
            navigateToCurrentLocation(ctCoordinate2D);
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
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), LOCATION_INFO_DIALOG);
            CommonUtil.showToast(getString(R.string.location_info));
        }
    };

    /**
     * Chooses the data source in order: a URL handled by HotelUrlHandler, then a
     * HotelMapPoiCacheBean passed as view data, then individual intent extras. Only the intent
     * path reads streetUrl and the anchor extra, which defaults to -1. Then it picks the page code
     * and coordinates, and shows a dialog that cannot be dismissed when the coordinates are
     * invalid.
     */
    @Override
    public void initObjects() {
        PageCode = "hotel_inland_detailmap";
        Uri searchUri = HotelUrlHandler.getUriFormActivity(this);
        if (searchUri != null) {
            poiCacheBean = new HotelMapPoiCacheBean();
            HotelMapSender.getInstance().loadHotelDetailMapFromUrl(poiCacheBean, searchUri);
            poiType = poiCacheBean.poiType;
        } else if (mViewData instanceof HotelMapPoiCacheBean) {
            poiCacheBean = (HotelMapPoiCacheBean) mViewData;
            poiType = poiCacheBean.poiType;
        }
        if (poiCacheBean == null) {
            poiCacheBean = new HotelMapPoiCacheBean();
            Intent intent = getIntent();
            poiCacheBean.isShowPoiSearch = intent.getBooleanExtra("showPoiSearch", true);
            poiCacheBean.latitude = intent.getStringExtra("mGeoLatStr");
            poiCacheBean.longitude = intent.getStringExtra("mGeoLongStr");
            poiCacheBean.latitudeGoogle = intent.getStringExtra("mGeoLatStr_google");
            poiCacheBean.longitudeGoogle = intent.getStringExtra("mGeoLongStr_google");
            poiCacheBean.hotelName = intent.getStringExtra("hotelName");
            poiCacheBean.hotelAddress = intent.getStringExtra("hotelAddress");
            poiCacheBean.hotelAdditionalInfo = intent.getStringExtra("hotelAdditionalInfo");
            poiCacheBean.cityId = intent.getIntExtra("hotel_city_id", 0);
            poiCacheBean.hotelId = intent.getIntExtra("hotel_id", 0);
            poiCacheBean.hotelDataType = intent.getIntExtra("hotel_business_type", 1);
            poiCacheBean.hotelPageType = (HotelMapPoiCacheBean.HotelPageType) intent.getSerializableExtra("pageName");
            poiType = intent.getIntExtra("PARAM_POI_LOCATION_ANCHOR", -1);
            streetUrl = intent.getStringExtra("soso_street_url");
        }

        if (poiCacheBean.hotelPageType == HotelMapPoiCacheBean.HotelPageType.OrderDetailMap) {
            PageCode = "hotel_inland_orderdetail_map";
        }
        latitudeStr = poiCacheBean.latitude;
        longitudeStr = poiCacheBean.longitude;
        // 火星数据无效时，采用谷歌坐标系
        if (TextUtils.isEmpty(latitudeStr) || TextUtils.isEmpty(longitudeStr)) {
            latitudeStr = poiCacheBean.latitudeGoogle;
            longitudeStr = poiCacheBean.longitudeGoogle;
        }

        showPoiSearch = poiCacheBean.isShowPoiSearch;

        // 0 is treated as the hotels category. Any preset value, including 0, marks
        // categoryChanged.
        if (poiType != -1) {
            categoryChanged = true;
            if (poiType == 0) {
                poiType = 24;
            }
        }
        // The single button of this dialog reaches onSingleBtnClick, which finishes the activity.
        // Setup continues meanwhile, but the map-loaded message draws nothing.
        if (!CTLocationUtil.isValidLocation(latitudeStr, longitudeStr)) {
            CtripDialogExchangeModel exchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                    CtripDialogType.SINGLE, INVALID_COORDINATE_DIALOG).setDialogContext(
                    getString(R.string.hotel_map_invalid_longitude_tip)).setBackable(false).setSpaceable(false).setSingleText(
                    getString(R.string.confirm)).creat();
            CtripDialogManager.showDialogFragment(getSupportFragmentManager(), exchangeModel, null, this);
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.hotel_detail_map_layout);
    }

    /**
     * Looks up the map fragment and its AMap once. Listeners and views are wired only when both
     * exist, and the method ends with the panel hidden.
     */
    @Override
    public void setupChildViews() {
        if (mMapFragment == null) {
            mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
                    R.id.activity_hotel_detail_map);
            if (mAMap == null) {
                mAMap = mMapFragment.getMap();
            }
        }
        if (mMapFragment != null && mAMap != null) {
            mAMap.setOnMarkerClickListener(this);
            mAMap.setInfoWindowAdapter(new MapInfoWindowAdapter(this));
            mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // Called when a camera move ends, whether it was a zoom button, a pan or
                    // setMapCenter.
                    refreshZoomBtn();
                }
            });

            slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.detail_map_sliding_panel);
            slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelExpanded(View panel) {
                    // The expanded and collapsed callbacks keep panelState in step with drags by
                    // the user, so the arrow button and the tab listener see the real state.
                    panelArrowImage.setImageResource(R.drawable.hotel_map_arrow_down);
                    panelState = NEARBY_PANEL_STATE_SHOW_EXTEND;
                }

                @Override
                public void onPanelCollapsed(View panel) {
                    panelArrowImage.setImageResource(R.drawable.hotel_map_arrow_up);
                    panelState = NEARBY_PANEL_STATE_SHOW;
                }

                @Override
                public void onPanelAnchored(View panel) {

                }

                @Override
                public void onPanelHidden(View panel) {

                }
            });

            findViewById(R.id.hotel_map_category_back).setOnClickListener(categoryClickListener);
            routeButton = (TextView) findViewById(R.id.hotel_map_btn_navigate);
            routeButton.setOnClickListener(categoryClickListener);
            streetViewButton = (TextView) findViewById(R.id.hotel_map_btn_street_space);
            streetViewButton.setOnClickListener(categoryClickListener);
            // 放大缩小
            mZoomInBtn = findViewById(R.id.map_view_zoom_in);
            mZoomOutBtn = findViewById(R.id.map_view_zoom_out);
            mZoomInBtn.setOnClickListener(mZoomChangeListener);
            mZoomOutBtn.setOnClickListener(mZoomChangeListener);
            nearbyPanelView = findViewById(R.id.nearby_facility_panel);

            View panelContentView = findViewById(R.id.nearby_facility_category_nav_panel);
            if (panelContentView != null) {
                trafficButton = (TextView) panelContentView.findViewById(R.id.hotel_map_traffic);
                trafficButton.setOnClickListener(categoryTabListener);
                mealButton = (TextView) panelContentView.findViewById(R.id.hotel_map_meal);
                mealButton.setOnClickListener(categoryTabListener);
                entertainmentButton = (TextView) panelContentView.findViewById(R.id.hotel_map_entertainment);
                entertainmentButton.setOnClickListener(categoryTabListener);
                spotButton = (TextView) panelContentView.findViewById(R.id.hotel_map_spot);
                spotButton.setOnClickListener(categoryTabListener);
                shoppingButton = (TextView) panelContentView.findViewById(R.id.hotel_map_shopping);
                shoppingButton.setOnClickListener(categoryTabListener);
                hotelButton = (TextView) panelContentView.findViewById(R.id.hotel_map_hotel);
                hotelButton.setOnClickListener(categoryTabListener);
            }

            panelArrowView = findViewById(R.id.nearby_facility_arrow_panel);
            panelArrowImage = (ImageView) findViewById(R.id.nearby_facility_panel_arrow);
            // Toggles only between collapsed and extended; the hidden state ignores clicks.
            panelArrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CtripActionLogUtil.logCode("c_nearby_arrow");
                    if (panelState == NEARBY_PANEL_STATE_SHOW_EXTEND) {
                        setPanelState(NEARBY_PANEL_STATE_SHOW);
                    } else if (panelState == NEARBY_PANEL_STATE_SHOW) {
                        setPanelState(NEARBY_PANEL_STATE_SHOW_EXTEND);
                    }

                }
            });

            nearbyListView = (ListView) findViewById(R.id.nearby_facility_list);
            // Footer as tall as HotelMapPoiHelper.getMapPanelHeight(), added at the end of the
            // list. Its row sits at position size, so item clicks on it are rejected by the bounds
            // checks.
            View footView = LayoutInflater.from(this).inflate(R.layout.hotel_nearby_list_footview, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, HotelMapPoiHelper.getMapPanelHeight());
            footView.setLayoutParams(params);
            emptyView = findViewById(R.id.nearby_facility_list_empty_view);
            // 消费空白点击事件
            emptyView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            emptyPoiView = emptyView.findViewById(R.id.nearby_facility_list_empty_poi_view);
            loadingView = emptyView.findViewById(R.id.nearby_facility_list_poi_view);

            nearbyListView.addFooterView(footView);
            nearbyAdapter = new NearbyFacilityAdapter(this);
            // The list shows emptyView while the adapter has no rows; showEmptyState then picks
            // its loading child or its "no data" child.
            nearbyListView.setEmptyView(emptyView);
            nearbyListView.setAdapter(nearbyAdapter);
            // Maps a row to its marker by index. Example: with 5 POIs, a tap on the footer gives
            // position 5, which fails position >= size and returns. The row and the marker must
            // both exist before anything is highlighted.
            nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CtripActionLogUtil.logCode("c_nearby_item");
                    ArrayList<HotelNearbyFacilityInformationViewModel> poiList = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
                    if (poiList == null || poiList.isEmpty()) {
                        return;
                    }
                    if (position < 0 || position >= poiList.size()) {
                        return;
                    }
                    ArrayList<Marker> markers = getMarkersForCategory();
                    if (markers == null || markers.isEmpty() || position < 0 || position >= markers.size()) {
                        return;
                    }
                    // Collapses an extended panel so the selected marker stays visible on the map
                    // above it.
                    if (panelState == NEARBY_PANEL_STATE_SHOW_EXTEND) {
                        setPanelState(NEARBY_PANEL_STATE_SHOW);
                    }
                    scrollListTo(position);
                    Marker marker = markers.get(position);
                    HotelNearbyFacilityInformationViewModel vm = poiList.get(position);
                    if (marker == null || vm == null) {
                        return;
                    }
                    // 高亮选中的Marker
                    highlightMarker(marker, vm);
                    // 展示泡泡
                    if (poiType == 24) {
                        marker.showInfoWindow();
                    }
                    LatLng center = new LatLng(Double.valueOf(vm.latitude), Double.valueOf(vm.longitude));
                    setMapCenter(center);
                }
            });
            setPanelState(NEARBY_PANEL_STATE_HIDDEN);
        }
    }

    /**
     * Refreshes the map only after a POI request callback has run, and reapplies the street view
     * button's visibility from streetUrl.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (dataLoadState != 0) {
            AMapUtil.refreshMap(mAMap);
        }
        if (TextUtils.isEmpty(streetUrl)) {
            streetViewButton.setVisibility(View.GONE);
        } else {
            streetViewButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAMapLoaded() {
        // Posted instead of drawn directly, so drawing happens after the map's load callback
        // returns.
        uiHandler.sendEmptyMessageDelayed(MSG_MAP_LOAD_COMPLETE, 0);
    }

    @Override
    public void onDestroy() {
        // Cancels any POI request and locating run still going so their callbacks do not reach a
        // destroyed activity.
        cancelOtherSession("HotelPoiSearch", null);
        CTLocationManager.getInstance(getApplication()).cancelLocating(locatingToken);
        super.onDestroy();
    }

    /**
     * A negative position, such as -1 from lastIndexOf when the POI is not found, does nothing.
     * Otherwise it reloads the adapter with that row highlighted and scrolls to it.
     */
    private void scrollListTo(int position) {
        if (position < 0) {
            return;
        }
        ArrayList<HotelNearbyFacilityInformationViewModel> poiList = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
        nearbyAdapter.setModelsWithSelection(poiList, position);
        nearbyListView.setSelection(position);
    }

    /**
     * Ignores fast repeat taps. An unknown view id leaves tabType at 0, which selectCategory
     * rejects in its default branch.
     */
    private View.OnClickListener categoryTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!CheckDoubleClick.isFastDoubleClick()) {
                // Code 0 matches no category; each branch below sets the tab's code and logs the
                // tap.
                int tabType = 0;
                int viewId = v.getId();
                if (viewId == R.id.hotel_map_traffic) {
                    CtripActionLogUtil.logCode("c_traffic");
                    tabType = 19;
                } else if (viewId == R.id.hotel_map_meal) {
                    CtripActionLogUtil.logCode("c_meal");
                    tabType = 20;
                } else if (viewId == R.id.hotel_map_entertainment) {
                    CtripActionLogUtil.logCode("c_entertainment");
                    tabType = 21;
                } else if (viewId == R.id.hotel_map_spot) {
                    CtripActionLogUtil.logCode("c_spot");
                    tabType = 22;
                } else if (viewId == R.id.hotel_map_shopping) {
                    CtripActionLogUtil.logCode("c_shopping");
                    tabType = 23;
                } else if (viewId == R.id.hotel_map_hotel) {
                    CtripActionLogUtil.logCode("c_hotel");
                    tabType = 24;
                }

                // 标记为选中状态，面板展开
                if (poiType == tabType && panelState == NEARBY_PANEL_STATE_SHOW_EXTEND) {
                }
                // 未选中或面板收起
                else {
                    // Order matters here. loadPoiList reads tabType before selectCategory changes
                    // this.poiType, and updateCategorySelection relies on the tag that
                    // selectCategory has just set.
                    loadPoiList(tabType);
                    selectCategory(v, tabType);
                    updateCategorySelection(v, tabType);
                    // Reads this.poiType, which selectCategory may have just changed, or
                    // resetMapMarkers set to -1.
                    ArrayList<HotelNearbyFacilityInformationViewModel> poiList = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
                    if (poiList != null && !poiList.isEmpty()) {
                        // 更新对应列表数据
                        nearbyAdapter.setModels(poiList);
                        nearbyListView.setSelection(0);
                    } else {
                        // Shows "no data" once the matching request has come back, and the loading
                        // placeholder before that. Example: the first tap on meal finds
                        // nearbyLoaded false and shows loading; if MSG_LOAD_NEARBY_COMPLETE then
                        // finds an empty list, the handler switches to "no data".
                        if (poiType == 24 && hotelLoaded) {
                            showEmptyState(false);
                        } else if (poiType != 24 && nearbyLoaded) {
                            showEmptyState(false);
                        } else {
                            showEmptyState(true);
                        }
                        // 清空列表
                        nearbyAdapter.clearModels();
                    }
                    // 重新显示酒店Marker
                    uiHandler.sendEmptyMessageDelayed(MSG_SHOW_MARKER_AFTER_DELAY, 100);
                }
            }
        }
    };

    /**
     * Works inside runOnUiThread and returns true, which consumes the click so AMap does not apply
     * its own marker handling. The hotel marker carries the cache bean, not a POI, so clicking it
     * does nothing here. For POIs, the marker's icon changes and the list scrolls to that POI; the
     * info window appears only for hotels.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Object markerObject = marker.getObject();
                if (markerObject != null && markerObject instanceof HotelNearbyFacilityInformationViewModel) {
                    HotelNearbyFacilityInformationViewModel vm = (HotelNearbyFacilityInformationViewModel) markerObject;
                    // 高亮点击的Marker
                    highlightClickedMarker(marker, vm);
                    // 同步列表选中位置
                    ArrayList<HotelNearbyFacilityInformationViewModel> poiList = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
                    // lastIndexOf matches by equals; when it returns -1, scrollListTo leaves the
                    // list unchanged.
                    int pos = poiList.lastIndexOf(vm);
                    scrollListTo(pos);
                    // 展示泡泡
                    if (HotelMapPoiHelper.getPoiTypeCode(vm) == 24) {
                        marker.showInfoWindow();
                    }
                }
            }
        });

        return true;
    }

    /**
     * 在Marker位置新增高亮图标，并恢复上一个选中Marker的图标
     */
    private void highlightMarker(Marker marker, HotelNearbyFacilityInformationViewModel vm) {
        int defaultIconResource = getMarkerIconRes(HotelMapPoiHelper.getPoiTypeCode(vm));
        BitmapDescriptor iconDefault = BitmapDescriptorFactory.fromResource(defaultIconResource);
        if (tempHotelMarker != null) {
            tempHotelMarker.remove();
            tempHotelMarker = null;
        }
        tempHotelMarkerOptions = new MarkerOptions()
                .position(parseLatLng(vm.latitude, vm.longitude))
                .title(vm.name);
        if (vm.hasCashReturn) {
            tempHotelMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_return_fullmap_icon_old));
        }
        else if (vm.hasDiscount) {
            tempHotelMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_promotion_fullmap_icon_old));
        }
        else {
            tempHotelMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_poi_shadow_icon));
        }

        tempHotelMarker = mAMap.addMarker(tempHotelMarkerOptions);
        // Checks both the reference and the id, so the same marker selected again keeps its
        // current icon.
        if (selectedMarker != null && selectedMarker != marker && selectedMarker.getId() != marker.getId()) {
            // 恢复为初始图标
            selectedMarker.setIcon(iconDefault);
        }
        selectedMarker = marker;
        AMapUtil.refreshMap(mAMap);
    }

    /**
     * 按照Marker对应的viewModel，重新设置Marker图标
     */
    private void highlightClickedMarker(Marker marker, HotelNearbyFacilityInformationViewModel vm) {
        if (tempHotelMarker != null){
            tempHotelMarker.remove();
            tempHotelMarker = null;
        }

        int defaultIconResource = getMarkerIconRes(HotelMapPoiHelper.getPoiTypeCode(vm));
        BitmapDescriptor iconDefault = BitmapDescriptorFactory.fromResource(defaultIconResource);

        if (vm.hasCashReturn) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_return_fullmap_icon_old));
        }
        else if (vm.hasDiscount) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_promotion_fullmap_icon_old));
        }
        else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_poi_shadow_icon));
        }

        if (selectedMarker != null && selectedMarker != marker && selectedMarker.getId() != marker.getId()) {
            // 恢复为初始图标
            selectedMarker.setIcon(iconDefault);
        }
        selectedMarker = marker;
        AMapUtil.refreshMap(mAMap);
    }

    @Override
    public void finish(){
        super.finish();
    }

    /**
     * The button of the locating dialog cancels the run; the confirm button of the
     * invalid-coordinate dialog closes the screen.
     */
    @Override
    public void onSingleBtnClick(String tag) {
        if (LOCATION_INFO_DIALOG.equals(tag)) {
            CTLocationManager.getInstance(getApplication()).cancelLocating(locatingToken);
        } else if (INVALID_COORDINATE_DIALOG.equals(tag)) {
            finish();
        }
        super.onSingleBtnClick(tag);
    }

    /**
     * Both methods return the same view, built again on every call. A POI gets the hotel card
     * layout and the cache bean gets the navigation layout. For a marker object of neither type,
     * infoView stays as last built, or null before the first call.
     */
    class MapInfoWindowAdapter implements AMap.InfoWindowAdapter {

        private View infoView;

        public MapInfoWindowAdapter(Context context) {

        }

        @Override
        public View getInfoContents(Marker marker) {
            refreshInfoContent(marker);
            return infoView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            refreshInfoContent(marker);
            return infoView;
        }

        private void refreshInfoContent(Marker marker) {
            Object markerObject = marker.getObject();

            if (markerObject != null && markerObject instanceof HotelNearbyFacilityInformationViewModel) {
                // The card fills its price and rating through the list adapter's binding methods,
                // so it matches the list rows.
                infoView = LayoutInflater.from(HotelDetailMapActivity.this).inflate(R.layout.hotel_map_hotel_marker_info_layout, null);
                infoView.setMinimumWidth(DeviceInfoUtil.getPixelFromDip(230f));
                infoView.setMinimumHeight(DeviceInfoUtil.getPixelFromDip(100f));
                ImageView cover = (ImageView) infoView.findViewById(R.id.infomation_box_cover);
                TextView titleView = (TextView) infoView.findViewById(R.id.hotel_title);
                TextView reviewView = (TextView) infoView.findViewById(R.id.hotel_review);
                TextView priceView = (TextView) infoView.findViewById(R.id.hotel_price);
                HotelNearbyFacilityInformationViewModel vm = (HotelNearbyFacilityInformationViewModel) markerObject;
                nearbyAdapter.bindPrice(priceView, vm);
                nearbyAdapter.bindRating(reviewView, vm, true);
                titleView.setText(vm.name);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.hotel_default_bg)
                        .showImageForEmptyUri(R.drawable.hotel_default_bg)
                        .showImageOnFail(R.drawable.hotel_default_bg).cacheInMemory(true)
                        .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                // The cover image loads only when basic info is present; otherwise the view keeps
                // its layout default.
                if (vm.poiHotel.hotelBasicInfo != null) {
                    ImageLoader.getInstance().displayImage(vm.poiHotel.hotelBasicInfo.hotelURL, cover,
                            options, null);
                }
            } else if (markerObject != null && markerObject instanceof HotelMapPoiCacheBean) {
                infoView = LayoutInflater.from(HotelDetailMapActivity.this).inflate(R.layout.hotel_navi_detail_marker_info_layout, null);
                TextView title = (TextView) infoView.findViewById(R.id.hotel_nav_title);
                TextView desc = (TextView) infoView.findViewById(R.id.hotel_nav_desc);
                // 限制文本最大宽度
                int maxWidth = getResources().getDisplayMetrics().widthPixels - 100;
                if (title != null) {
                    title.setMaxWidth(maxWidth);
                    title.setText(marker.getTitle());
                }
                if (desc != null) {
                    desc.setMaxWidth(maxWidth);
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(marker.getSnippet());
                }
            }
        }
    }

    /**
     * 弹窗确认按钮回调方法
     */
    @Override
    public void onPositiveBtnClick(String tag) {
        super.onPositiveBtnClick(tag);
        if (tag.equalsIgnoreCase("no_wifi_dialog")) {
            openStreetView();
        }
    }

    @Override
    public void onNegtiveBtnClick(String tag)
    {
        super.onNegtiveBtnClick(tag);
    }

    /**
     * Registered by showCategoryMarkers. It acts only on a POI marker while the hotels category is
     * active, and opens that hotel's detail. Check-in is the current date that HotelCacheableDB
     * gives for the hotel's city, and check-out is one calendar day later, so month and year
     * rollovers go through Calendar.
     */
    @Override
    public void onInfoWindowClick(final Marker marker) {
        Object markerObject = marker.getObject();
        // 进入酒店直接预订
        if (poiType == 24 && markerObject != null && markerObject instanceof HotelNearbyFacilityInformationViewModel) {
            HotelNearbyFacilityInformationViewModel vm = (HotelNearbyFacilityInformationViewModel) markerObject;
            int hotelID = vm.poiHotel.hotelBasicInfo.hotelID;
            Calendar currentDate = HotelCacheableDB.instance().getCurrentDateForHotel(vm.poiHotel.hotelBasicInfo.cityID, "", "");
            String checkInDate = DateUtil.getCalendarStrBySimpleDateFormat(currentDate, DateUtil.FORMAT_YYYYMMDD);
            String checkOutDate = DateUtil.getCalendarStrBySimpleDateFormat(DateUtil.calculateCalendar(currentDate, Calendar.DAY_OF_MONTH, 1), DateUtil.FORMAT_YYYYMMDD);
            CtripActionLogUtil.logCode("c_map_hoteltodetail");
            HotelBusinessUtils.sendHotelDetailService(HotelDetailMapActivity.this, null, true,
                    hotelID, checkInDate, checkOutDate, vm.poiHotel.hotelBasicInfo.hotelDataType, false, true);
        }
    }

    /**
     * For request code 100 with a first result of granted, it calls requestLocationPermission
     * again, which now finds the permission and starts locating. A denial or an empty result does
     * nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!CommonUtils.checkGrantResultsIsEmpty(grantResults)) {
            if (100 == requestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermission();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Below Android M, permissions are granted at install, so it locates straight away. On M and
     * above it asks first and returns; onRequestPermissionsResult brings it back once the
     * permission is granted.
     */
    public void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            } else {
                locatingToken = CTLocationManager.getInstance(CtripBaseApplication.getInstance()).startLocating(locationListener);
                showProcessDialog("", getString(R.string.photo_positioning), LOCATION_INFO_DIALOG, false, true, false);
            }
        } else {
            locatingToken = CTLocationManager.getInstance(CtripBaseApplication.getInstance()).startLocating(locationListener);
            showProcessDialog("", getString(R.string.photo_positioning), LOCATION_INFO_DIALOG, false, true, false);
        }
    }

    /**
     * 将当前酒店位置显示为marker添加在地图上
     */
    private void showHotelMarker(int type) {
        LatLng latLng = null;
        try {
            latLng = new LatLng(Double.valueOf(latitudeStr), Double.valueOf(longitudeStr));
        } catch (NumberFormatException e) {
            // 经纬度格式不正确时不添加Marker
            e.printStackTrace();
        }
        if (mAMap != null && latLng != null) {

            if (type != 2) {
                setMapCenter(latLng, 15f);
            }
            String title = StringUtil.emptyOrNull(poiCacheBean.hotelName) ? "" : poiCacheBean.hotelName;
            String address = StringUtil.emptyOrNull(poiCacheBean.hotelAddress) ? "" : poiCacheBean.hotelAddress;

            double latitude = CTLocationUtil.getCachedLatitude();
            double longitude = CTLocationUtil.getCachedLongitude();
            String distanceText = "";
            // The distance is shown only when a cached user position exists. It is formatted to
            // one decimal; for example, 1.26 km becomes "1.3", and the snippet reads the address
            // followed by the distance in brackets.
            if (CTLocationUtil.isValidLocation(latitude, longitude)) {
                double distanceKm = StringUtil.getDistance(latitude, longitude, Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr));
                DecimalFormat format = new DecimalFormat("0.0");
                distanceText = format.format(distanceKm);
            }

            String snippet = StringUtil.emptyOrNull(distanceText) ? address : address + "(距离您" + distanceText + "公里)";

            hotelMarkerOptions = new MarkerOptions()
                    .position(latLng)
                    .title(title).snippet(snippet)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_detail_big_icon));
            if (hotelMarker != null) {
                hotelMarker.remove();
            }
            hotelMarker = mAMap.addMarker(hotelMarkerOptions);
            hotelMarker.setObject(poiCacheBean);
        }
    }

    /**
     * 设置面板状态
     */
    private void setPanelState(int state) {
        panelState = state;
        if (panelState == NEARBY_PANEL_STATE_HIDDEN) {
            nearbyPanelView.setVisibility(View.GONE);
            slidingPanel.setSlidingEnabled(false);
            slidingPanel.setPanelHeight(DeviceInfoUtil.getPixelFromDip(47f));
        } else if (panelState == NEARBY_PANEL_STATE_SHOW) {
            nearbyPanelView.setVisibility(View.VISIBLE);
            slidingPanel.setSlidingEnabled(true);
            slidingPanel.setPanelHeight(DeviceInfoUtil.getPixelFromDip(246f));
            if (slidingPanel.isPanelExpanded()) {
                slidingPanel.collapsePanel();
            }
        } else if (panelState == NEARBY_PANEL_STATE_SHOW_EXTEND) {
            nearbyPanelView.setVisibility(View.VISIBLE);
            slidingPanel.setSlidingEnabled(true);
            if (!slidingPanel.isPanelExpanded()) {
                slidingPanel.expandPanel(0.8f);
            }
        }
    }

    /**
     * 更新周边列表数据，并显示或隐藏面板
     */
    private void refreshNearbyList(int type, boolean showPanel) {
        if (showPanel) {
            ArrayList<HotelNearbyFacilityInformationViewModel> vms = HotelMapPoiHelper.getPoiListByType(poiCacheBean, poiType);
            nearbyAdapter.setModels(vms);
            if (panelState != NEARBY_PANEL_STATE_HIDDEN) {
                setPanelState(panelState);
            } else {
                setPanelState(NEARBY_PANEL_STATE_SHOW);
            }
        } else {
            setPanelState(NEARBY_PANEL_STATE_HIDDEN);
        }
    }

    /**
     * 显示数据为空状态
     */
    private void showEmptyState(boolean isLoading) {
        if (isLoading) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (emptyPoiView.getVisibility() != View.GONE) {
                emptyPoiView.setVisibility(View.GONE);
            }
        } else {
            if (emptyPoiView.getVisibility() != View.VISIBLE) {
                emptyPoiView.setVisibility(View.VISIBLE);
            }
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
            HotelUtils.showEmptyPoiToastInfo(HotelDetailMapActivity.this, poiType);
            TextView tv = (TextView) emptyPoiView.findViewById(R.id.emptyPOiText);
            if (tv != null) {
                tv.setText("暂无周边信息");
            }
        }
    }

    /**
     * 加载全部周边数据，数据可沿用
     */
    private void loadNearbyData() {
        streetUrl = poiCacheBean.sosoUrl;
        if (TextUtils.isEmpty(streetUrl)) {
            streetViewButton.setVisibility(View.GONE);
        } else {
            streetViewButton.setVisibility(View.VISIBLE);
        }

        trafficList.clear();
        trafficList.addAll(poiCacheBean.trafficList);
        trafficMarkerOptions = new ArrayList<>();
        buildMarkerOptions(19, trafficList, trafficMarkerOptions);

        restaurantList.clear();
        restaurantList.addAll(poiCacheBean.restaurantList);
        mealMarkerOptions = new ArrayList<>();
        buildMarkerOptions(20, restaurantList, mealMarkerOptions);

        entertainmentList.clear();
        entertainmentList.addAll(poiCacheBean.entertainmentList);
        entertainmentMarkerOptions = new ArrayList<>();
        buildMarkerOptions(21, entertainmentList, entertainmentMarkerOptions);

        spotList.clear();
        spotList.addAll(poiCacheBean.entertainmentList);
        spotMarkerOptions = new ArrayList<>();
        buildMarkerOptions(22, spotList, spotMarkerOptions);

        shoppingList.clear();
        shoppingList.addAll(poiCacheBean.shoppingList);
        shoppingMarkerOptions = new ArrayList<>();
        buildMarkerOptions(23, shoppingList, shoppingMarkerOptions);
    }

    /**
     * 加载酒店周边POI数据
     */
    private void loadHotelData() {
        hotelList.clear();
        hotelList.addAll(poiCacheBean.hotelList);
        hotelMarkerOptionsList = new ArrayList<>();
        buildMarkerOptions(24, hotelList, hotelMarkerOptionsList);
    }

    /**
     * 取消类别选中，清空地图后重新显示酒店Marker
     */
    private void resetMapMarkers() {
        poiType = -1;
        if (mAMap != null) {
            clearMap();
            uiHandler.sendEmptyMessageDelayed(MSG_SHOW_MARKER_AFTER_DELAY, 200);
        }
    }

    /**
     * Clears the target list first. Icon priority: cash return uses code 6, then discount uses
     * code 5, then the category's own icon. Null entries are skipped, so the options can be fewer
     * than the POIs.
     */
    private void buildMarkerOptions(int poiType, ArrayList<HotelNearbyFacilityInformationViewModel> poiList,
                                    ArrayList<MarkerOptions> markerOptions) {
        markerOptions.clear();
        for (int i = 0; i < poiList.size(); ++i) {
            HotelNearbyFacilityInformationViewModel vm = poiList.get(i);
            if (vm != null) {
                MarkerOptions options = new MarkerOptions().position(parseLatLng(vm.latitude, vm.longitude))
                        .title(vm.name);
                if (vm.hasCashReturn) {
                    options.icon(BitmapDescriptorFactory.fromResource(getMarkerIconRes(6)));
                } else if (vm.hasDiscount) {
                    options.icon(BitmapDescriptorFactory.fromResource(getMarkerIconRes(5)));
                } else {
                    options.icon(BitmapDescriptorFactory.fromResource(getMarkerIconRes(poiType)));
                }
                markerOptions.add(options);
            }
        }
    }

    /**
     * 获取一般情况下使用的icon
     */
    private int getMarkerIconRes(int poiType) {
        switch (poiType) {
            case 6:
                return R.drawable.hotel_return_fullmap_icon;
            case 5:
                return R.drawable.hotel_promotion_fullmap_icon;
            case 19:
                return R.drawable.hotel_map_traffic;
            case 20:
                return R.drawable.hotel_map_meal;
            case 21:
                return R.drawable.hotel_map_fun;
            case 22:
                return R.drawable.hotel_map_scenic;
            case 23:
                return R.drawable.hotel_map_shop;
            case 24:
                return R.drawable.hotel_detail_map_icon_hotel;
            default:
                break;
        }

        return 0;
    }

    /**
     * 重置category选中状态
     */
    private void resetCategoryButtons() {
        trafficButton.setTextColor(Color.parseColor("#59c6f3"));
        mealButton.setTextColor(Color.parseColor("#59c6f3"));
        entertainmentButton.setTextColor(Color.parseColor("#59c6f3"));
        spotButton.setTextColor(Color.parseColor("#59c6f3"));
        shoppingButton.setTextColor(Color.parseColor("#59c6f3"));
        hotelButton.setTextColor(Color.parseColor("#59c6f3"));
        trafficButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_disable);
        mealButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_disable);
        entertainmentButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_disable);
        spotButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_disable);
        shoppingButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_disable);
        hotelButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_disable);
    }

    /**
     * Tapping the current tab again, after the first selection, only flips its tag, which shows or
     * hides the list. A different tab becomes this.poiType, is styled and tagged selected. An
     * unknown code returns early, leaving every tab unstyled and the list unchanged.
     */
    private void selectCategory(View itemView, int poiType) {
        resetCategoryButtons();
        // Poi信息浏览类型按钮的二次点击状态切换
        if (this.poiType == poiType && !categoryChanged) {
            // 选中状态
            if ("has_selected_state".equals(itemView.getTag())) {
                // 未选中状态
                itemView.setTag("no_selected_state");
            } else {
                itemView.setTag("has_selected_state");
            }
        } else {
            categoryChanged = false;
            this.poiType = poiType;
            switch (this.poiType) {
                case 19:
                    trafficButton.setTextColor(Color.parseColor("#ffffff"));
                    trafficButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_enable);
                    break;
                case 20:
                    mealButton.setTextColor(Color.parseColor("#ffffff"));
                    mealButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_enable);
                    break;
                case 21:
                    entertainmentButton.setTextColor(Color.parseColor("#ffffff"));
                    entertainmentButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_enable);
                    break;
                case 22:
                    spotButton.setTextColor(Color.parseColor("#ffffff"));
                    spotButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_enable);
                    break;
                case 23:
                    shoppingButton.setTextColor(Color.parseColor("#ffffff"));
                    shoppingButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_enable);
                    break;
                case 24:
                    hotelButton.setTextColor(Color.parseColor("#ffffff"));
                    hotelButton.setBackgroundResource(R.drawable.hotel_map_btn_bg_enable);
                    break;
                default:
                    return;
            }
            itemView.setTag("has_selected_state");
        }


        // 按选中状态显示或隐藏周边列表
        if ("has_selected_state".equals(itemView.getTag())) {
            refreshNearbyList(this.poiType, true);
        } else {
            refreshNearbyList(this.poiType, false);
        }
    }

    /**
     * Lists and builds from this.poiType; the parameter only picks the icon inside
     * buildMarkerOptions. clearMap also removes the hotel marker, which the delayed message adds
     * back. The info window click listener is registered even when the list is empty, but not for
     * an unknown code.
     */
    private void showCategoryMarkers(int poiType) {
        if (mAMap != null) {
            clearMap();
            ArrayList<HotelNearbyFacilityInformationViewModel> vms = HotelMapPoiHelper.getPoiListByType(poiCacheBean, this.poiType);
            if (vms != null && vms.size() > 0) {
                zoomToPois(vms);
                // 显示各个category的Poi地标
                switch (this.poiType) {
                    case 19:
                        buildMarkerOptions(poiType, HotelMapPoiHelper.getPoiListByType(poiCacheBean, this.poiType), trafficMarkerOptions);
                        addMarkersToMap(trafficMarkerOptions, vms, trafficMarkers);
                        break;
                    case 20:
                        buildMarkerOptions(poiType, HotelMapPoiHelper.getPoiListByType(poiCacheBean, this.poiType), mealMarkerOptions);
                        addMarkersToMap(mealMarkerOptions, vms, mealMarkers);
                        break;
                    case 21:
                        buildMarkerOptions(poiType, HotelMapPoiHelper.getPoiListByType(poiCacheBean, this.poiType), entertainmentMarkerOptions);
                        addMarkersToMap(entertainmentMarkerOptions, vms, entertainmentMarkers);
                        break;
                    case 22:
                        buildMarkerOptions(poiType, HotelMapPoiHelper.getPoiListByType(poiCacheBean, this.poiType), spotMarkerOptions);
                        addMarkersToMap(spotMarkerOptions, vms, spotMarkers);
                        break;
                    case 23:
                        buildMarkerOptions(poiType, HotelMapPoiHelper.getPoiListByType(poiCacheBean, this.poiType), shoppingMarkerOptions);
                        addMarkersToMap(shoppingMarkerOptions, vms, shoppingMarkers);
                        break;
                    case 24:
                        buildMarkerOptions(poiType, HotelMapPoiHelper.getPoiListByType(poiCacheBean, this.poiType), hotelMarkerOptionsList);
                        addMarkersToMap(hotelMarkerOptionsList, vms, hotelMarkers);
                        break;
                    default:
                        return;
                }
            }
            mAMap.setOnInfoWindowClickListener(this);
        }
    }

    /**
     * Pairs option i with vms.get(i) and stores that POI on the marker, so marker clicks and the
     * info window can read it back.
     */
    private void addMarkersToMap(ArrayList<MarkerOptions> markerOptions,
                                 ArrayList<HotelNearbyFacilityInformationViewModel> vms, ArrayList<Marker> markers) {
        markers.clear();
        for (int i = 0; i < markerOptions.size(); ++i) {
            Marker marker = mAMap.addMarker(markerOptions.get(i));
            marker.setObject(vms.get(i));
            markers.add(marker);
        }
    }

    /**
     * Fits the camera only for two or more POIs; a single POI leaves the camera where it is.
     */
    private void zoomToPois(ArrayList<HotelNearbyFacilityInformationViewModel> pois) {
        if (pois != null && pois.size() > 1) {
            LatLngBounds bounds = buildBounds(pois);
            autoZoomToSpan(bounds);
        }
    }

    /**
     * Skips entries whose coordinates do not parse, so the bounds cover only the usable points.
     */
    private LatLngBounds buildBounds(List<HotelNearbyFacilityInformationViewModel> locations) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0, size = locations.size(); i < size; ++i) {
            LatLng latLng = null;
            try {
                latLng = new LatLng(Double.valueOf(locations.get(i).latitude), Double.valueOf(locations.get(i).longitude));
            } catch (Exception e) {

            }
            if (latLng != null) {
                builder.include(latLng);
            }
        }
        return builder.build();
    }

    /**
     * AMap.clear removes every marker, including the hotel marker. The reference is set to null so
     * showHotelMarker does not try to remove a marker that is already gone.
     */
    private void clearMap() {
        if (mAMap != null) {
            mAMap.clear();
            hotelMarker = null;
        }
    }

    /**
     * Falls back to (0, 0) when either string is not a number, so a marker is still built.
     */
    private LatLng parseLatLng(String lat, String lon) {
        LatLng latLng;
        try {
            latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // 当错误时设为默认值
            latLng = new LatLng(0, 0);
        }
        return latLng;
    }

    /**
     * Returns null when no category is selected (-1) or the code is unknown; the list click
     * handler then returns.
     */
    private ArrayList<Marker> getMarkersForCategory() {
        ArrayList<Marker> markers = null;
        switch (poiType) {
            case 19:
                markers = trafficMarkers;
                break;
            case 20:
                markers = mealMarkers;
                break;
            case 21:
                markers = entertainmentMarkers;
                break;
            case 22:
                markers = spotMarkers;
                break;
            case 23:
                markers = shoppingMarkers;
                break;
            case 24:
                markers = hotelMarkers;
                break;
            default:
                break;
        }
        return markers;
    }

    /**
     * 利用已存在的数据进行导航
     */
    public void navigateToPoi(HotelNearbyFacilityInformationViewModel vm) {
        Bundle bundle = new Bundle();
        bundle.putString("mGeoLatStr", vm.latitude);
        bundle.putString("mGeoLongStr", vm.longitude);
        bundle.putString("mGeoLatStr_google", vm.latitude);
        bundle.putString("mGeoLongStr_google", vm.longitude);
        LogUtil.d("tag", "destinationCoordinateBundle" + "latitude" + vm.latitude + "longitude" + vm.longitude + "name:" + vm.address);
        MapNavigationUtil.getInstance(this).popMapNavigationDialog(poiCacheBean.longitude, poiCacheBean.latitude, poiCacheBean.hotelAddress, bundle, vm.name);
    }

}
