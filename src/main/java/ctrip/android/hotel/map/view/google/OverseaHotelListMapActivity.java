/*
 * Shows hotel search results as markers on a map that JavaScript draws inside a web view, with
 * filter, sort, locate and search-this-area controls around it. Java drives the page by loading
 * javascript: URLs, and the page calls back through the MapJsBridge and ConsoleJsBridge objects
 * registered in onResume. Bridge callbacks reach the UI through mHandler messages, and some of
 * them write fields directly. The shared HotelListCacheBean holds the filter tree, sort,
 * coordinates, enter type and hotel list, and successful hotel requests update it before the map
 * is redrawn. The default center and zoom fields hold the view the recover button returns to, and
 * saveMapState and restoreMapState move them around each new search.
 */
package ctrip.android.hotel.map.view.google;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import ctrip.android.activity.CtripServerActivity;
import ctrip.android.activity.helper.ActivityInfoConfig;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripExcuteDialogFragmentCallBack;
import ctrip.android.hotel.map.R;
import ctrip.android.hotel.map.bean.model.HotelItemModel;
import ctrip.android.hotel.map.bean.model.HotelItemModel.HotelState;
import ctrip.android.hotel.map.bean.model.LatLng;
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
import ctrip.android.hotel.view.common.constant.HotelConstant.HotelBusinessTypeEnum;
import ctrip.android.hotel.view.common.constant.HotelListV2FlagEnum;
import ctrip.android.hotel.view.common.tools.CommonUtils;
import ctrip.android.hotel.view.common.tools.HotelLogUtil;
import ctrip.android.hotel.view.common.tools.HotelUtils;
import ctrip.android.hotel.view.common.tools.session.Session;
import ctrip.android.hotel.view.common.view.HotelSortPopWindow;
import ctrip.android.hotel.view.common.view.HotelSortPopWindow.HotelSortModel;
import ctrip.android.hotel.view.common.view.HotelSortPopWindow.IHotelSortPopWindow;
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
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.logical.component.widget.CtripWebView;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel.BussinessSendModelBuilder;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel.CtripDialogExchangeModelBuilder;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.basicModel.BasicCoordinateModel;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.cache.ApplicationCache.LoginStatusEnum;
import ctrip.business.enumclass.BasicCoordinateTypeEnum;
import ctrip.business.util.EnumUtil;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 海外地图页面
 */
public class OverseaHotelListMapActivity extends CtripServerActivity implements OnClickListener, CtripExcuteDialogFragmentCallBack, AdvancedFilterTargetFragmentCallback {

    /**
     * Log and session tag; also passed as the tag of response error dialogs and when cancelling
     * other sessions before a new list request.
     */
    private static final String TAG = "OverseaHotelListMapActivity";
    /**
     * Dialog tags let onPositiveBtnClick and removeProcessDialog tell dialogs apart; only the
     * locate-failed tag has a positive-button action.
     */
    private static final String TAG_DIALOG_LOCATE_FAILED = "dialog_locate_failed";
    private static final String TAG_DIALOG_NO_NETWORK = "dialog_no_network";
    private static final String TAG_DIALOG_LOCATING = "dialog_locating";

    /**
     * What codes for mHandler; each case in handleMessage touches views, so these are posted
     * rather than run from bridge threads.
     */
    private static final int MSG_SHOW_BUTTONS = 0;
    private static final int MSG_HIDE_BUTTONS = 1;
    private static final int MSG_UPDATE_FILTER_BAR_AND_TIP = 2;
    private static final int MSG_UPDATE_FILTER_BAR = 3;
    private static final int MSG_UPDATE_TIP = 4;
    private static final int MSG_TIP_ONTOUCH = 5;
    private static final int MSG_HIDDLEN_TOAST_TIP = 6;
    private static final int MSG_NO_STAR_FOUND = 7;
    private static final int MAP_INIT_COMPLETE = 8;
    private static final int MAP_INIT_FAILED = 9;
    private static final int MSG_UPDATE_OVERSEA_LIST_TIP = 10;
    private static final int MSG_UPDATE_ACTIONBAR_ZOOM = 4097;
    private static final int MSG_ADD_MARKER = 4098;
    private static final int MSG_CLEAR_MARKER = 4099;
    
    /**
     * Web view hosting the map page; every map operation in this class is a javascript: URL loaded
     * into it.
     */
    private CtripWebView mWeb;// web
    private GoogleMapHtml mGoogleMapHtml;
    private View mRecover, mLocate, mInquireOnScreen;//恢复View,回到当前位置,查当前位置View
    private View mZoomInView, mZoomOutView;
    private View mListSwitchView;
    /**
     * Last zoom reported by the page through onMapZoomChanged; drives zoom button enabling and the
     * tip/button switch at level 9.
     */
    private int mZoomLevel;// 地图缩放级别
    /**
     * Shared list state passed in as mViewData; onCreate finishes the activity when it is missing,
     * so later code assumes it is non-null.
     */
    private HotelListCacheBean mListCacheBean; // 列表业务信息
    private TextView mTipText;// 地图提示文字
    private View mTipLayout;
  
    /**
     * Latest map center from onMapCenterChanged, already clamped and wrapped; copied into the
     * default center by updateInitialCenter.
     */
    private double mCenterLat, mCenterLng;
    
    /**
     * Hotels currently drawn as markers, capped at 50 by buildMarkerItems; the JavaScript bridge
     * reads entries by index, so indexes seen by the page refer to this list's current contents.
     */
    private ArrayList<HotelItemModel> mMarkerItems = new ArrayList<HotelItemModel>();

    private HotelInquireMainCacheBean inquireCacheBean;
    
    /**
     * True only while the zoom-out tip set by MSG_UPDATE_TIP is showing, so MSG_TIP_ONTOUCH hides
     * that tip and leaves other tips alone.
     */
    private boolean mStarTipShow;
    /**
     * Taken from one-shot session flags in onCreate; mFromInquire decides whether backToHotelList
     * starts a list activity or just finishes.
     */
    private boolean mFromInquire,mFromList;
    
    private CTLocationManager locationManager;
    /**
     * Last fix received from locating; once set, locateUser recenters on it without locating
     * again.
     */
    private LatLng currentLatLng;
    
    /**
     * Recenter target. Double.MAX_VALUE and -1 mean not yet known, and the first center and zoom
     * the page reports after a reset fill them in.
     */
    private double defaultCenterLat = Double.MAX_VALUE;
    private double defaultCenterLng = Double.MAX_VALUE;
    private int defaultZoom = -1;

    /**
     * Copies of the default center and zoom taken by saveMapState so restoreMapState can bring
     * them back when a search finds no markers.
     */
    private double saveCenterLat;
    private double saveCenterLng;
    private int saveZoom;
    
	private HotelFilterBarHolder filterBarHolder;
    
	/**
	 * Reads the list cache bean, wires every button, and decides whether the list-switch button is
	 * shown from one-shot session flags. The flags are taken with removeAttribute so a later map
	 * opening does not inherit them. Without a HotelListCacheBean the activity finishes at once,
	 * before any view work.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		PageCode = "hotel_oversea_listmap";
		mNeedTabBar = true;
		super.onCreate(savedInstanceState);
		mNeedRemoveCacheBean = false;
        setContentView(906166429);
        
        // instanceof already rejects null, so this only keeps mViewData when it has the expected
        // type.
        if(mViewData!= null && mViewData instanceof HotelListCacheBean){
        	mListCacheBean = (HotelListCacheBean)mViewData;
        }
        if(mListCacheBean == null) {
        	finish();
        	return;
        }
        findViewById(R.id.hotel_map_category_back).setOnClickListener(this);
        mWeb = (CtripWebView) findViewById(906690773);
        mTipText = (TextView) findViewById(906691118);
        mTipLayout = findViewById(906691116);
        mTipLayout.setVisibility(View.GONE);
        mLocate = findViewById(906691120);
        mRecover = findViewById(906691121);
        mRecover.setVisibility(View.VISIBLE);
        mInquireOnScreen = findViewById(906691122);
        mInquireOnScreen.setVisibility(View.VISIBLE);
        
        filterBarHolder = new HotelFilterBarHolder();
        filterBarHolder.onAttach(this);
        filterBarHolder.setView((ViewGroup)findViewById(906690585));
        filterBarHolder.setOnClickListener(filterClickListener);
        
        mZoomInView = findViewById(906690682);
        mZoomOutView = findViewById(906690683);
        mZoomInView.setOnClickListener(zoomClickListener);
        mZoomOutView.setOnClickListener(zoomClickListener);
        bindControlListeners();
        locationManager = CTLocationManager.getInstance(this);
        mListSwitchView = findViewById(906691117);
        mListSwitchView.setOnClickListener(this);
        inquireCacheBean = (HotelInquireMainCacheBean) Session.getSessionInstance().getAttribute("inquire_cache_bean");
        // When from_inquire is present, from_list is never read or removed from the session.
        if (Session.getSessionInstance().hasAttribute("from_inquire")) {
        	mFromInquire = (Boolean) Session.getSessionInstance().removeAttribute("from_inquire");
        	mListSwitchView.setVisibility(View.VISIBLE);
        }else if(Session.getSessionInstance().hasAttribute("from_list")){
        	mFromList = (Boolean)Session.getSessionInstance().removeAttribute("from_list");
        	mListSwitchView.setVisibility(View.VISIBLE);
        	mFromInquire = false;
        }else{
            mListSwitchView.setVisibility(View.GONE);
        }
        
        // The filter bar is bound from the cache bean here and again on every resume and after
        // each request, so it follows changes made elsewhere.
        filterBarHolder.bindData(mListCacheBean.filterRoot, mListCacheBean.sortType);
        filterBarHolder.setInitSortButtonText(getResources().getString(906559959), mListCacheBean.sortType);
	}
	/**
	 * Set once the bridges are added and the map page is loaded, so later resumes neither register
	 * the bridges again nor reload the page.
	 */
	private boolean jsHasAdd = false;
	/**
	 * Loads the map page and registers both bridges on the first resume only, then rebinds the
	 * filter bar every time, because fragments and popups may have changed the filter tree or sort
	 * while the activity was paused.
	 */
	@SuppressLint("AddJavascriptInterface") @Override
	public void onResume() {
		super.onResume();
		if(mGoogleMapHtml == null){
			mGoogleMapHtml = GoogleMapHtml.getInstance();
		}
		if(mWeb!= null&&!jsHasAdd){
				// Registered under the name console, so the page's console calls land in
				// ConsoleJsBridge.log instead of the browser console.
				mWeb.addJavascriptInterface(ConsoleJsBridge.getInstance(), "console");
				mWeb.addJavascriptInterface(new MapJsBridge(), "mapDAO");
				// Bridges are added before the page load so they exist when the page's scripts run
				// and call back onMapLoaded or onMapLoadFailed.
				mWeb.loadDataWithBaseURL("", mGoogleMapHtml.buildHtml(), "text/html", "utf-8", "");
				jsHasAdd = true;
			}
			if(filterBarHolder!= null){
				filterBarHolder.bindData(mListCacheBean.filterRoot, mListCacheBean.sortType);
				filterBarHolder.setInitSortButtonText(getResources().getString(906559959), mListCacheBean.sortType);;
			}
	}

	/**
	 * Created without a looper argument, so it runs messages on the looper of the thread that
	 * constructs the activity; bridge methods post here instead of touching views from their own
	 * thread.
	 */
	private Handler mHandler = new Handler(){

		// MSG_UPDATE_TIP and MSG_NO_STAR_FOUND both show the tip but differ in mStarTipShow, so
		// only the zoom tip can be dismissed by MSG_TIP_ONTOUCH. MAP_INIT_COMPLETE redraws in a
		// fixed order: markers, then the pin position, then the zoom span (which needs both), then
		// the pin marker.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TIP:
				mTipText.setText(906559751);
				mTipLayout.setBackgroundResource(906101067);
				mStarTipShow = true;
				mTipLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_TIP_ONTOUCH:
				if(mStarTipShow){
					mTipLayout.setVisibility(View.GONE);
					mStarTipShow = false;
				}
				break;
			case MSG_HIDDLEN_TOAST_TIP:
				mTipLayout.setVisibility(View.GONE);
				break;
			case MSG_NO_STAR_FOUND:
				mTipText.setText(906559750);
				mTipLayout.setVisibility(View.VISIBLE);
				mStarTipShow = false;
				break;
				//初始化地图回调
			case MAP_INIT_COMPLETE:
				buildMarkerItems();
				updatePinPosition();
				setAppropriateZoomSpan();
				showPinOnMap();
				mHandler.sendEmptyMessage(MSG_UPDATE_FILTER_BAR);
				break;
			// Shows the recommendation text only when there is some and the hotel list is
			// non-empty.
			case MSG_UPDATE_OVERSEA_LIST_TIP:
				if (!StringUtil.emptyOrNull(mListCacheBean.recommendInfo) && !mListCacheBean.hotelList.isEmpty()) {
					mTipLayout.setVisibility(View.VISIBLE);
					mTipText.setText(mListCacheBean.recommendInfo);
				}
				break;
			case MSG_SHOW_BUTTONS:
				mRecover.setVisibility(View.VISIBLE);
				mInquireOnScreen.setVisibility(View.VISIBLE);
				break;
			case MSG_HIDE_BUTTONS:
				mRecover.setVisibility(View.GONE);
				mInquireOnScreen.setVisibility(View.GONE);
				break;
			case MSG_UPDATE_FILTER_BAR_AND_TIP:
				filterBarHolder.bindData(mListCacheBean.filterRoot, mListCacheBean.sortType);
				filterBarHolder.setInitSortButtonText(getResources().getString(906559959), mListCacheBean.sortType);
				updateHotelCountTip();
				break;
			case MSG_UPDATE_FILTER_BAR:
				filterBarHolder.bindData(mListCacheBean.filterRoot, mListCacheBean.sortType);
				filterBarHolder.setInitSortButtonText(getResources().getString(906559959), mListCacheBean.sortType);
				break;
			// Zoom range is 0 to 21: at 21 zoom-in is disabled, at 0 zoom-out is disabled, and any
			// level in between enables both.
			case MSG_UPDATE_ACTIONBAR_ZOOM:
				mZoomInView.setEnabled(mZoomLevel < 21);
				mZoomOutView.setEnabled(mZoomLevel > 0);
				break;
			case MSG_ADD_MARKER:
				mWeb.loadUrl("javascript:addMarker()");
				break;
			case MSG_CLEAR_MARKER:
				clearMarkers();
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	

	/**
	 * Routes clicks on the locate, recover, search-here, back and list-switch views. Fast repeat
	 * taps are dropped first. Back is turned into a synthetic KEYCODE_BACK so it follows the same
	 * fragment-aware path as the hardware key.
	 */
	@Override
	public void onClick(View view) {
		if (CheckDoubleClick.isFastDoubleClick())
			return;
		int id = view.getId();
		if (id == 906691120) {
			CtripActionLogUtil.logCode("c_location");
			locateUser();
		} else if (id == 906691121) {
			CtripActionLogUtil.logCode("c_recover_initial_state");
			recenterMap();
		} else if (id == 906691122) {
			CtripActionLogUtil.logCode("c_inquire_hotel_on_screen");
			searchHotelsOnScreen();
		} else if (id == R.id.hotel_map_category_back) {
			CtripActionLogUtil.logCode("c_back");
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else if (view.getId() == 906691117) {
			backToHotelList();
		} 
	}

	/**
	 * Only the locate-failed dialog's retry button acts: it locates again when location is enabled
	 * and the network is up, and otherwise shows the same no-network or location-settings dialog
	 * that locateUser uses.
	 */
	@Override
	public void onPositiveBtnClick(String tag) {
		if (TAG_DIALOG_LOCATE_FAILED.equals(tag)) {
			if (CTLocationUtil.isLocationFeatureEnabled(this)) {
				boolean network = NetworkStateUtil.checkNetworkState();
				if (network) {
					startLocating();
				} else {
					showNoNetworkDialog();
				}
			} else {
				CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, "dialog_error_info");
				builder.setDialogTitle(getString(R.string.hotel_location_setting_null));
				builder.setDialogContext(getString(R.string.hotel_location_setting_content));
				builder.setBackable(true);
				builder.setSpaceable(true);
				builder.setSingleText(getString(R.string.confirm));
				CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, this);
			}
		}
		
	}

	@Override
	public void onNegtiveBtnClick(String tag) {}

	private void bindControlListeners() {
		mRecover.setOnClickListener(this);
		mLocate.setOnClickListener(this);
		mInquireOnScreen.setOnClickListener(this);
	}

	/**
	 * Sends a list request around the given point, used by search-this-area. On success with an
	 * inland business type it switches the type to oversea, shows an error dialog and restores the
	 * filter tree instead of redrawing. Otherwise it stores the new position, sort and city,
	 * rebuilds the filter tree for that city while keeping the selected distance node, then
	 * redraws markers and the pin. Failure and cancel restore the filter tree that
	 * searchOnScreenMapBy saved.
	 */
	private void requestHotelList(final CityModel model, final String lat, final String lng, final HotelAdvancedFilterRoot filterRoot, final SortTypeOfHotel sortType) {
		//首次请求参数取搜索参数
		String checkindate = mListCacheBean.checkInDate;
		String checkoutdate = mListCacheBean.checkOutDate;
		SenderResultModel resultModel = HotelListSender.getInstance().sendGetHotelList(mListCacheBean, model, lat, lng, filterRoot, sortType, checkindate, checkoutdate, false,2,CTCountryType.OVERSEA, HotelListEnterType.CURRENT);
		cancelOtherSession(TAG,resultModel.getToken());
		BussinessSendModelBuilder send = new BussinessSendModelBuilder(resultModel);
		send.setbIsCancleable(true).setbIsShowErrorInfo(true).setJumpFirst(false).setbShowCover(true);
		send.setProcessText(getString(906559545));
		
		BaseServerInterface serverInterface = new BaseServerInterface(){

			@Override
			public void bussinessSuccess(String sessionKey, ResponseModel responseModel, boolean isShowLoading) {
				// mListCacheBean came from mViewData in onCreate, so both assignments usually hit
				// the same object; the cast keeps the type in step even if they differ.
				if(mListCacheBean.hotelBusinessTypeEnum == HotelBusinessTypeEnum.HOTEL_INLAND) {
					HotelListCacheBean cacheBean = (HotelListCacheBean)mViewData;
					mListCacheBean.hotelBusinessTypeEnum = HotelBusinessTypeEnum.HOTEL_OVERSEA;
					cacheBean.hotelBusinessTypeEnum  = HotelBusinessTypeEnum.HOTEL_OVERSEA;
					String errorInfo = getResources().getString(906559956);
					CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, "dialog_error_info");
					builder.setDialogContext(errorInfo);
					builder.setSingleText(getString(R.string.confirm));
					CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, OverseaHotelListMapActivity.this);
					mListCacheBean.filterRoot.restoreAllFilterRoot();
				}else {
					mListCacheBean.isNeedRefreshList = true;
					mListCacheBean.latitude = lat;
					mListCacheBean.longitude = lng;
					mListCacheBean.sortType = sortType;
					mListCacheBean.enterType = HotelListEnterType.CURRENT;
					
					// City choice: a caller-supplied city with a positive id and a name wins, then
					// the city id from the response resolved through getCityModelById, and
					// otherwise the cached city stays.
					if (null != model && model.cityID > 0 && !StringUtil.emptyOrNull(model.cityName)) {
						mListCacheBean.cityModel = model;
					} else if (mListCacheBean.cityIDFromResponse > 0) {
						CityModel tempModel = getCityModelById(mListCacheBean.cityIDFromResponse);
						if (tempModel.cityID > 0 && !StringUtil.emptyOrNull(tempModel.cityName)) {
							mListCacheBean.cityModel = tempModel;
						}
					}
					
					//将上次过滤树中的"定位"节点恢复
					FilterSimpleDataModel distanceModel = HotelAdvancedFilterUtils.getChildGroupSelectModel(filterRoot, "distance");
					mListCacheBean.filterRoot = HotelAdvancedFilterRoot.getNewCityFilterRoot(filterRoot, mListCacheBean.cityModel);
					HotelListMainSender.openSelfDefFilterGroup(mListCacheBean);
					if(null != distanceModel) {
						mListCacheBean.filterRoot.addSelectNode(distanceModel);
					}
					//清空过滤历史
					mListCacheBean.filterRoot.discardAllHistory();
					// saveMapState queues the marker clear before buildMarkerItems queues
					// MSG_ADD_MARKER, so old markers are removed before new ones are drawn.
					saveMapState();
					buildMarkerItems();
					// Makes the searched-on center and zoom the new recenter target, replacing the
					// sentinels saveMapState just set.
					updateInitialCenter();
					// An empty result shows the no-hotel tip and refreshes only the filter bar; a
					// non-empty result also rebuilds the hotel count tip.
					if(mMarkerItems.size()==0) {
						mHandler.sendEmptyMessage(MSG_NO_STAR_FOUND);
						mHandler.sendEmptyMessage(MSG_UPDATE_FILTER_BAR);
					}else {
						mHandler.sendEmptyMessage(MSG_UPDATE_FILTER_BAR_AND_TIP);
					}
					updatePinPosition();
					showPinOnMap();
				}
			}

			@Override
			public void bussinessStar(SenderResultModel senderResultModel) {
				
			}

			@Override
			public void bussinessFail(String sessionKey, ResponseModel responseModel, boolean isShowLoading) {
				mListCacheBean.filterRoot.restoreAllFilterRoot();
				mListCacheBean.isNeedRefreshList = true;
				showResponseError(responseModel);
			}

			@Override
			public void bussinessCancel(String tag, ResponseModel responseModel) {
				mListCacheBean.filterRoot.restoreAllFilterRoot();
			}
			
		};
		send.addServerInterface(serverInterface);
		CtripServerManager.getTargetNow(send.create(), null, this);	
	}
	
	/**
	 * 显示返回错误提示
	 * @param responseModel
	 */
	private void showResponseError(ResponseModel responseModel){
		// The final true and TAG are passed straight to HotelUtils.showErrorDialog along with the
		// response.
		HotelUtils.showErrorDialog(getSupportFragmentManager(), null, OverseaHotelListMapActivity.this, responseModel, true,TAG);
	}
	
	/**
	 * 根据cityID获取城市，无效时使用补偿城市
	 * @param cityId
	 * @return
	 */
	private CityModel getCityModelById(int cityId) { 
		// Falls back to the cache bean's compensate city when the database has no city, or has one
		// with a non-positive id or an empty name.
		CityModel model = HotelDBUtils.getCityModelByCityId(cityId);
		if (model == null || model.cityID <= 0 || StringUtil.emptyOrNull(model.cityName)) {
			model = mListCacheBean.getCompensateCityModel();
		}
		return model;
	}

	/**
	 * Needs a network before asking the page to run its search-on-map; the page then reports
	 * center and radius through searchOnScreenMapBy.
	 */
	private void searchHotelsOnScreen() {
		boolean network = NetworkStateUtil.checkNetworkState();
		if (network) {
			searchOnMap();
		} else {
			showNoNetworkDialog();
		}
	}
	
	/**
	 * Formats a distance in kilometres. From 1 up it rounds to one decimal and drops a trailing
	 * .0, so 2.345 gives 2.3 and 3.0 gives 3, followed by one unit string. Below 1 it shows whole
	 * metres with another unit string, so 0.456 gives 456.
	 */
	private String formatDistance(double distance) {
		String result;
		if (distance >= 1.0) {
			double rounded = Math.round(distance*10)/10f;
			result = String.format("%.1f", rounded);
			if (result.endsWith(".0")) {
				result = result.substring(0, result.length()-2);
			}
			result = result+getString(906559754);
		} else {
			result = Math.round(distance*1000)+getString(906559745);
		}
		
		return result;
	}
	
	/**
	 * Builds the tip text: the selected filter text with a prefix and a full stop, then a count
	 * sentence. Above 50 hotels the sentence takes both the total and the marker count (at most
	 * 50), otherwise just the total. A recommendation text, when present with a non-empty hotel
	 * list, replaces the built text entirely.
	 */
	private void updateHotelCountTip(){
		StringBuilder builder = new StringBuilder();
		String selectFilterText = mListCacheBean.filterRoot.getSelectFilterTextForMap();
		if (!TextUtils.isEmpty(selectFilterText)) {
			builder.append(getString(906559749)+selectFilterText);
			builder.append('。');
		}
		int hotelCount = mListCacheBean.hotelTotal;
		int mapCount = mMarkerItems.size();
		if (hotelCount > 50) {
			builder.append(getResources().getString(906559748,hotelCount,mapCount));
		} else {
			builder.append(getResources().getString(906559746,String.valueOf(hotelCount)));
		}
		if (!StringUtil.emptyOrNull(mListCacheBean.recommendInfo) && !mListCacheBean.hotelList.isEmpty()) {
			mTipLayout.setBackgroundResource(906101066);
			mTipText.setTextAppearance(getApplicationContext(), R.style.Hotel_Text_A);
			mTipText.setText(mListCacheBean.recommendInfo);
		} else {
			mTipLayout.setBackgroundResource(906101066);
			mTipText.setText(builder);
		}
		// Clearing the flag means a later MSG_TIP_ONTOUCH will not hide this tip.
		mStarTipShow = false;
		if (mTipLayout.getVisibility() != View.VISIBLE) {
			mTipLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Zoom buttons only ask the page to zoom; mZoomLevel and button enabling change when the page
	 * reports back through onMapZoomChanged.
	 */
	private OnClickListener zoomClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mZoomInView == v) {
				CtripActionLogUtil.logCode("c_map_bigger");
				mWeb.loadUrl("javascript:zoomIn()");
			} else if(mZoomOutView == v) {
				CtripActionLogUtil.logCode("c_map_smaller");
				mWeb.loadUrl("javascript:zoomOut()");
            }
		}
	};
	
	/**
	 * Each filter bar button opens its fragment or popup and then rebinds the bar from the cache
	 * bean; the rebind runs right after opening, so selections made in the panel show up only
	 * after a later rebind.
	 */
	private OnClickListener filterClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (CheckDoubleClick.isFastDoubleClick())
				return;
			
			if (filterBarHolder.mLocationFilterView == v) {
				CtripActionLogUtil.logCode("c_region");
				
				showLocationFilterFragment();
				filterBarHolder.bindData(mListCacheBean.filterRoot, mListCacheBean.sortType);
				filterBarHolder.setInitSortButtonText(getResources().getString(906559959), mListCacheBean.sortType);
			} else if (filterBarHolder.mListFilterView == v) {
				CtripActionLogUtil.logCode("c_filter");
				
				showListFilterFragment();
				filterBarHolder.bindData(mListCacheBean.filterRoot, mListCacheBean.sortType);
				filterBarHolder.setInitSortButtonText(getResources().getString(906559959), mListCacheBean.sortType);
			} else if (filterBarHolder.mPriceFilterView == v) {
				
				showPriceStarPopup(v);
				CtripActionLogUtil.logCode("c_price_star");
				filterBarHolder.bindData(mListCacheBean.filterRoot, mListCacheBean.sortType);
				filterBarHolder.setInitSortButtonText(getResources().getString(906559959), mListCacheBean.sortType);
			} else if (filterBarHolder.mOrderFilterView == v) {
				
				showSortPopup(v);
				CtripActionLogUtil.logCode("c_sort");
				filterBarHolder.bindData(mListCacheBean.filterRoot, mListCacheBean.sortType);
				filterBarHolder.setInitSortButtonText(getResources().getString(906559959), mListCacheBean.sortType);
			}
		}
	};
	
	/**
	 * Shows the sort popup. A chosen sort is not written into the cache bean here; it is sent with
	 * the request and stored only when the request succeeds, so a failed request keeps the old
	 * sort.
	 */
	private void showSortPopup(View v) {
		HotelSortTypeList sortTypeList = new HotelSortTypeList(2);
		List<HotelSortModel> sortList = sortTypeList.generateSortListByType(2);
		HotelSortPopWindow hotelSortPopWindow = new HotelSortPopWindow(this, sortList, true,
				mListCacheBean.sortType);
		hotelSortPopWindow.showHotelSortPopWindow(v);
		hotelSortPopWindow.setHotelSortPopWindow(new IHotelSortPopWindow() {

			@Override
			public void OnSortListItemClick(HotelSortModel model) {
					filterBarHolder.bindData(mListCacheBean.filterRoot, mListCacheBean.sortType);
					filterBarHolder.writeActionCode(model.getSortTypeOfHotel(), false, true);
					filterBarHolder.setInitSortButtonText(getResources().getString(906559959), mListCacheBean.sortType);
					requestHotelListWithFilter(mListCacheBean.filterRoot,model.getSortTypeOfHotel(), mListCacheBean.checkInDate, mListCacheBean.checkOutDate, mListCacheBean.isTodayBeforeDawn);
			}

		});
	}

	/**
	 * Works out where the request is centred. A location filter node's coordinate wins, then a
	 * keyword node's coordinate, both giving LANDMARK. For CURRENT, LOCATION or DESTINATION_CITY
	 * the current enter type is kept unless a location, keyword-location or direct keyword is
	 * selected; that case, like every other enter type, falls back to CITY_CENTER with empty lat
	 * and lng.
	 */
	private void requestHotelListWithFilter(final HotelAdvancedFilterRoot newFilterRoot, final SortTypeOfHotel sortType, 
			final String checkInDate, final String checkOutDate, final boolean isTodayBeforeDawn) {

		String lat = mListCacheBean.latitude;
		String lng = mListCacheBean.longitude;
		
		final HotelListEnterType enterType;
		final CityModel model;
		
		KeywordFilterGroup keywordFilterGroup = newFilterRoot.getKeywordFilterGroup();
		String[] keywordCoordinate = keywordFilterGroup.getLocationCoordinate();
		String[] filterCoordinate = newFilterRoot.getLocationCoordinate();
		if (filterCoordinate != null) {//定位类节点
			//当前列表页定制化搜索结果
			lat = filterCoordinate[0];
			lng = filterCoordinate[1];
			enterType = HotelListEnterType.LANDMARK;
		} else if (keywordCoordinate != null) {//关键字节点
			//当前列表页定制化搜索结果
			lat = keywordCoordinate[0];
			lng = keywordCoordinate[1];
			enterType = HotelListEnterType.LANDMARK;
		} else if (mListCacheBean.enterType == HotelListEnterType.CURRENT
				|| mListCacheBean.enterType == HotelListEnterType.LOCATION
				|| mListCacheBean.enterType == HotelListEnterType.DESTINATION_CITY) {
			
			boolean isLocationSelected = newFilterRoot.getVirtualFilterRoot("filter_root_location").isSelected(); 
			boolean isKeywordLocationSelected = keywordFilterGroup.isLocationNodeSelected();
			boolean isSelectKeyword = newFilterRoot.isSelectDirectSearchKeyword();
			if (isLocationSelected || isKeywordLocationSelected || isSelectKeyword) {
				//跟随城市
				lat = "";
				lng = "";
				enterType = HotelListEnterType.CITY_CENTER;
			} else {
				//保持进入方式
				enterType = mListCacheBean.enterType;
			}
		} else {
			//跟随城市
			lat = "";
			lng = "";
			enterType = HotelListEnterType.CITY_CENTER;
		}
		model = mListCacheBean.cityModel;
		// A LOCATION request is sent without a city model, so it is centred on the coordinates
		// alone.
		requestHotelListAndRefresh(enterType == HotelListEnterType.LOCATION ? null : model, lat, lng, newFilterRoot, sortType, enterType, checkInDate, checkOutDate, isTodayBeforeDawn);
	}
	
	/**
	 * Sends the list request and, on success, writes every request parameter back into the cache
	 * bean before redrawing. When the new result has no markers the previous recenter target is
	 * restored and the view is not refitted; otherwise the map zooms to fit the markers and pin.
	 * Failure and cancel call restore on the filter tree.
	 */
	private void requestHotelListAndRefresh(CityModel model , final String lat, final String lng, 
			final HotelAdvancedFilterRoot newFilterRoot, final SortTypeOfHotel sortType,
			final HotelListEnterType enterType, final String checkInDate, final String checkOutDate, final boolean isTodayBeforeDawn) {
		SenderResultModel resultModel = HotelListSender.getInstance().sendGetHotelList(mListCacheBean, model, lat, lng, newFilterRoot, sortType, checkInDate, checkOutDate, isTodayBeforeDawn, 2, CTCountryType.OVERSEA, enterType);
		cancelOtherSession(TAG,resultModel.getToken());
		BussinessSendModelBuilder bussinessExchangeModelBuilder = new BussinessSendModelBuilder(resultModel);
		bussinessExchangeModelBuilder.setJumpFirst(false).setbShowCover(true).setbIsCancleable(true).setbIsShowErrorInfo(true).setProcessText("查询中...");
		CtripBussinessExchangeModel send = bussinessExchangeModelBuilder.create();
		
		CtripServerInterfaceNormal serverInterface = new CtripServerInterfaceNormal() {
			
			@Override
			public void bussinessSuccess(String sessionKey, ResponseModel responseModel, boolean isShowLoading){
				// Dropping the filter history first means the filter tree now committed for this
				// result can no longer be rolled back.
				mListCacheBean.filterRoot.discardAllHistory();
				mListCacheBean.isNeedRefreshList = true;
				mListCacheBean.latitude = lat;
				mListCacheBean.longitude = lng;
				mListCacheBean.sortType = sortType;
				mListCacheBean.enterType = enterType;
				mListCacheBean.checkInDate = checkInDate;
				mListCacheBean.checkOutDate = checkOutDate;
				mListCacheBean.isTodayBeforeDawn = isTodayBeforeDawn;

				saveMapState();
				buildMarkerItems();
				updatePinPosition();
				if (mMarkerItems.size() == 0) {
					restoreMapState();
					mHandler.sendEmptyMessage(MSG_UPDATE_FILTER_BAR_AND_TIP);
				} else {
					setAppropriateZoomSpan();
					mHandler.sendEmptyMessage(MSG_UPDATE_FILTER_BAR_AND_TIP);
				}
				showPinOnMap();

			}
			
			@Override
			public void bussinessFail(String sessionKey, ResponseModel responseModel, boolean isShowLoading){
				mListCacheBean.filterRoot.restore();
				mListCacheBean.isNeedRefreshList = true;
				showResponseError(responseModel);
			}
			
			@Override
			public void bussinessCancel(String tag, ResponseModel responseModel) {
				super.bussinessCancel(tag, responseModel);
				mListCacheBean.filterRoot.restore();
			}
		};
		send.addServerInterface(serverInterface);
		CtripServerManager.getTargetNow(send, null, this);	
	}
	
	
	/**
	 * Uses the best location available: the fix already held by this screen, then the location
	 * util's cached coordinate when neither axis is the -180 value, then a fresh fix when location
	 * is enabled and the network is up. Otherwise it shows a dialog about the location setting.
	 */
	private void locateUser() {
		if (currentLatLng != null) {
			setMapCenter(currentLatLng);
			setMyLocationOnMap(currentLatLng);
		} else if (CTLocationUtil.getCachedCoordinate() != null
				&& CTLocationUtil.getCachedCoordinate().latitude != -180.0
				&& CTLocationUtil.getCachedCoordinate().longitude != -180.0) {
			setCurrentLocation(CTLocationUtil.getCachedCoordinate());
		} else if (CTLocationUtil.isLocationFeatureEnabled(this)) {
			boolean network = NetworkStateUtil.checkNetworkState();
			if (network) {
				startLocating();
			} else {
				showNoNetworkDialog();
			}
		} else {
			CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, "dialog_error_info");
			builder.setDialogTitle(getString(R.string.hotel_location_setting_null));
			builder.setDialogContext(getString(R.string.hotel_location_setting_content));
			builder.setSingleText(getString(R.string.confirm));
			builder.setSpaceable(true);
			builder.setBackable(true);
			CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, this);
		}
	}
	
	/**
	 * Not backable and not dismissable by tapping outside, so the user must press its single
	 * button.
	 */
	private void showNoNetworkDialog() {
		CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, TAG_DIALOG_NO_NETWORK);
		builder.setDialogTitle(getString(R.string.hotel_neworkerror_remind));
		builder.setDialogContext(getString(906559765));
		builder.setSingleText(getString(R.string.confirm));
		builder.setBackable(false);
		builder.setSpaceable(false);
		CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, this);
	}
	
	/**
	 * Only the first grant result is checked and the request code is ignored; this activity
	 * requests a single permission with code 0 in startLocating.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		if(!CommonUtils.checkGrantResultsIsEmpty(grantResults)) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startLocating();
			}
		}

		// The superclass still gets the result after this class has handled it.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * On Android 6 and later, without fine location permission it only requests it and returns;
	 * onRequestPermissionsResult calls back in here once it is granted. The progress dialog uses
	 * TAG_DIALOG_LOCATING so LocatingListener can remove it on success or failure.
	 */
	private void startLocating() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						0);
				return;
			}
	    }
		CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, TAG_DIALOG_LOCATING);
		builder.setBussinessCancleable(true).setSpaceable(false).setBackable(true);
		builder.setDialogContext(getString(R.string.hotel_locating));
		CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, OverseaHotelListMapActivity.this);
		locationManager.startLocating(new LocatingListener());
	}
	
	private void showLocateFailedDialog() {
		CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, TAG_DIALOG_LOCATE_FAILED);
		builder.setDialogTitle("");
		builder.setDialogContext(getString(R.string.hotel_gps_failure));
		builder.setPostiveText(getString(R.string.hotel_common_retry));
		builder.setNegativeText(getString(R.string.cancel));
		builder.setBackable(true);
		builder.setSpaceable(true);
		CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, OverseaHotelListMapActivity.this);
	}
	
	/**
	 * Removes the locating dialog on both outcomes. Only a coordinate failure shows the retry
	 * dialog; address and city callbacks just call the superclass.
	 */
	private class LocatingListener extends CTLocationListener {
		@Override
		public void onCoordinateSuccess(CTCoordinate2D coordinate) {
			super.onCoordinateSuccess(coordinate);
			removeProcessDialog(TAG_DIALOG_LOCATING);
			if (coordinate != null) {
				setCurrentLocation(coordinate);
			} 
		}

		@Override
		public void onGeoAddressSuccess(CTGeoAddress address) {
			super.onGeoAddressSuccess(address);
		}

		@Override
		public void onLocationCtripCity(CTCtripCity city) {
			super.onLocationCtripCity(city);
		}

		@Override
		public void onLocationFail(CTLocation.CTLocationFailType failType) {
			super.onLocationFail(failType);
			removeProcessDialog(TAG_DIALOG_LOCATING);
			if (failType == CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate) {
				showLocateFailedDialog();
			}
		}
	}

	/**
	 * Stores the fix so locateUser can reuse it, then centres the map on it and draws the
	 * my-location marker.
	 */
	private void setCurrentLocation(CTCoordinate2D coordinate2d) {
		currentLatLng = new LatLng(coordinate2d.latitude, coordinate2d.longitude);
		if (currentLatLng != null) {
			setMapCenter(currentLatLng);
			setMyLocationOnMap(currentLatLng);
		} else {
			CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, "dialog_error_info");
			builder.setDialogContext(getString(906559957));
			builder.setBackable(true);
			builder.setSpaceable(true);
			builder.setSingleText(getString(R.string.confirm));
			CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, this);
		}
	}
	
	/**
	 * Looks up the hotel by id in the cached list and starts a detail request that jumps to the
	 * detail screen with request code 4117; an id not in the list does nothing. The detail cache
	 * bean is saved into the list bean and also passed as the view data of the request.
	 */
	private void openHotelDetail(int id) {
		WiseHotelInfoViewModel hotelViewModel = null;
		if (mListCacheBean != null && mListCacheBean.hotelList != null) {
			for(WiseHotelInfoViewModel item:mListCacheBean.hotelList){
				if (item.hotelBasicInfo.hotelID == id) {
					hotelViewModel = item;
					break;
				}
			}
		}
		if (hotelViewModel != null) {
			mListCacheBean.selectHotelViewModel = hotelViewModel;
			HotelDetailCacheBean detailCacheBean = new HotelDetailCacheBean();
	        mListCacheBean.saveViewData("hotel_inland_list#hotel_inland_detail#hotel_inland_list", detailCacheBean);
	        //首次请求参数取搜索参数
	        String checkindate = mListCacheBean.checkInDate;
	        String checkoutdate = mListCacheBean.checkOutDate;
	        
	        SenderResultModel resultModel = HotelListSender.getInstance().sendGetHotelDetail(detailCacheBean, hotelViewModel.hotelBasicInfo.hotelID, checkindate, checkoutdate);
	        BussinessSendModelBuilder bussinessModelBuilder = new BussinessSendModelBuilder(resultModel);
            bussinessModelBuilder.setRequestCode(4117).setJumpCode(ActivityInfoConfig.getInstance().getActivityCode(HotelDetailActivity.class));
            bussinessModelBuilder.setbIsCancleable(true).setbIsShowErrorInfo(true).setJumpFirst(true).setbShowCover(false).setViewData(detailCacheBean);
            CtripServerManager.getTargetNow(bussinessModelBuilder.create(), null, this);	
		}
	}
	
	/**
	 * Handles the detail screen's result for request code 4117. The list is requested again only
	 * when check-in, check-out or room count changed; the room count is written before the
	 * request, while dates are written only when the request succeeds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 4117) {
				int curQuantity = data.getIntExtra("hotel_room_num", 1);
				String startDate =data.getStringExtra("hotel_checkinDate");
				String endDate = data.getStringExtra("hotel_checkoutDate");
				boolean isTodayBeforeDawn = data.getBooleanExtra("hotel_is_todaybeforedawn", false);
				if(!startDate.equals(mListCacheBean.checkInDate) 
						|| !endDate.equals(mListCacheBean.checkOutDate)
						|| mListCacheBean.quantity != curQuantity){
					mListCacheBean.quantity = curQuantity;
					requestHotelListWithFilter(mListCacheBean.filterRoot,mListCacheBean.sortType, startDate, endDate, isTodayBeforeDawn);
				}
			}
		}
	};

	/**
	 * Re-requests with the given tree and the cached sort, dates and before-dawn flag.
	 */
	private void refreshWithFilter(HotelAdvancedFilterRoot filterRoot) {
		requestHotelListWithFilter(filterRoot, mListCacheBean.sortType, mListCacheBean.checkInDate, mListCacheBean.checkOutDate, mListCacheBean.isTodayBeforeDawn);
	}
	
	private void setMyLocationOnMap(LatLng latLng) {
		if (mWeb == null || latLng == null) {
			return;
		}
		// Coordinates are joined as plain Java doubles, so the call is for example
		// setMyLocation(1.5,103.8).
		mWeb.loadUrl("javascript:setMyLocation(" + latLng.latitude + "," + latLng.longitude + ")");
	}
	
	/**
	 * Moves the current recenter target into the save fields and resets it to the sentinels, so
	 * the first center and zoom the page reports next become the new target. Queues hiding the
	 * zoom tip and clearing markers ahead of any markers drawn afterwards.
	 */
	private void saveMapState() {
		saveCenterLat = defaultCenterLat;
        saveCenterLng = defaultCenterLng;
        saveZoom = defaultZoom;
        defaultCenterLat = Double.MAX_VALUE;
        defaultCenterLng = Double.MAX_VALUE;
        defaultZoom = -1;
        mHandler.sendEmptyMessage(MSG_TIP_ONTOUCH);
        mHandler.sendEmptyMessage(MSG_CLEAR_MARKER);
	}
	
	/**
	 * Used when a filtered search finds no markers, so recover still returns to the view held
	 * before that search.
	 */
	private void restoreMapState() {
		defaultCenterLat = saveCenterLat;
		defaultCenterLng = saveCenterLng;
		defaultZoom = saveZoom;
	}
	
	/**
	 * Takes whatever center and zoom the page last reported; these are the values search-this-area
	 * searched around.
	 */
	private void updateInitialCenter() {
		defaultCenterLat = mCenterLat;
		defaultCenterLng = mCenterLng;
		defaultZoom = mZoomLevel;
	}
	
	/**
	 * Hides the zoom tip and moves to the recenter target. If the target still holds the
	 * sentinels, those values are what the page receives.
	 */
	private void recenterMap() {
		mHandler.sendEmptyMessage(MSG_TIP_ONTOUCH);
		setMapCenterAndZoom(new LatLng(defaultCenterLat, defaultCenterLng), defaultZoom);
	}
	
	/**
	 * Posted through mHandler rather than loaded directly, so it runs after a MSG_CLEAR_MARKER
	 * queued earlier.
	 */
	private void addMarkers() {
		if (mWeb == null) {
			return;
		}
		mHandler.sendEmptyMessage(MSG_ADD_MARKER);
	}
	
	private void clearMarkers() {
		if (mWeb == null) {
			return;
		}
		mWeb.loadUrl("javascript:clearMarker()");
	}
	
	/**
	 * Draws the labelled pin. Name and icon are escaped for single-quoted JavaScript strings, and
	 * the load is posted to the view, which queues it behind pending work.
	 */
	private void addStarMarker(final double lat,final  double lng,final  String name,final  String icon) {
		if (mWeb == null) {
			return;
		}
		final String escapedName = escapeJs(name);
		final String escapedIcon = escapeJs(icon);
		mWeb.post(new Runnable() {
			
			@Override
			public void run() {
				mWeb.loadUrl("javascript:addStar(" + lat + "," + lng + ",'" + escapedName + "','" + escapedIcon + "')");
			}
		});
	}
	
	/**
	 * Bounds are passed in the order minLat, minLng, maxLat, maxLng; setAppropriateZoomSpan
	 * computes them from the markers and pin.
	 */
	private void zoomToSpan(final double minlat,final  double minlng,final  double maxlat,final  double maxlng) {
		if (mWeb == null) {
			return;
		}
		mWeb.post(new Runnable() {
			
			@Override
			public void run() {
				mWeb.loadUrl("javascript:zoomToSpan(" + minlat + "," + minlng + "," + maxlat + "," + maxlng + ")");
			}
		});
	}
	
	// 转义用于JS单引号字符串的文本
	private static final String escapeJs(final String s) {
		// Backslashes are escaped first so the backslashes added for quotes are not doubled; for
		// example a\b'c becomes a\\b\'c.
		return s.replace("\\", "\\\\")
				.replace("\"", "\\\"")  
				.replace("'","\\'");
	}

	/**
	 * The page runs its search and reports the center and radius back through searchOnScreenMapBy.
	 */
	private void searchOnMap() {
		if (mWeb == null) {
			return;
		}
		mWeb.loadUrl("javascript:searchOnMap()");
	}

	/**
	 * Loads at once, unlike setMapCenterAndZoom which is posted to the view's queue.
	 */
	private void setMapCenter(final LatLng latLng) {
		if (mWeb == null) {
			return;
		}
		mWeb.loadUrl("javascript:setMapCenter(" + latLng.latitude + "," + latLng.longitude + ")");
	}
	
	private void setMapCenterAndZoom(final LatLng latLng, final int zoom) {
		if (mWeb == null) {
			return;
		}
		mWeb.post (new Runnable() {
			
			@Override
			public void run() {
				mWeb.loadUrl("javascript:setMapCenterAndZoom(" + latLng.latitude + "," + latLng.longitude + "," + zoom + ")");
			}
		});
	}
	
	/**
	 * Object registered as mapDAO that the page calls into. Its methods run on the web view's
	 * bridge thread, so view work goes through mHandler. The getters expose mMarkerItems to the
	 * page by index.
	 */
	public final class MapJsBridge {

		/**
		 * Map load success starts the first draw through MAP_INIT_COMPLETE; MAP_INIT_FAILED
		 * reaches handleMessage only to fall into its default case.
		 */
		@JavascriptInterface
		public void onMapLoaded() {
			LogUtil.d("dana", "onMapLoaded");
			mHandler.sendEmptyMessage(MAP_INIT_COMPLETE);
		}
		
		@JavascriptInterface
		public void onMapLoadFailed() {
			LogUtil.d("dana", "onMapLoadFailed");
			mHandler.sendEmptyMessage(MAP_INIT_FAILED);
		}
		
		@JavascriptInterface
		public int getDataSize() {
			return mMarkerItems == null ? 0 : mMarkerItems.size();
		}

		/**
		 * Builds the HTML for a marker's info window. The name is a link whose click calls
		 * onInfoWindowClicked with the same index. Name, score and zone are HTML-encoded. The
		 * score is shown only when it is non-empty and not 0.0, and a line break follows only when
		 * a score or zone was shown.
		 */
		@JavascriptInterface
		public String getItemName(int index) {
			boolean hasData = false;
			StringBuffer sb = new StringBuffer();
			HotelItemModel itemModel = mMarkerItems.get(index);
			sb.append("<table align=center>");
			sb.append("<tr align=center>");
			// 0x1000: 已收藏
			if ((itemModel.getHotelStatusBitMap() & 0x1000) == 0x1000) {
				// The heart icon and its extra cell are added only for a member login, even when
				// the hotel carries the favourite bit.
				if (isMemberLogin()) {
					sb.append("<td>");
					sb.append("<img src =\"file:///android_asset/hotel_icon_list_fav_normal.png\" />");
					sb.append("</td>");
					sb.append("<td>");
				}
			}

			sb.append("<a href=\"#\" onclick=\"window.mapDAO.onInfoWindowClicked(")
					.append(index).append(")\">");
			sb.append(TextUtils.htmlEncode(String.valueOf(itemModel.getHotelName())));
			sb.append("</a>");
			sb.append("<br/>");
			
			if (!StringUtil.emptyOrNull(itemModel.getCustomerPoint()) && !"0.0".equals(itemModel.getCustomerPoint())) {
				sb.append(getString(906559512, TextUtils.htmlEncode(itemModel.getCustomerPoint())));
				sb.append("&nbsp;&nbsp;&nbsp;");
				hasData = true;
			}
			if (!StringUtil.emptyOrNull(itemModel.getZoneName())) {
				sb.append(TextUtils.htmlEncode(itemModel.getZoneName()));
				hasData = true;
			}
			if (hasData) {
				sb.append("<br/>");
			}
			sb.append("</td>").append("</tr>").append("</table>");
			return sb.toString();
		}

		/**
		 * A bad index or missing point gives 0.0 instead of an exception reaching the page;
		 * getItemLon does the same.
		 */
		@JavascriptInterface
		public double getItemLat(int index) {
			try {
				LatLng point = mMarkerItems.get(index).getLatLng();
				return point.latitude;
			} catch (Exception e) {
				return 0.0;
			}
		}

		@JavascriptInterface
		public double getItemLon(int index) {
			try {
				LatLng point = mMarkerItems.get(index).getLatLng();
				return point.longitude;
			} catch (Exception e) {
				return 0.0;
			}
		}

		/**
		 * Maps the hotel state to a bundled icon; the normal icon is used for any other state and
		 * when the index lookup fails.
		 */
		@JavascriptInterface
		public String getMarkerIcon(int index) {
			String icon = "file:///android_asset/map_smal_normal.png";
			try {
				HotelState hotelState = mMarkerItems.get(index).getHotelState();
				switch (hotelState) {
				case Soldout:
					icon = "file:///android_asset/map_smal_full.png";
					break;
				case Normal:
					icon = "file:///android_asset/map_smal_normal.png";
					break;
				case ChineseHotel:
					icon = "file:///android_asset/map_smal_huas.png";
					break;
				default:
					icon = "file:///android_asset/map_smal_normal.png";
					break;
				}
			} catch (Exception e) {
			}
			return icon;
		}

		@JavascriptInterface
		public void onMarkerClicked(int index) {
		}

		/**
		 * Opens details for the clicked marker's hotel; a bad index is swallowed, and
		 * openHotelDetail itself runs on the bridge thread.
		 */
		@JavascriptInterface
		public void onInfoWindowClicked(int index) {
			CtripActionLogUtil.logCode("c_hotel_detail");
			try {
				if (mListCacheBean != null && mListCacheBean.hotelList != null) {
					openHotelDetail(mMarkerItems.get(index).getHotelId());
				}
			} catch (Exception e) {
			}
		}
		
		@JavascriptInterface
		public void onStarMarkerClicked() {
			
		}

		/**
		 * Turns the page's visible area into a distance search. Latitude is clamped to -90..90 and
		 * longitude wrapped into -180..180, so 95 becomes 90, 190 becomes -170 and -200 becomes
		 * 160. The radius arrives in metres and is divided by 1000, so 2500 gives display 2.5 with
		 * its unit and value 2.5.
		 */
		@JavascriptInterface
		public void searchOnScreenMapBy(double lat, double lng, double radius) {
			final double minLat = -90.0;
			final double maxLat = 90.0;

			final double minLng = -180.0;
			final double maxLng = 180.0;
			
			lat = lat < minLat ? minLat : (lat > maxLat ? maxLat : lat);
			while (lng < minLng) {
				lng += (maxLng - minLng);
			}
			while (lng >= maxLng) {
				lng -= (maxLng - minLng);
			}
			
			//距离
			radius /= 1000;
			final String display = formatDistance(radius);
			final String dataText = Double.toString(radius);
			final double centerLat = lat;
			final double centerLng = lng;
			// The page calls this on its own thread, so the filter tree, the cache and the request
			// are handled on the handler's thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The current tree is saved before the location and keyword groups are cleared
					// and a distance node is added, so the fail and cancel paths of
					// requestHotelList can call restoreAllFilterRoot. The sort is forced to
					// nearest-first before the request.
					final HotelAdvancedFilterRoot newFilterRoot = mListCacheBean.filterRoot; 
					newFilterRoot.save();
					//位置
					newFilterRoot.getVirtualFilterRoot("filter_root_location").resetFilterTree(true);
					//关键字
					HotelAdvancedFilterUtils.clearKeywordFilterGroup(newFilterRoot);
					FilterSimpleDataModel filterDataModel = new FilterSimpleDataModel();
					filterDataModel.dataName = display;
					filterDataModel.dataValue = dataText;
					filterDataModel.dataType = "distance";
					newFilterRoot.addSelectNode(filterDataModel);//这里的Type不是FilterId
					//sortType 改为距离最近
					mListCacheBean.sortType = SortTypeOfHotel.Distance_UP;
					//refresh
					requestHotelList(null, String.valueOf(centerLat), String.valueOf(centerLng), newFilterRoot,mListCacheBean.sortType);
				}
			});
		}
		
		
		/**
		 * Clamps and wraps the center the same way as searchOnScreenMapBy and stores it. It also
		 * fills the recenter target the first time after a reset. These fields are written on the
		 * bridge thread, not through mHandler.
		 */
		@JavascriptInterface
		public void onMapCenterChanged(double lat, double lng) {
			final double minLat = -90.0;
			final double maxLat = 90.0;

			final double minLng = -180.0;
			final double maxLng = 180.0;
			
			lat = lat < minLat ? minLat : (lat > maxLat ? maxLat : lat);
			while (lng < minLng) {
				lng += (maxLng - minLng);
			}
			while (lng >= maxLng) {
				lng -= (maxLng - minLng);
			}
			mCenterLat = lat;
			mCenterLng = lng;
			
			if(defaultCenterLat == Double.MAX_VALUE) {
				defaultCenterLat = lat;
				defaultCenterLng = lng;
			}
		}
		
		/**
		 * Enables the zoom buttons only when the level changes, and fills the default zoom on the
		 * first report after a reset. At level 9 or below it shows the zoom tip and hides the
		 * recover and search buttons; above 9 it rebuilds the count tip and shows them.
		 */
		@JavascriptInterface
		public void onMapZoomChanged(int zoom) {
			LogUtil.d("onMapZoomChanged maplist="+zoom);
			if (mZoomLevel != zoom) {
				mZoomLevel = zoom;
				mHandler.sendEmptyMessage(MSG_UPDATE_ACTIONBAR_ZOOM);
			}
			mZoomLevel = zoom;

			if(defaultZoom  == -1) {
				defaultZoom = zoom;
			}
			
			if (mZoomLevel <= 9) {
				mHandler.sendEmptyMessage(MSG_UPDATE_TIP);
				mHandler.sendEmptyMessage(MSG_HIDE_BUTTONS);
			} else {
				mHandler.sendEmptyMessage(MSG_UPDATE_FILTER_BAR_AND_TIP);
				mHandler.sendEmptyMessage(MSG_SHOW_BUTTONS);
			}
		}

		
	}

	/**
	 * Single shared instance registered as the page's console, forwarding messages to LogUtil.
	 */
	public static final class ConsoleJsBridge {
		private static final ConsoleJsBridge instance = new ConsoleJsBridge();

		public static ConsoleJsBridge getInstance() {
			return instance;
		}

		private ConsoleJsBridge() {
		}

		@JavascriptInterface
		public void log(String message) {
			LogUtil.d("js_console_list=" + message);
		}
	}
	
	/**
	 * Rebuilds mMarkerItems from the cached hotel list. A hotel gets a marker only if it has a
	 * valid coordinate of type GG; the first such coordinate is used. Sold-out status wins over
	 * the Chinese-hotel tag, which wins over normal. The loop stops once 50 markers exist, and the
	 * page is told to add markers even when the list is empty.
	 */
	private void buildMarkerItems() {
		mMarkerItems.clear();
		if (mListCacheBean != null && mListCacheBean.hotelList != null) {
			for (WiseHotelInfoViewModel viewModel:mListCacheBean.hotelList) {
				LatLng pointLatlng = null;
				if (viewModel.hotelActiveInfoModel.coordinateItemList != null) {
					for (Iterator iterator = viewModel.hotelActiveInfoModel.coordinateItemList.iterator(); iterator.hasNext();) {
						BasicCoordinateModel coordinateModel = (BasicCoordinateModel) iterator.next();
						double lat = StringUtil.toDouble(coordinateModel.latitude);
						double lng = StringUtil.toDouble(coordinateModel.longitude);
						if (CTLocationUtil.isValidLocation(lat, lng)) {
							if (coordinateModel.coordinateEType == BasicCoordinateTypeEnum.GG) {
								pointLatlng = new LatLng(lat, lng);
								break;
							}					
						}
					}
				}
				if (pointLatlng!= null) {
					HotelState hotelState;
					if(EnumUtil.isContainEnum(viewModel.hotelStatusBitMap, HotelListV2FlagEnum.FullRoom)){
						hotelState = HotelState.Soldout;
					}else if (viewModel.isHasHuaTag()){
						hotelState = HotelState.ChineseHotel;
					}else {
						hotelState = HotelState.Normal;
					}
					String customerPoint = viewModel.hotelAddInfo.customerPoint;
					String zoneName = viewModel.hotelBasicInfo.zoneName;
					HotelItemModel hotelItemModel = new HotelItemModel(viewModel.hotelBasicInfo.hotelID, viewModel.hotelBasicInfo.hotelName, 
							pointLatlng, hotelState,customerPoint,zoneName,viewModel.hotelStatusBitMap);
					mMarkerItems.add(hotelItemModel);
				}
				if (mMarkerItems.size() >= 50) {
					break;
				}
			}
		}
		addMarkers();
	}

	/**
	 * Pin for the searched position and its label, set by updatePinPosition; null means no pin and
	 * no pin in the zoom fit.
	 */
	private LatLng mPinLatlng;
	private String mPinTitle;

	/**
	 * For a city-centre entry, including a null enter type, the pin comes from the current
	 * position model, and empty or invalid coordinates mean no pin. Every other entry type uses
	 * the cache bean's own lat and lng. The label comes from resolvePositionRemark in both cases.
	 */
	private void updatePinPosition() {
		if (mListCacheBean == null) {
			return;
		}
		HotelListEnterType currentType = mListCacheBean.enterType;
		if (currentType == null) {
			currentType = HotelListEnterType.CITY_CENTER;
		}
		if (currentType == HotelListEnterType.CITY_CENTER) {
			// For a city-centre entry the pin comes from the current position model, and empty
			// or invalid coordinates mean no pin. Every other entry type uses the cache bean's own lat and
			// lng.
			if (StringUtil.emptyOrNull(mListCacheBean.currentPositionModel.coordinateInfoModel.latitude)
					|| StringUtil.emptyOrNull(mListCacheBean.currentPositionModel.coordinateInfoModel.longitude)) {
				mPinLatlng = null;
			} else {
				double lat = StringUtil.toDouble(mListCacheBean.currentPositionModel.coordinateInfoModel.latitude);
				double lng = StringUtil.toDouble(mListCacheBean.currentPositionModel.coordinateInfoModel.longitude);
				if(CTLocationUtil.isValidLocation(lat, lng)) {
					mPinLatlng = new LatLng(lat, lng);
					mPinTitle = StringUtil.emptyOrNull(mListCacheBean.currentPositionModel.positionRemark) ? getString(906559511) : mListCacheBean.currentPositionModel.positionRemark;
	                mPinTitle = resolvePositionRemark();
				} else {
					mPinLatlng = null;
				}
			}
		} else {
			double lat = StringUtil.toDouble(mListCacheBean.latitude);
			double lng = StringUtil.toDouble(mListCacheBean.longitude);
			if(CTLocationUtil.isValidLocation(lat, lng)) {
				mPinLatlng = new LatLng(lat, lng);
				mPinTitle = resolvePositionRemark();
			} else {
				mPinLatlng = null;
			}
		}
	}
	
	private void showPinOnMap() {
		if (mPinLatlng != null) {
			addStarMarker(mPinLatlng.latitude, mPinLatlng.longitude, mPinTitle, "file:///android_asset/ico_map_pin_small.png");
		}
	}

	/**
	 * Gives the top back-stack fragment a chance to handle back when it is HotelFragmentBackable.
	 * It finds the fragment by the back-stack entry name, which the show methods set to the
	 * fragment tag. The event still goes to the superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			int count = fragmentManager.getBackStackEntryCount();
			if (count > 0) {
				BackStackEntry entry = fragmentManager.getBackStackEntryAt(count - 1);
				Fragment fragement = fragmentManager.findFragmentByTag(entry.getName());
				if (fragement instanceof HotelFragmentBackable) {
					((HotelFragmentBackable) fragement).onBackPressed();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Label for the pin. A non-empty remark from the current position model is used as is.
	 * Otherwise the enter type picks one: the city name with a city-centre suffix, the cached
	 * formatted address, the selected landmark or keyword node name, or a default string. Any
	 * label still empty becomes that default string.
	 */
	private String resolvePositionRemark() {
		String positionRemark = mListCacheBean.currentPositionModel.positionRemark;
		HotelListEnterType enterType = mListCacheBean.enterType;
		CityModel cityModel = mListCacheBean.cityModel;
		
		if (StringUtil.emptyOrNull(positionRemark)) {
			HotelListEnterType type = enterType == null ? HotelListEnterType.CITY_CENTER : enterType;
			switch (type) {
			case CITY_CENTER:
				if (cityModel != null) {
					positionRemark = cityModel.cityName + "市(市中心)";
				}
				break;
			case LOCATION:
				String personalized = CTLocationUtil.getCachedFormattedAddress();
				if (TextUtils.isEmpty(personalized)) {
					positionRemark = getResources().getString(906559744);
				} else {
					positionRemark = personalized;
				}
				break;
			case LANDMARK:
				FilterNode landmarkFilterNode = HotelAdvancedFilterUtils.getSelectLeafNode(mListCacheBean.filterRoot.getVirtualFilterRoot("filter_root_location"));
				FilterNode poiFilterNode = HotelAdvancedFilterUtils.getSelectKeywordNode(mListCacheBean.filterRoot);
				if (landmarkFilterNode != null) {
					positionRemark = HotelAdvancedFilterUtils.getSelectedNodeDisplayName(landmarkFilterNode);
				} else if (poiFilterNode != null) {
					positionRemark = poiFilterNode.getDisplayName();
				}
				break;
			case CURRENT:
				positionRemark = getResources().getString(906559744);
				break;
			}
		}
		if (StringUtil.emptyOrNull(positionRemark)) {
			positionRemark = getResources().getString(906559744);
		}
		return positionRemark;
	}
	
	private void setAppropriateZoomSpan() {
		setAppropriateZoomSpan(mMarkerItems, mPinLatlng);
	}
	
	/**
	 * Two or more markers, or one marker plus a pin, zoom to the box around all of them; the ±1024
	 * starting values lie outside any coordinate so the first point replaces them. For example
	 * markers (1,2) and (3,4) with pin (0,5) give the box 0,2 to 3,5. A lone marker without a pin
	 * is centred at zoom 13. With no markers, the map centres at zoom 10 on the position
	 * coordinate or the city's position, or at zoom 2 on a fixed point when neither is valid.
	 */
	private void setAppropriateZoomSpan(ArrayList<HotelItemModel> markerItems, LatLng pinLatlng) {
		if (markerItems != null && (markerItems.size() > 1 || (markerItems.size() == 1 && pinLatlng != null))) {
			double minLat = 1024;
			double minLng = 1024;
			double maxLat = -1024;
			double maxLng = -1024;
			
			for (int i = 0; i < markerItems.size(); i++) {
				LatLng latLng = markerItems.get(i).getLatLng();
				double lat = latLng.latitude;
				double lng = latLng.longitude;
				if (lat > maxLat){
					maxLat = lat;
				}
				if ((lat) < minLat){
					minLat = lat;
				}
				if (lng > maxLng){
					maxLng = lng;
				}
				if ((lng) < minLng){
					minLng = lng;
				}
			}
			
			if (pinLatlng != null && (pinLatlng.latitude > maxLat)) {
				maxLat = pinLatlng.latitude;
			}
			if (pinLatlng != null && (pinLatlng.latitude < minLat)) {
				minLat = pinLatlng.latitude;
			}
			if (pinLatlng != null && (pinLatlng.longitude > maxLng)) {
				maxLng = pinLatlng.longitude;
			}
			if (pinLatlng != null && (pinLatlng.longitude < minLng)) {
				minLng = pinLatlng.longitude;
			}
			zoomToSpan(minLat, minLng, maxLat, maxLng);
		} else if (markerItems != null && markerItems.size() == 1 && pinLatlng == null) {
			setMapCenterAndZoom(mMarkerItems.get(0).getLatLng(), 13);
		} else {
			final LatLng latLng;
			FilterSimpleDataModel distanceModel = HotelAdvancedFilterUtils.getChildGroupSelectModel(mListCacheBean.filterRoot, "distance");
			if (hasPositionKeyword() && distanceModel != null) {
				latLng = getPositionLatLng();
			} else if (mListCacheBean.cityModel != null) {
				double lat = StringUtil.toDouble(mListCacheBean.currentPositionModel.coordinateInfoModel.latitude);
				double lng = StringUtil.toDouble(mListCacheBean.currentPositionModel.coordinateInfoModel.longitude);
				latLng = CTLocationUtil.isValidLocation(lat, lng) ? new LatLng(lat, lng) : null;
			} else {
				latLng = null;
			}
			
			if (latLng != null && CTLocationUtil.isValidLocation(latLng.latitude, latLng.longitude)) {
				setMapCenterAndZoom(latLng, 10);
			} else {
				setMapCenterAndZoom(new LatLng(21.9, 110.1), 2);
			}
		}
	}
	
	/**
	 * Any enter type other than city-centre counts as positioned. For city-centre, the position
	 * model needs both coordinates and a keyword type of 1, 5, 7 or 8.
	 */
	private boolean hasPositionKeyword() {
		HotelListEnterType enterType = mListCacheBean.enterType;
		enterType = enterType == null ? HotelListEnterType.CITY_CENTER : enterType;
		if (enterType == HotelListEnterType.CITY_CENTER) {
			String lat = mListCacheBean.currentPositionModel.coordinateInfoModel.latitude;
			String lng = mListCacheBean.currentPositionModel.coordinateInfoModel.longitude;
			int keywordType = mListCacheBean.currentPositionModel.keywordType;
			if (StringUtil.emptyOrNull(lat) || StringUtil.emptyOrNull(lng)) {
				return false;
			}
			return keywordType == 1 || keywordType == 5
					|| keywordType == 7 || keywordType == 8;
		}
		return true;
	}
	
	/**
	 * Applies the same tests as hasPositionKeyword but returns the point, and also returns null
	 * when the parsed coordinates are invalid.
	 */
	private LatLng getPositionLatLng() {
		HotelListEnterType enterType = mListCacheBean.enterType;
		enterType = enterType == null ? HotelListEnterType.CITY_CENTER : enterType;
		LatLng latlng;
		if (enterType == HotelListEnterType.CITY_CENTER) {
			String lat = mListCacheBean.currentPositionModel.coordinateInfoModel.latitude;
			String lng = mListCacheBean.currentPositionModel.coordinateInfoModel.longitude;
			int keywordType = mListCacheBean.currentPositionModel.keywordType;
			if (StringUtil.emptyOrNull(lat) || StringUtil.emptyOrNull(lng)) {
				latlng = null;
			} else {
				if (keywordType == 1 || keywordType == 5
						|| keywordType == 7 || keywordType == 8) {
					double doubleLat = StringUtil.toDouble(lat);
					double doubleLng = StringUtil.toDouble(lng);
					latlng = CTLocationUtil.isValidLocation(doubleLat, doubleLng) ? new LatLng(doubleLat, doubleLng) : null;
				} else {
					latlng = null;
				}
			}
		} else {
			double doubleLat = StringUtil.toDouble(mListCacheBean.latitude);
			double doubleLng = StringUtil.toDouble(mListCacheBean.longitude);
			latlng = CTLocationUtil.isValidLocation(doubleLat, doubleLng) ? new LatLng(doubleLat, doubleLng) : null;
		}
		return latlng;
	}
	
	private boolean isMemberLogin() {
		return ApplicationCache.getInstance().getLoginStatus() == LoginStatusEnum.MemberLogin;
	}
	
	/**
	 * Adds the filter fragment over the whole content area and onto the back stack under its
	 * class-name tag; the tag check stops a second fast tap from adding it twice. The tag is also
	 * how onKeyDown finds the fragment.
	 */
	private void showListFilterFragment() {
		String tag = HotelListFilterFragment.class.getSimpleName();
		if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
			HotelListFilterFragment fragment = HotelListFilterFragment.instance(mListCacheBean.filterRoot);
			FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
			transation.setCustomAnimations(R.anim.hotel_filter_show, R.anim.hotel_slide_out_right, R.anim.hotel_filter_show, R.anim.hotel_slide_out_right);
			transation.add(android.R.id.content, fragment, tag);
			transation.addToBackStack(tag);
			transation.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Same pattern as showListFilterFragment for the location filter.
	 */
	private void showLocationFilterFragment() {
		String tag = HotelLocationFilterFragment.class.getSimpleName();
		if(getSupportFragmentManager().findFragmentByTag(tag) == null){
			HotelLocationFilterFragment fragment = HotelLocationFilterFragment.instance(mListCacheBean.filterRoot);
			FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
			transation.setCustomAnimations(R.anim.hotel_filter_show, R.anim.hotel_slide_out_right, R.anim.hotel_filter_show, R.anim.hotel_slide_out_right);
			transation.add(android.R.id.content, fragment, tag);
			transation.addToBackStack(tag);
			transation.commitAllowingStateLoss();
		}
	}
	
	/**
	 * The popup gets this activity as its callback, so its selection also ends in onSelectFinish.
	 */
	private void showPriceStarPopup(View view){
		HotelPriceStarPopWindow priceStarPopWindow = new HotelPriceStarPopWindow(this, mListCacheBean.filterRoot, this);
		priceStarPopWindow.setAnchorView(view);
		priceStarPopWindow.showPopWindow();
	}
	
	/**
	 * Receives selections from the filter fragments and popups. A returned tree replaces the
	 * cached one. A returned city resets the tree for that city, clears the coordinates and
	 * switches to city-centre entry. For the location fragment with nothing selected under
	 * location while entered by LOCATION or CURRENT, the default distance is set on the tree held
	 * before any city switch. It then requests with the cached tree.
	 */
	@Override
	public void onSelectFinish(HotelAdvancedFilterRoot returnFilterRoot, CityModel returnCityModel, String fragmentTag) {
		//拿到数据之后做赋值操作的
		if(returnFilterRoot!= null){
			mListCacheBean.filterRoot = returnFilterRoot;
		}
		HotelAdvancedFilterRoot filterRoot = mListCacheBean.filterRoot; //request之前的
		if(returnCityModel != null){
			mListCacheBean.cityModel = returnCityModel;
			// The combined city name is written into cityName, which resolvePositionRemark later
			// shows.
			mListCacheBean.cityModel.cityName = mListCacheBean.cityModel.cityName_Combine;
			mListCacheBean.filterRoot = HotelAdvancedFilterRoot.getNewCityFilterRoot(mListCacheBean.filterRoot, returnCityModel);
			//clear location
			mListCacheBean.longitude = "";
			mListCacheBean.latitude = "";
			mListCacheBean.enterType = HotelListEnterType.CITY_CENTER;
		}
		if("location".equals(fragmentTag) && (!filterRoot.getVirtualFilterRoot("filter_root_location").isSelected() && (mListCacheBean.enterType==HotelListEnterType.LOCATION || mListCacheBean.enterType==HotelListEnterType.CURRENT))){
			filterRoot.setDefaultDistance(true);
		}
		HotelLogUtil.traceHotelListLog(mListCacheBean);
		refreshWithFilter(mListCacheBean.filterRoot);
	}
	
	 /**
	  * Copies the map's current search state into the shared inquire bean and puts it back in the
	  * session for the list screen. When opened from the inquire screen it starts the list
	  * activity with the city and coordinates; otherwise it just finishes. Nothing happens when no
	  * inquire bean was in the session at creation.
	  */
	 private void backToHotelList() {
         if (inquireCacheBean != null) {
          CTCountryType countryType = CTCountryType.OVERSEA;
          Intent intent = new Intent(this, HotelListActivity.class);
          inquireCacheBean.filterRoot = mListCacheBean.filterRoot;
          inquireCacheBean.cityModel = mListCacheBean.cityModel;
          inquireCacheBean.longitude = mListCacheBean.longitude;
          inquireCacheBean.latitude = mListCacheBean.latitude;
          inquireCacheBean.sortType = mListCacheBean.sortType;
          inquireCacheBean.enterType = mListCacheBean.enterType;
          inquireCacheBean.isTodayBeforeDawn = mListCacheBean.isTodayBeforeDawn;
          inquireCacheBean.quantity = mListCacheBean.quantity;
          inquireCacheBean.businessType = mListCacheBean.hotelBusinessTypeEnum;
              Session.getSessionInstance().putAttribute("inquire_cache_bean", inquireCacheBean);
              if (mFromInquire) {
                  intent.putExtra("city_model", mListCacheBean.cityModel);
                  intent.putExtra("longtitude", mListCacheBean.longitude);
                  intent.putExtra("latitude", mListCacheBean.latitude);
                  intent.putExtra("country_value", countryType.getValue());
                  startActivity(intent);
              } else {
                  finish();
              }
         }

    }
	
}
