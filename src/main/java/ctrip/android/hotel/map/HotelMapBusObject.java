/*
 * Routes bus data jobs for the hotel map module by comparing the job id against fixed strings,
 * then either returning a value or opening a map screen. Map-class lookups turn a tag into an
 * activity class through the controller. List-map jumps go to a HotelMapBusProcessor built once
 * per bus object. URL-style detail jumps build launch parameters from a HashMap argument. The
 * async and URL job entry points do nothing, and doURLJob returns null.
 */
package ctrip.android.hotel.map;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.amap.api.maps2d.AMap;

import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.map.nav.MapIntentHelper;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.business.bus.BusObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ClassName：HotelMapBusObject
 * Function：酒店地图模块 Bus 转发器
 */

public class HotelMapBusObject extends BusObject {


    /**
     * Created in the constructor and reused for every list-map jump.
     */
    private HotelMapBusProcessor mHotelMapBusProcessor;

    public HotelMapBusObject(String busObject) {
        super(busObject);
        mHotelMapBusProcessor = new HotelMapBusProcessor();

    }

    /**
     * Arguments are positional and cast without checks, so callers must pass them in the order
     * each branch reads them. A wrong type throws ClassCastException. The detail-map branch uses
     * endsWith, so ids carrying a prefix also reach it. Only the map-class, marker-count and
     * switch-action branches produce a value; every other id returns null.
     */
    @Override
    public Object doDataJob(Context backActivity, String dataJobId, Object... args) {
        Object result = null;
        if (dataJobId.equals("hotel_map/get_map_class")) {
            // 获取地图 Activity 类
            result = getMapClass(args);
        } else if (dataJobId.equals("hotel_map/go_to_list_map")) {
            // 跳转地图
            Activity activity = (Activity) args[0];
            Fragment fragment = (Fragment) args[1];
            HotelListCacheBean cacheBean = (HotelListCacheBean) args[2];
            // Casting an Object to int unboxes it, so args[3] must be an Integer; a null there
            // throws.
            int hotelFirstPosition = (int) args[3];
            mHotelMapBusProcessor.goToListMap(activity, fragment, cacheBean, hotelFirstPosition);
        } else if (!TextUtils.isEmpty(dataJobId)&&dataJobId.endsWith("hotel_map/go_to_detail_map_with_map_params")) {
            // URL 跳转逻辑
            gotoHotelMap(backActivity, args);
        } else if (dataJobId.equals("hotel_map/go_to_main_list_map")) {
            // 跳转 Tab 地图
            if (null == args[1]) {
                // Runs only when the fragment slot args[1] is null, and the null fragment is
                // passed on explicitly. If a fragment is supplied, the job does nothing and
                // returns null.
                Activity activity = (Activity) args[0];
                HotelListCacheBean cacheBean = (HotelListCacheBean) args[2];
                mHotelMapBusProcessor.goToMainListMap(activity, null, cacheBean);
            }
        } else if (dataJobId.equals("hotel_map/auto_zoom_span")) {
            // 缩放地图显示全部酒店标注
            if (args[0] != null && args[1] != null) {
                // Both map branches skip silently when the map or the list is null. The raw
                // ArrayList cast does not check element types.
                AMap aMap = (AMap) args[0];
                HotelMapController.getInstance(aMap).zoomToFit((ArrayList) args[1]);
            }
        } else if (dataJobId.equals("hotel_map/countMarkerOnMap")) {
            // 统计地图显示的酒店个数
            if (args[0] != null && args[1] != null) {
                AMap aMap = (AMap) args[0];
                // When either argument is null, this return is skipped and the method falls
                // through to return null.
                return HotelMapController.getInstance(aMap).countVisible((ArrayList) args[1]);
            }
        }else if(dataJobId.equals("hotel_map/baidu_map_switch_action")){
            //地图一键切换获取上下文数据
            return HotelMapController.createPoiCacheBean();
        }
        return result;
    }

    @Override
    public void doAsyncDataJob(Context backActivity, String dataJobId, AsyncCallResultListener
            callResultListener, Object... args) {
    }

    @Override
    public Object doURLJob(Context backActivity, String relativeURL) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String relativeURL, AsyncCallResultListener
            asyncCallResultListener) {

    }

    // 获取地图 Activity 类
    private Object getMapClass(Object... args) {
        Class mapClass = null;
        // args[0] is matched by its toString value, and a null first argument throws. Unknown tags
        // return null.
        String mapTag = args[0].toString();
        if (mapTag.equals("list_map_tag")) {
            mapClass = HotelMapController.getMapActivityClass("list_map_tag");
        } else if (mapTag.equals("detail_map_tag")) {
            mapClass = HotelMapController.getMapActivityClass("detail_map_tag");
        } else if (mapTag.equals("oversea_list_map_tag")) {
            mapClass = HotelMapController.getOverseaListMapClass();
        } else if (mapTag.equals("url_map_lanch_activity_tag")) {
            mapClass = HotelMapController.getUrlMapLaunchClass();
        } else if (mapTag.equals("oversea_detail_map_tag")) {
            mapClass = HotelMapController.getOverseaDetailMapClass();
        }
        return mapClass;
    }

    // 打开地图
    private void gotoHotelMap(Context context, Object... args) {
        // args[0] must be a HashMap of launch parameters. The map is launched from the context
        // that was passed to doDataJob.
        MapIntentHelper.launchMapActivity(context, HotelMapController.buildLaunchParams((HashMap)
                args[0]));
    }
}
