/*
 * Drives the nearby places panel on a Baidu hotel map: a row of category tabs, a sliding list of
 * places, and the map markers and info windows that match the list. A tab click asks
 * MapMarkerManager for data, marks the tab, shows or clears markers, fills the list from the
 * shared HotelMapPoiCacheBean and posts messages to the host's Handler. List item clicks and
 * marker clicks both go through highlightMarker and scrollListTo, so the chosen row and the
 * highlighted marker stay together. The panelState field and setPanelState keep the sliding
 * layout's height, arrow and expansion in step. bindViews, run by the constructor, sets every view
 * field that the other methods use.
 */
package ctrip.android.hotel.map.bean.marker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import ctrip.android.hotel.map.R;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.map.nav.HotelMapPoiHelper;
import ctrip.android.hotel.map.view.baidumap.HotelDetailBaiduMapActivityV2;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.view.common.tools.DialogUtils;
import ctrip.android.hotel.view.common.tools.HotelBusinessUtils;
import ctrip.android.hotel.view.common.view.SlidingUpPanelLayout;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.map.CtripBaiduMapBaseActivity;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.base.logical.util.map.CtripMarker;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class NearbyPoiPanel {
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Set as the list's empty view; it consumes touches and holds loadingView.
     */
    private View emptyView;
    /**
     * Shown instead of loadingView when a finished load left no places for the category.
     */
    private View noDataView;
    private View loadingView;
    private ListView poiListView;
    // panel states: 11 = list hidden, 12 = collapsed, 13 = expanded
    private int panelState = 11;
    private ImageView arrowIcon;
    private TextView trafficTab;
    private TextView mealTab;
    private TextView entertainmentTab;
    private TextView spotTab;
    private TextView shoppingTab;
    private TextView hotelTab;
    private NearbyFacilityAdapter listAdapter;
    private MapMarkerManager markerManager;
    /**
     * Category code 19 to 24, or -1 when no tab is selected; every cache lookup uses it to pick
     * the list.
     */
    private int selectedCategory;
    private View expandArrow;
    /**
     * True when the panel opened with a preset category, so the first tab click takes the select
     * branch in selectCategory even when the code already equals selectedCategory.
     */
    private boolean pendingSelection = false;
    private Handler handler;
    private CtripBaiduMapBaseActivity activity;
    /**
     * Load state last read from getNormalLoadState in onCategoryClick; only 1 and 2 lead to
     * action.
     */
    private int poiState;
    private HotelMapPoiCacheBean poiCache;
    private BaiduMap baiduMap;
    /**
     * Marker now highlighted; updateSelectedMarker resets its icon when a different marker is
     * chosen.
     */
    private CtripMarker selectedMarker;
    private View infoWindowView;

    /**
     * Only stores the code; tabs, list and markers are not refreshed, and markerManager keeps its
     * own category until selectCategory runs.
     */
    public void setCategory(int category) {
        selectedCategory = category;
    }

    /**
     * The marker manager gets the start category before any view exists. Any category other than
     * -1 sets pendingSelection, and bindListView then opens the panel collapsed (12) instead of
     * hidden (11).
     */
    public NearbyPoiPanel(View mapView, CtripBaiduMapBaseActivity activity, BaiduMap baiduMap,
                          Handler handler, HotelMapPoiCacheBean poiCache, int poiPanelCategory) {
        selectedCategory = poiPanelCategory;
        markerManager = new MapMarkerManager(baiduMap, poiCache, selectedCategory);
        this.handler = handler;
        this.activity = activity;
        this.poiCache = poiCache;
        this.baiduMap = baiduMap;
        if (selectedCategory != -1) {
            pendingSelection = true;
        }
        // Runs after the fields are set, because bindListView inflates with activity and reads
        // selectedCategory.
        bindViews(mapView);
    }

    /**
     * Order matters: bindListView ends with setPanelState, which uses slidingPanel, so
     * bindSlidingPanel must run first.
     */
    public void bindViews(View mapView) {
        bindSlidingPanel(mapView);
        bindCategoryTabs(mapView);
        bindListView(mapView);
    }

    private void bindCategoryTabs(View mapView) {
        View nearbyInfoBar = mapView.findViewById(R.id.layout_poi_category);
        // Without the tab bar the six tab fields stay null, and resetTabColors, selectCategory and
        // clickSelectedTab all use them.
        if (nearbyInfoBar != null) {
            trafficTab = (TextView) nearbyInfoBar.findViewById(R.id.tv_traffic);
            trafficTab.setOnClickListener(categoryClickListener);
            mealTab = (TextView) nearbyInfoBar.findViewById(R.id.tv_meal);
            mealTab.setOnClickListener(categoryClickListener);
            entertainmentTab = (TextView) nearbyInfoBar.findViewById(R.id.tv_entertainment);
            entertainmentTab.setOnClickListener(categoryClickListener);
            spotTab = (TextView) nearbyInfoBar.findViewById(R.id.tv_spot);
            spotTab.setOnClickListener(categoryClickListener);
            shoppingTab = (TextView) nearbyInfoBar.findViewById(R.id.tv_shopping);
            shoppingTab.setOnClickListener(categoryClickListener);
            hotelTab = (TextView) nearbyInfoBar.findViewById(R.id.tv_hotel);
            hotelTab.setOnClickListener(categoryClickListener);
        }
    }

    private void bindSlidingPanel(View mapView) {
        slidingPanel = (SlidingUpPanelLayout) mapView.findViewById(R.id.sliding_layout);
        // Only expanded and collapsed events do anything: they swap the arrow image and record 13
        // or 12, so the arrow click and item clicks see where a drag left the panel.
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                arrowIcon.setImageResource(R.drawable.common_arrow_down);
                panelState = 13;
            }

            @Override
            public void onPanelCollapsed(View panel) {
                arrowIcon.setImageResource(R.drawable.common_arrow_up);
                panelState = 12;
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
    }

    private void bindListView(View mapView) {
        expandArrow = mapView.findViewById(R.id.layout_poi_arrow);
        // Toggles between expanded and collapsed; in hidden state 11 a click changes nothing, and
        // setPanelState also hides the arrow then.
        expandArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CtripActionLogUtil.logCode("c_nearby_arrow");
                if (panelState == 13) {
                    setPanelState(12);
                } else if (panelState == 12) {
                    setPanelState(13);
                }
            }
        });
        arrowIcon = (ImageView) mapView.findViewById(R.id.img_expand_icon);
        poiListView = (ListView) mapView.findViewById(R.id.lv_panel);
        View footerView = LayoutInflater.from(activity).inflate(R.layout.list_footer_map_nearby, null);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HotelMapPoiHelper.getMapPanelHeight()));
        emptyView = mapView.findViewById(R.id.layout_nearby_loading);
        // Returning true consumes every touch on the empty or loading view, so taps on it go no
        // further.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        noDataView = mapView.findViewById(R.id.layout_poi_content_empty_info);
        loadingView = emptyView.findViewById(R.id.layout_loading);
        poiListView.addFooterView(footerView);
        poiListView.setEmptyView(emptyView);
        listAdapter = new NearbyFacilityAdapter(activity);
        poiListView.setAdapter(listAdapter);
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                // Clicks while the panel is mid-slide, in any state other than collapsed or
                // expanded, are dropped.
                if (slidingPanel.getSlideState() == SlidingUpPanelLayout.SlideState.COLLAPSED ||
                        slidingPanel.getSlideState() == SlidingUpPanelLayout.SlideState.EXPANDED) {
                    // The footer row also reaches here; selectNearbyItem rejects it because its
                    // position equals the list size.
                    selectNearbyItem(position);
                }
            }
        });
        // Collapsed when a category was preset, hidden otherwise.
        setPanelState(selectedCategory != -1 ? 12 : 11);
    }

    /**
     * position indexes both the cached model list and the current marker list, so both must be in
     * the same order. For example, with 5 models a tap on the footer gives position 5, and 5 >= 5
     * returns before anything changes.
     */
    private void selectNearbyItem(int position) {
        CtripActionLogUtil.logCode("c_nearby_item");
        ArrayList<HotelNearbyFacilityInformationViewModel> models =
                HotelMapPoiHelper.getPoiListByType(poiCache, selectedCategory);
        if (models == null || models.isEmpty() || position < 0 || position >= models.size()) {
            return;
        }
        ArrayList<CtripMarker> markers = markerManager.getCurrentMarkers();
        if (markers == null || markers.isEmpty() || position < 0 || position >= markers.size()) {
            return;
        }
        // An expanded panel is collapsed before the list scrolls and the map moves to the place.
        if (panelState == 13) {
            setPanelState(12);
        }
        scrollListTo(position);
        CtripMarker marker = markers.get(position);
        HotelNearbyFacilityInformationViewModel model = models.get(position);
        if (marker != null && model != null) {
            highlightMarker(marker, model);
            // hotel category shows an info window for the selected item
            if (selectedCategory == 24) {
                this.onMarkerClick(createInfoWindowView(marker, false, null), marker);
            }
            // latitude and longitude are parsed from text. A value that is not a number throws
            // here. They are Baidu coordinates when the switch is on, as for the markers.
            CtripLatLng ctripPoint = new CtripLatLng(Double.valueOf(model.latitude), Double.valueOf(model.longitude),
                    HotelMapController.isSpecialOfferEnabled());
            activity.setMapCenter(ctripPoint);
        }
    }

    /**
     * Each call hides any open info window and inflates a new view. With isReset false it starts
     * an image load whose completion calls back here with isReset true and the bitmap, so a hotel
     * window is built twice once its image arrives. Without a markObject extra the view is
     * returned with its fields unset.
     */
    public View createInfoWindowView(final CtripMarker marker, final boolean isReset, Bitmap bitmap) {
        baiduMap.hideInfoWindow();
        infoWindowView = LayoutInflater.from(activity).inflate(R.layout.view_hotelinfo_baiduwindow, null);
        infoWindowView.setMinimumWidth(DeviceInfoUtil.getPixelFromDip(230));
        infoWindowView.setMinimumHeight(DeviceInfoUtil.getPixelFromDip(100));
        ImageView imgHotel = (ImageView) infoWindowView.findViewById(R.id.poi_hotel_img);
        TextView hotelName = (TextView) infoWindowView.findViewById(R.id.poi_hotel_name);
        TextView hotelScore = (TextView) infoWindowView.findViewById(R.id.poi_hotel_score);
        TextView hotelPrice = (TextView) infoWindowView.findViewById(R.id.poi_hotel_price);
        if (marker.getExtraInfo() != null && marker.getExtraInfo().getSerializable("markObject") != null) {
            HotelNearbyFacilityInformationViewModel model = (HotelNearbyFacilityInformationViewModel)
                    marker.getExtraInfo().getSerializable("markObject");
            listAdapter.bindPrice(hotelPrice, model);
            listAdapter.bindRating(hotelScore, model, true);
            hotelName.setText(model.name);
            if (!isReset) {
                loadMarkerImage(marker, imgHotel, model);
            } else {
                imgHotel.setImageBitmap(bitmap);
            }
        }
        return infoWindowView;
    }

    /**
     * No request starts when hotelBasicInfo is null. The default cover shows while loading, for an
     * empty URL and on failure; RGB_565 uses two bytes per pixel against four for ARGB_8888.
     */
    private void loadMarkerImage(final CtripMarker marker, final ImageView imgHotel,
                                 final HotelNearbyFacilityInformationViewModel model) {
        DisplayImageOptions imageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_default_cover_icon)
                .showImageForEmptyUri(R.drawable.list_default_cover_icon)
                .showImageOnFail(R.drawable.list_default_cover_icon)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        if (model.poiHotel.hotelBasicInfo != null) {
            ImageLoader.getInstance().displayImage(model.poiHotel.hotelBasicInfo.hotelURL, imgHotel, imageOption, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String hotelImageUrl, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String hotelImageUrl, View view, Bitmap bitmap) {
                    // A null bitmap leaves the first window, with its loading image, in place.
                    if (bitmap != null) {
                        baiduMap.hideInfoWindow();
                        onMarkerClick(createInfoWindowView(marker, true, bitmap), marker);//rebuild the info window with the loaded bitmap
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * The map is refreshed and moved to the marker first. The marker's extras must hold markType;
     * only the place-hotel and center-marker types are handled, and any other type only moves the
     * map. The center marker always gets the info window, a place marker only when its model's
     * type code is 24.
     */
    public void onMarkerClick(View infoWindow, final CtripMarker marker) {
        CtripBaiduMapUtil.refreshMap(baiduMap);
        CtripBaiduMapUtil.updateMapStatus(baiduMap, marker);
        Bundle extraInfo = marker.getExtraInfo();
        String markType = extraInfo.getString("markType");
        if (markType.equals("poi_hotel_type")) {
            HotelNearbyFacilityInformationViewModel currentModel = null;
            if (extraInfo.getSerializable("markObject") != null) {
                currentModel = (HotelNearbyFacilityInformationViewModel) extraInfo.getSerializable("markObject");
            }
            if (currentModel != null) {
                highlightMarker(marker, currentModel);
                ArrayList<HotelNearbyFacilityInformationViewModel> models =
                        HotelMapPoiHelper.getPoiListByType(poiCache, selectedCategory);
                // lastIndexOf returns -1 when the model is not in the current category's list, and
                // scrollListTo ignores negative indexes.
                scrollListTo(models.lastIndexOf(currentModel));
                if (HotelMapPoiHelper.getPoiTypeCode(currentModel) == 24) {
                    activity.addInfoWindow(infoWindow, marker.getPosition(), -47, new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                            openHotelDetail(marker);
                        }
                    });
                }
            }
        } else if (markType.equals("hotel_center_marker_type")) {
            activity.addInfoWindow(infoWindow, marker.getPosition(), -47, new InfoWindow.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick() {
                    openHotelDetail(marker);
                }
            });
        }
    }

    /**
     * Acts only while the hotel category is selected and the marker is a place hotel; a click on
     * the center marker's window does nothing here. Check-in is the hotel city's current date from
     * HotelCacheableDB and check-out one day later, both in the yyyyMMdd format, so a current day
     * D gives the range D to D+1.
     */
    private void openHotelDetail(CtripMarker marker) {
        Bundle extraInfo = marker.getExtraInfo();
        if (selectedCategory == 24 && extraInfo != null && extraInfo.getString("markType").equals("poi_hotel_type")) {
            HotelNearbyFacilityInformationViewModel currentModel = (HotelNearbyFacilityInformationViewModel) extraInfo.getSerializable("markObject");
            int hotelId = currentModel.poiHotel.hotelBasicInfo.hotelID;
            Calendar currentDate = HotelCacheableDB.instance().getCurrentDateForHotel(currentModel.poiHotel.hotelBasicInfo.cityID, "", "");
            String checkInDate = DateUtil.getCalendarStrBySimpleDateFormat(currentDate, DateUtil.FORMAT_YYYYMMDD);
            Calendar nextDate = DateUtil.calculateCalendar(currentDate, Calendar.DATE, 1);
            String checkOutDate = DateUtil.getCalendarStrBySimpleDateFormat(nextDate, DateUtil.FORMAT_YYYYMMDD);
            CtripActionLogUtil.logCode("c_map_hoteltodetail");
            HotelBusinessUtils.sendHotelDetailService(activity, null, true, hotelId,
                    checkInDate, checkOutDate,
                    currentModel.poiHotel.hotelBasicInfo.hotelDataType, false, true);
        }
    }

    /**
     * Negative indexes are ignored. The adapter gets the category's list again with the chosen
     * index, then the row is scrolled into view.
     */
    public void scrollListTo(int selectedId) {
        if (selectedId >= 0) {
            ArrayList<HotelNearbyFacilityInformationViewModel> models =
                    HotelMapPoiHelper.getPoiListByType(poiCache, selectedCategory);
            listAdapter.setModelsWithSelection(models, selectedId);
            poiListView.setSelection(selectedId);
        }
    }

    /**
     * The model's icon is set and the marker raised above the others, the previous selection gets
     * its plain icon back, and the map is refreshed to draw the change.
     */
    public void highlightMarker(CtripMarker marker, HotelNearbyFacilityInformationViewModel currentModel) {
        marker.setIcon(markerManager.getModelIconResId(currentModel));
        marker.setToTop();
        updateSelectedMarker(marker, currentModel);
        CtripBaiduMapUtil.refreshMap(baiduMap);
    }

    /**
     * Nothing is reset when the same marker is chosen again. The old marker's icon comes from the
     * type code of currentModel, the newly chosen model.
     */
    public void updateSelectedMarker(CtripMarker marker, HotelNearbyFacilityInformationViewModel currentModel) {
        if (selectedMarker != null && selectedMarker != marker) {
            int categoryCode = HotelMapPoiHelper.getPoiTypeCode(currentModel);
            int categoryResId = markerManager.getIconResId(categoryCode);
            selectedMarker.setIcon(categoryResId);
        }
        selectedMarker = marker;
    }

    /**
     * The tab's tag, set just before by selectCategory, decides between showing and clearing.
     */
    public void onCategoryClick(View v, int categoryCode) {
        poiState = markerManager.getNormalLoadState();
        // Traffic (19) goes on even when getNormalLoadState() is not 1. Other categories need state
        // 1, and state 2 only shows the no-network dialog when the device is offline.
        if (poiState == 1 || categoryCode == 19) {
            if ("has_selected_state".equals(v.getTag())) {
                // Posts what 4 with the category in arg1 to the host handler, then shows the
                // category's markers.
                Message message = handler.obtainMessage();
                message.what = 4;
                message.arg1 = categoryCode;
                handler.sendMessage(message);
                markerManager.showMarkers(categoryCode);
            } else {
                clearSelection();
            }
        } else if (poiState == 2) {
            // With state 2 the dialog appears only when the device has no network; online, the
            // click does nothing more here.
            if (NetworkStateUtil.checkNetworkState() == false) {
                DialogUtils dialog = new DialogUtils(activity);
                dialog.showErrorInfo(CtripDialogType.SINGLE, "net_not_connected_dialog", "知道了", "",
                        activity.getString(R.string.ihotel_no_network_message), activity.getResources()
                                .getString(R.string.ihotel_hotel_message), false, false);
            }
        }
    }

    /**
     * selectedCategory becomes -1 whether or not the map exists; markers are cleared and message 6
     * is posted after 200 ms only when baiduMap is set.
     */
    private void clearSelection() {
        selectedCategory = -1;
        if (baiduMap != null) {
            markerManager.clearMarkers();
            handler.sendEmptyMessageDelayed(6, 200);
        }
    }

    /**
     * All six tabs return to the normal colour and background, so selectCategory can then mark at
     * most one.
     */
    private void resetTabColors() {
        trafficTab.setTextColor(Color.parseColor("#59c6f3"));
        mealTab.setTextColor(Color.parseColor("#59c6f3"));
        entertainmentTab.setTextColor(Color.parseColor("#59c6f3"));
        spotTab.setTextColor(Color.parseColor("#59c6f3"));
        shoppingTab.setTextColor(Color.parseColor("#59c6f3"));
        hotelTab.setTextColor(Color.parseColor("#59c6f3"));
        trafficTab.setBackgroundResource(R.drawable.bg_map_poi_category_normal);
        mealTab.setBackgroundResource(R.drawable.bg_map_poi_category_normal);
        entertainmentTab.setBackgroundResource(R.drawable.bg_map_poi_category_normal);
        spotTab.setBackgroundResource(R.drawable.bg_map_poi_category_normal);
        shoppingTab.setBackgroundResource(R.drawable.bg_map_poi_category_normal);
        hotelTab.setBackgroundResource(R.drawable.bg_map_poi_category_normal);
    }

    /**
     * Skipped on a fast double click. The order matters: data is requested, selectCategory sets
     * the tab look and its tag, onCategoryClick reads that tag to show or clear markers,
     * updateContent fills the list or the hint, and message 6 follows after 100 ms.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!CheckDoubleClick.isFastDoubleClick()) {
                int categoryId = categoryForId(v.getId());
                // For example, with meal selected and the panel expanded, another meal tap does
                // nothing; with the panel collapsed it goes on and toggles the tab.
                if (!(selectedCategory == categoryId && panelState == 13)) {
                    markerManager.requestPoiData(handler, activity, categoryId);
                    selectCategory(v, categoryId);
                    onCategoryClick(v, categoryId);
                    updateContent();
                    handler.sendEmptyMessageDelayed(6, 100);
                }
            }
        }
    };

    // categories: 19 traffic, 20 meal, 21 entertainment, 22 spot, 23 shopping, 24 hotel
    private int categoryForId(int id) {
        // Unknown ids give 0, which selectCategory stores and then leaves through its default
        // case.
        int categoryId = 0;
        if (id == R.id.tv_traffic) {
            CtripActionLogUtil.logCode("c_traffic");
            categoryId = 19;
        } else if (id == R.id.tv_meal) {
            CtripActionLogUtil.logCode("c_meal");
            categoryId = 20;
        } else if (id == R.id.tv_entertainment) {
            CtripActionLogUtil.logCode("c_entertainment");
            categoryId = 21;
        } else if (id == R.id.tv_spot) {
            CtripActionLogUtil.logCode("c_spot");
            categoryId = 22;
        } else if (id == R.id.tv_shopping) {
            CtripActionLogUtil.logCode("c_shopping");
            categoryId = 23;
        } else if (id == R.id.tv_hotel) {
            CtripActionLogUtil.logCode("c_hotel");
            categoryId = 24;
        }
        return categoryId;
    }

    /**
     * resetTabColors runs on every call, and only the select branch repaints a tab. A new
     * category, or the first click after a preset one, selects it and tags the view; the same
     * category toggles the tag. For example, a meal tap tags it selected and fills the list, and a
     * second meal tap tags it unselected and hides the list.
     */
    private void selectCategory(View v, int categoryId) {
        resetTabColors();
        if (selectedCategory != categoryId || pendingSelection) {
            pendingSelection = false;
            selectedCategory = categoryId;
            markerManager.setCategory(selectedCategory);
            switch (selectedCategory) {
                case 19:
                    trafficTab.setTextColor(Color.parseColor("#ffffff"));
                    trafficTab.setBackgroundResource(R.drawable.bg_map_poi_category_selected);
                    break;
                case 20:
                    mealTab.setTextColor(Color.parseColor("#ffffff"));
                    mealTab.setBackgroundResource(R.drawable.bg_map_poi_category_selected);
                    break;
                case 21:
                    entertainmentTab.setTextColor(Color.parseColor("#ffffff"));
                    entertainmentTab.setBackgroundResource(R.drawable.bg_map_poi_category_selected);
                    break;
                case 22:
                    spotTab.setTextColor(Color.parseColor("#ffffff"));
                    spotTab.setBackgroundResource(R.drawable.bg_map_poi_category_selected);
                    break;
                case 23:
                    shoppingTab.setTextColor(Color.parseColor("#ffffff"));
                    shoppingTab.setBackgroundResource(R.drawable.bg_map_poi_category_selected);
                    break;
                case 24:
                    hotelTab.setTextColor(Color.parseColor("#ffffff"));
                    hotelTab.setBackgroundResource(R.drawable.bg_map_poi_category_selected);
                    break;
                // Codes outside 19 to 24 return before the tag is set and before the list changes.
                default:
                    return;
            }
            v.setTag("has_selected_state");
        } else { //same tab clicked again: toggle its selection
            if ("has_selected_state".equals(v.getTag())) {
                v.setTag("no_selected_state");
            } else {
                v.setTag("has_selected_state");
            }
        }
        if ("has_selected_state".equals(v.getTag())) {
            refreshPoiList(true);
        } else {
            refreshPoiList(false);
        }
    }

    /**
     * With places, the list is refilled; a collapsed or expanded panel keeps its state, and a
     * hidden one opens collapsed. Without, the panel is hidden.
     */
    private void refreshPoiList(boolean hasPoi) {
        if (hasPoi) {
            ArrayList<HotelNearbyFacilityInformationViewModel> nearbyModels =
                    HotelMapPoiHelper.getPoiListByType(poiCache, selectedCategory);
            listAdapter.setModels(nearbyModels);
            if (panelState != 11) {
                setPanelState(panelState);
            } else {
                setPanelState(12);
            }
        } else {
            setPanelState(11);
        }
    }

    /**
     * State 11 turns sliding off, hides the arrow and sets a 47 dp height; state 12 sets 246 dp
     * and collapses an expanded panel; state 13 expands with 0.8f if not already expanded. Any
     * other value is only stored.
     */
    private void setPanelState(int panelState) {
        this.panelState = panelState;
        if (this.panelState == 11) {
            slidingPanel.setSlidingEnabled(false);
            expandArrow.setVisibility(View.GONE);
            slidingPanel.setPanelHeight(DeviceInfoUtil.getPixelFromDip(47));
        } else if (this.panelState == 12) {
            slidingPanel.setSlidingEnabled(true);
            expandArrow.setVisibility(View.VISIBLE);
            slidingPanel.setPanelHeight(DeviceInfoUtil.getPixelFromDip(246));
            if (slidingPanel.isPanelExpanded()) {
                slidingPanel.collapsePanel();
            }
        } else if (this.panelState == 13) {
            slidingPanel.setSlidingEnabled(true);
            expandArrow.setVisibility(View.VISIBLE);
            this.panelState = 13;
            if (!slidingPanel.isPanelExpanded()) {
                slidingPanel.expandPanel(0.8f);
            }
        }
    }

    /**
     * The host must be a HotelDetailBaiduMapActivityV2, because of the cast.
     */
    private void updateContent() {
        if (activity != null) {
            ((HotelDetailBaiduMapActivityV2) activity).showCenterMarker(0);
        }
        ArrayList<HotelNearbyFacilityInformationViewModel> nearbyModels =
                HotelMapPoiHelper.getPoiListByType(poiCache, selectedCategory);
        // Cached places fill the list and it scrolls to the top.
        if (nearbyModels != null && !nearbyModels.isEmpty()) {
            listAdapter.setModels(nearbyModels);
            poiListView.setSelection(0);
        } else {
            // The hint shows loading unless the load state for the category is 1: the hotel state
            // for 24, the normal state for the rest. For example, meal with normal state 1 and an
            // empty list shows the no-data text; any other state shows loading.
            boolean isLoading = false;
            if (selectedCategory == 24 &&
                    markerManager.getHotelLoadState() == 1) {
                isLoading = false;
            } else if (selectedCategory != 24 &&
                    markerManager.getNormalLoadState() == 1) {
                isLoading = false;
            } else {
                isLoading = true;
            }
            showNoDataHint(isLoading);
            listAdapter.clearModels();
        }
    }

    /**
     * loadingView and noDataView are kept exclusive; visibility changes only when it differs.
     */
    public void showNoDataHint(boolean isLoading) {
        if (isLoading) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (noDataView.getVisibility() != View.GONE) {
                noDataView.setVisibility(View.GONE);
            }
        } else {
            if (noDataView.getVisibility() != View.VISIBLE) {
                noDataView.setVisibility(View.VISIBLE);
            }
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
            TextView message = (TextView) noDataView.findViewById(R.id.tv_nearby_content_desp);
            if (message != null) {
                message.setText("暂无周边信息");
            }
        }
    }

    /**
     * Replays the tab's click through its listener, so the fast-double-click check and the
     * expanded check still apply. With pendingSelection set, as after construction with a
     * category, this selects that tab; otherwise it goes through selectCategory's toggle. -1 or 0
     * does nothing.
     */
    public void clickSelectedTab() {
        switch (selectedCategory) {
            case 19: {
                trafficTab.performClick();
                break;
            }
            case 20: {
                mealTab.performClick();
                break;
            }
            case 21: {
                entertainmentTab.performClick();
                break;
            }
            case 22: {
                spotTab.performClick();
                break;
            }
            case 23: {
                shoppingTab.performClick();
                break;
            }
            case 24: {
                hotelTab.performClick();
                break;
            }
            default:
                return;
        }
    }

    public MapMarkerManager getMarkerManager() {
        return markerManager;
    }

    public NearbyFacilityAdapter getListAdapter() {
        return listAdapter;
    }

}
