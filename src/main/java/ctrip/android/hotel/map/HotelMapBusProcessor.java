/*
 * Opens the hotel list map for either the regular list or the main-tab list, and both go through
 * one path. That path picks the activity class and the extra data from the cache bean's business
 * type. Inland searches get the configured list-map activity and a Bundle. Other business types
 * get the overseas list map with no Bundle and no fragment. The chosen class's activity code, the
 * cache bean and the activity are then handed to goNext.
 */
package ctrip.android.hotel.map;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.helper.ActivityInfoConfig;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.map.view.google.OverseaHotelListMapActivity;
import ctrip.android.hotel.view.common.constant.HotelConstant;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;

/**
 * ClassName：HotelMapBusProcessor
 * Function：酒店地图 Bus 数据处理器
 */

public class HotelMapBusProcessor {

    public void goToListMap(Activity activity, Fragment fragment,
                            HotelListCacheBean cacheBean, int hotelFirstPosition) {
        startMapActivity("hotel_map/from_list_map",
                cacheBean, activity, fragment, hotelFirstPosition);
    }

    public void goToMainListMap(Activity activity, Fragment fragment,
                                HotelListCacheBean cacheBean) {
        // The main-tab map always passes position 0, which startMapActivity never stores because
        // only the from_list_map key writes the position.
        startMapActivity("hotel_map/from_list_main_map",
                cacheBean, activity, fragment, 0);
    }

    private void startMapActivity(String mapTraceKey, HotelListCacheBean cacheBean,
                                  Activity activity, Fragment fragment, int hotelFirstPosition) {
        Class mapClass = null;
        Bundle dataBundle = null;
        // cacheBean must be non-null, because its business type decides the branch. For example,
        // an inland bean sent through goToListMap with position 7 gets a Bundle holding 7 under
        // Key_Hotel_First_Position.
        if (HotelConstant.HotelBusinessTypeEnum.HOTEL_INLAND == cacheBean.hotelBusinessTypeEnum) {
            dataBundle = new Bundle();
            if (mapTraceKey.equals("hotel_map/from_list_map")) {
                dataBundle.putInt("Key_Hotel_First_Position", hotelFirstPosition);
            }
            mapClass = HotelMapController.getMapActivityClass("list_map_tag");
        } else {
            mapClass = OverseaHotelListMapActivity.class;
            // For non-inland types the fragment is cleared, so goNext receives null, and the
            // Bundle stays null as well.
            fragment = null;
        }
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel
                .BussinessSendModelBuilder();
        builder.setExtraData(dataBundle);
        CtripBussinessExchangeModel exchangeModel = builder.create();
        // The activity cast fails unless the caller passes a CtripBaseActivityV2. The chosen class
        // is turned into an activity code before navigation.
        CtripServerManager.goNext(ActivityInfoConfig.getInstance().getActivityCode(mapClass), cacheBean,
                exchangeModel, fragment, (CtripBaseActivityV2) activity);
    }

}
