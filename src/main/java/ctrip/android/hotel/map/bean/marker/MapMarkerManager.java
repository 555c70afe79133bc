/*
 * Keeps per-category marker lists and local copies of cached POI data for one BaiduMap, and sends
 * at most one hotel request and one non-hotel request for POI data. requestPoiData passes the
 * shared poiCache to HotelMapPoiHelper. Its callback goes through notifyResult, which records
 * success, refreshes the model copies from the cache and posts a Message to the caller's Handler.
 * showMarkers then clears the map and draws one marker per view model of the requested category,
 * keeping each marker in that category's list. Category codes 19 to 24 select the lists, and 24 is
 * the hotel case throughout.
 */
package ctrip.android.hotel.map.bean.marker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.BaiduMap;

import ctrip.android.hotel.map.R;
import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.map.nav.HotelMapPoiHelper;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.base.logical.util.map.CtripMarker;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Marker和数据缓存的管理类
 */
public class MapMarkerManager {
    /**
     * 用来保存各选项页的markers
     */
    private ArrayList<CtripMarker> trafficMarkers   = new ArrayList<CtripMarker>();
    private ArrayList<CtripMarker> restaurantMarkers   = new ArrayList<CtripMarker>();
    private ArrayList<CtripMarker> entertainmentMarkers   = new ArrayList<CtripMarker>();
    private ArrayList<CtripMarker> scenicMarkers   = new ArrayList<CtripMarker>();
    private ArrayList<CtripMarker> shoppingMarkers   = new ArrayList<CtripMarker>();
    /**
     * Codes map to lists as in showMarkers and getCurrentMarkers: 19 traffic, 20 restaurant, 21
     * entertainment, 22 scenic, 23 shopping, 24 hotel.
     */
    private ArrayList<CtripMarker> hotelMarkers= new ArrayList<CtripMarker>();

    // 数据缓存
    private ArrayList<HotelNearbyFacilityInformationViewModel> trafficModels = new ArrayList<HotelNearbyFacilityInformationViewModel>();
    private ArrayList<HotelNearbyFacilityInformationViewModel> restaurantModels = new ArrayList<HotelNearbyFacilityInformationViewModel>();
    private ArrayList<HotelNearbyFacilityInformationViewModel> entertainmentModels = new ArrayList<HotelNearbyFacilityInformationViewModel>();
    private ArrayList<HotelNearbyFacilityInformationViewModel> recreationModels = new ArrayList<HotelNearbyFacilityInformationViewModel>();
    private ArrayList<HotelNearbyFacilityInformationViewModel> shoppingModels = new ArrayList<HotelNearbyFacilityInformationViewModel>();
    private ArrayList<HotelNearbyFacilityInformationViewModel> hotelModels = new ArrayList<HotelNearbyFacilityInformationViewModel>();



    /**
     * POI list数据的缓存
     */
    private HotelMapPoiCacheBean poiCache;

    // 百度地图的地图实例
    private BaiduMap baiduMap;

    // 当前显示的POI类型
    private int category;

    // 数据加载成功后置为1
    private int normalLoaded;
    /**
     * Both flags start at 0 and are only ever set to 1, after a callback reports success;
     * notifyResult sends them to the Handler as msg.arg1.
     */
    private int hotelLoaded;

    // 标记是否已经发出过请求
    private boolean normalRequested;
    /**
     * Each flag is set before its request is sent and is never cleared, so each kind of request
     * goes out at most once per manager, even if it fails.
     */
    private boolean hotelRequested;


    /**
     * The same poiCache instance is passed to the request helpers and read by the load methods and
     * showMarkers.
     */
    public MapMarkerManager(BaiduMap baiduMap, HotelMapPoiCacheBean poiCache,
                            int category) {
        super();
        this.baiduMap = baiduMap;
        this.category = category;
        this.poiCache=poiCache;
    }

    /**
     * 使用缓存的数据给列表填补数据
     */
    public void loadNormalModels() {
        // Each list is cleared before addAll, so repeated loads replace entries rather than
        // append. A null list in poiCache would make addAll throw.
        trafficModels.clear();
        trafficModels.addAll(poiCache.trafficList);

        restaurantModels.clear();
        restaurantModels.addAll(poiCache.restaurantList);

        entertainmentModels.clear();
        entertainmentModels.addAll(poiCache.entertainmentList);

        // 休闲列表同样使用娱乐数据
        recreationModels.clear();
        recreationModels.addAll(poiCache.entertainmentList);
        shoppingModels.clear();
        shoppingModels.addAll(poiCache.shoppingList);
    }

    /**
     * 使用缓存的酒店数据给列表填充数据
     */
    public void loadHotelModels() {
        hotelModels.clear();
        hotelModels.addAll(poiCache.hotelList);
    }

    /**
     * 给地图添加Marker
     */
    public void showMarkers(int category) {
        // Markers are cleared first, so only the requested category remains on the map.
        clearMarkers();
        // Markers are built from poiCache through the helper, not from the model copies filled by
        // the load methods. A null or empty result draws nothing.
        ArrayList<HotelNearbyFacilityInformationViewModel> vms = HotelMapPoiHelper.getPoiListByType(poiCache, category);
        if (vms != null && vms.size() > 0) {
            // Codes outside 19–24 fall to default and add nothing, although the map has already
            // been cleared.
            switch (category) {
            case 19:
                addMarkers(category ,vms, trafficMarkers);
                break;

            case 20:
                addMarkers(category ,vms, restaurantMarkers);
                break;

            case 21:
                addMarkers(category ,vms, entertainmentMarkers);
                break;

            case 22:
                addMarkers(category ,vms, scenicMarkers);
                break;

            case 23:
                addMarkers(category ,vms, shoppingMarkers);
                break;
            case 24:
                addMarkers(category ,vms, hotelMarkers);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Each view model becomes one marker. Its Bundle carries the title, a type tag and the model
     * itself under "markObject".
     */
    private void addMarkers(int category, ArrayList<HotelNearbyFacilityInformationViewModel> vms, ArrayList<CtripMarker> markers) {
        for (HotelNearbyFacilityInformationViewModel vm : vms) {
            Bundle infoBundle=new Bundle();
            infoBundle.putString("markerTitle", vm.name);
            if (this.category==24){
                infoBundle.putString("markType","poi_hotel_type");
            } else {
                infoBundle.putString("markType","poi_other_type");
            }
            infoBundle.putSerializable("markObject",vm);
            // Latitude and longitude are strings parsed with Double.parseDouble, so a null or
            // non-numeric value throws and the remaining items get no marker.
            CtripLatLng ctripLatLng = new CtripLatLng(Double.parseDouble(vm.latitude), Double.parseDouble(vm.longitude));
            // When special offers are enabled, the coordinate is rebuilt with the extra true flag
            // and the one built above is discarded.
            if (HotelMapController.isSpecialOfferEnabled()) {
                ctripLatLng = new CtripLatLng(Double.parseDouble(vm.latitude), Double.parseDouble(vm.longitude),true);
            }
            // An anchor of 0.5, 0.5 centres the icon on the point. The icon is chosen by wrapping
            // this single model in a one-element list for resolveMarkerIcon.
            CtripMarker marker = CtripBaiduMapUtil.addNormalMarkerByAnchor(baiduMap, ctripLatLng,
                    resolveMarkerIcon(category, new ArrayList<HotelNearbyFacilityInformationViewModel>(Collections.singletonList(vm))), 0.5f, 0.5f,
                    infoBundle);

            // A null return adds nothing, so the list can end up shorter than vms.
            if (marker != null) {
                markers.add(marker);
            }
        }
    }

    /**
     * 酒店有返现和折扣的图片
     * @param markerCategory
     * @param vms
     * @return
     */
    private int resolveMarkerIcon(int markerCategory,ArrayList<HotelNearbyFacilityInformationViewModel> vms){
        // Null entries are skipped, and the first model with either flag decides the icon, with
        // cash return ahead of discount. If both flags are true the result is getIconResId(6);
        // with only hasDiscount it is getIconResId(5); with neither it falls back to the category
        // icon.
        for (int i=0;i<vms.size();i++) {
            HotelNearbyFacilityInformationViewModel model=vms.get(i);
            if (model!=null) {
                if (model.hasCashReturn ) {
                    return getIconResId(6);
                }
                if (model.hasDiscount ) {
                    return getIconResId(5);
                }
            }
        }
        return getIconResId(markerCategory);
    }

    // 根据POI类型找到对应的图标资源ID
    public int getIconResId(int index) {

        // Besides the category codes 19–24, codes 5 and 6 are the discount and cash-return icons
        // chosen by resolveMarkerIcon. Any other code returns 0.
        switch (index) {
            // 酒店
            case 24:
                return 906101103;
            // 景点
            case 22:
                return 906100952;

            // 娱乐
            case 21:
                return 906100949;

            // 购物
            case 23:
                return R.drawable.hotel_map_shop;

            // 餐饮
            case 20:
                return 906100950;

            // 交通
            case 19:
                return 906100953;

            // 返现
            case 6:
                return 906100960;

            // 折扣
            case 5:
                return 906100963;
            default:
                return 0;
        }
    }

    /**
     *根据不同的model数据对应不同的icon
     * @param model
     * @return
     */
    public int getModelIconResId(HotelNearbyFacilityInformationViewModel model) {

        // Uses the same priority as resolveMarkerIcon: cash return first, then discount, otherwise
        // a default icon. model must be non-null.
        if (model.hasCashReturn) {
            return 906100961;
        } else if (model.hasDiscount) {
            return 906100962;
        } else {
            return 906100951;
        }

    }



    /**
     * Category 24 sends the detail request and every other code sends the list request, each
     * guarded by its own flag. Once the list request is out, a later call for a different
     * non-hotel category returns without doing anything.
     */
    public void requestPoiData(final Handler handler, CtripBaseActivityV2 activity,
                               final int category) {

        if (category == 24) {
            if (hotelRequested)
                return;
            hotelRequested = true;
            HotelMapPoiHelper.sendPoiDetailRequest(activity, poiCache, new HotelMapPoiHelper.DetailSendCallback() {

                @Override
                public void onResult(boolean success) {
                    notifyResult(handler, category, success);
                }
            });

        } else {
            if (normalRequested)
                return;
            normalRequested = true;

            HotelMapPoiHelper.sendPoiRequest(activity, poiCache, new HotelMapPoiHelper.ListSendCallback() {

                @Override
                public void onResult(boolean success) {
                    notifyResult(handler, category, success);
                }
            });

        }

    }

    /**
     * The models are reloaded from poiCache and a message is posted even on failure. In the
     * message, arg1 is the load flag (1 after success, otherwise 0), arg2 is the category, and
     * what is 3 for hotel data or 2 for other data.
     */
    private void notifyResult(final Handler handler, final int category, boolean success) {

        if (success) {
            if (category == 24) {
                hotelLoaded = 1;
            } else {
                normalLoaded = 1;
            }
        }

        if (category == 24) {
            loadHotelModels();
        }
        else {
            loadNormalModels();
        }

        // handler must be non-null. obtainMessage returns a pooled Message already targeted at it.
        Message msg = handler.obtainMessage();
        if (category == 24) {
            msg.arg1 = hotelLoaded;
        } else {
            msg.arg1 = normalLoaded;
        }
        msg.arg2 = category;
        if (category == 24) {
            msg.what = 3;
        } else {
            msg.what = 2;
        }

        handler.sendMessage(msg);
    }

    /**
     * The whole map is cleared first. Then the markers tracked for the stored category are removed
     * and that list is emptied, while the other categories' lists keep their entries.
     */
    public void clearMarkers() {
        if (baiduMap!=null) {
            baiduMap.clear();
        }
        ArrayList<CtripMarker> markers = getCurrentMarkers();
        if (markers != null && !markers.isEmpty()) {
            for (CtripMarker marker : markers) {
                marker.removeMarker();
            }
            markers.clear();
        }
    }

    /**
     * Selection uses the category field set by the constructor or setCategory, not the argument
     * passed to showMarkers. Codes outside 19–24 return null.
     */
    public ArrayList<CtripMarker> getCurrentMarkers() {
        ArrayList<CtripMarker> markers = null;

        switch (category) {
        case 24:
            markers = hotelMarkers;
            break;

        case 23:
            markers = shoppingMarkers;
            break;

        case 21:
            markers = entertainmentMarkers;
            break;

        case 22:
            markers = scenicMarkers;
            break;

        case 20:
            markers = restaurantMarkers;
            break;

        case 19:
            markers = trafficMarkers;
            break;

        default:
            break;
        }
        return markers;
    }

    /**
     * Returns 1 after a successful list request, otherwise 0.
     */
    public int getNormalLoadState() {
        return normalLoaded;
    }

    public int getHotelLoadState() {
        return hotelLoaded;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
