/*
 * Fills a detail cache bean from a hotel id, dates and flags, asks the list sender for the detail
 * request, and passes the result to the server manager. The detail activity's code is set as the
 * jump target. The same bean given to the sender is also set as view data for the page being
 * opened.
 */
package ctrip.android.hotel.view.common.tools;

import android.support.v4.app.Fragment;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.helper.ActivityInfoConfig;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.sender.hotel.HotelListSender;
import ctrip.android.hotel.view.UI.detail.HotelDetailActivity;
import ctrip.android.hotel.viewmodel.hotel.HotelDetailCacheBean;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.sender.SenderResultModel;

public class HotelBusinessUtils {

    /**
     * Requests a hotel's detail and opens the detail page (request code 4117), from the fragment
     * when given, else from the activity.
     */
    public static void sendHotelDetailService(CtripBaseActivityV2 activity, Fragment fragment, boolean jumpFirst,
                                              int hotelId, String checkInDate, String checkOutDate, int hotelDataType,
                                              boolean isTodayBeforeDawn, boolean showCover) {
        // hotelDataType and isTodayBeforeDawn reach the sender only through this bean, so they
        // must be set before the send call.
        HotelDetailCacheBean detailBean = new HotelDetailCacheBean();
        detailBean.hotelBasicInfo.hotelID = hotelId;
        detailBean.hotelBasicInfo.hotelDataType = hotelDataType;
        detailBean.checkInDate = checkInDate;
        detailBean.checkOutDate = checkOutDate;
        detailBean.isTodayBeforeDawn = isTodayBeforeDawn;
        SenderResultModel resultModel = HotelListSender.getInstance().sendGetHotelDetail(detailBean, hotelId, checkInDate, checkOutDate);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
        // The jump code is looked up at call time from the registered code of the detail activity.
        // jumpFirst and showCover are passed through unchanged.
        builder.setRequestCode(4117)
                .setJumpCode(ActivityInfoConfig.getInstance().getActivityCode(HotelDetailActivity.class))
                .setJumpFirst(jumpFirst)
                .setbShowCover(showCover)
                .setViewData(detailBean);
        CtripServerManager.getTargetNow(builder.create(), fragment, activity);
    }
}
