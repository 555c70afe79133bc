/*
 * Opens a hotel list map from a URL. The activity reads the data URI from its intent and sends a
 * hotel list request built from that URI, which fills listCache. While the request runs, it shows
 * a cancelable cover with a progress message. On success it opens a map page chosen by the
 * business type stored in listCache and passes the filled cache along. On success, cancel or
 * failure it finishes itself, so it never stays on screen after the request ends.
 */
package ctrip.android.hotel.map.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.helper.ActivityInfoConfig;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.map.view.google.OverseaHotelListMapActivity;
import ctrip.android.hotel.sender.hotel.HotelListSender;
import ctrip.android.hotel.view.common.constant.HotelConstant;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.LogUtil;
import ctrip.sender.SenderResultModel;

/**
 * url打开酒店列表地图
 *
 */
public class HotelUrlMapLaunchActivity extends CtripBaseActivityV2 {

    /**
     * Filled by the list request built from the URI, then handed unchanged to whichever map page
     * opens on success.
     */
    final HotelListCacheBean listCache = new HotelListCacheBean();
    private Uri uri;
    private boolean isFirstLaunch = true;


    public HotelUrlMapLaunchActivity() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without an intent or a data URI there is nothing to request, so the activity closes at
        // once.
        if (getIntent() == null) {
            finish();
            return;
        }
        uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        // Only prepares the request; it is sent by getTargetNow below, after the callbacks have
        // been attached.
        SenderResultModel senderResultModel = HotelListSender.getInstance().sendGetHotelListFromUrl(listCache, uri);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
        builder.setbIsCancleable(true);
        builder.setbShowCover(true);
        builder.setbGoBack(false);
        builder.setbShowProcess(true);
        builder.setProcessText("\u52A0\u8F7D\u4E2D...");
        builder.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessSuccess(String tag, ResponseModel responseModel, boolean flag) {
                LogUtil.d("bussinessSuccess");
                CtripBussinessExchangeModel exchangeModel = null;
                // Inland results open the map activity class registered under "list_map_tag" and
                // pass a first position of 0. Any other business type opens
                // OverseaHotelListMapActivity with an empty exchange model.
                if (HotelConstant.HotelBusinessTypeEnum.HOTEL_INLAND == listCache.hotelBusinessTypeEnum) {
                    Bundle dataBundle = new Bundle();
                    dataBundle.putInt("Key_Hotel_First_Position", 0);
                    CtripBussinessExchangeModel.BussinessSendModelBuilder sendModelBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder();
                    sendModelBuilder.setExtraData(dataBundle);
                    exchangeModel = sendModelBuilder.create();
                    CtripServerManager.goNext(ActivityInfoConfig.getInstance().getActivityCode(HotelMapController
                            .getMapActivityClass("list_map_tag")), listCache, exchangeModel, null, HotelUrlMapLaunchActivity.this);
                } else {
                    exchangeModel = new CtripBussinessExchangeModel.BussinessSendModelBuilder().create();
                    CtripServerManager.goNext(ActivityInfoConfig.getInstance().getActivityCode(OverseaHotelListMapActivity.class)
                            , listCache, exchangeModel, null, HotelUrlMapLaunchActivity.this);
                }
                // Finishes after the hand-off so this launcher does not remain behind the map
                // page.
                finish();
            }

            // Cancel, like failure, just closes the launcher without opening a map.
            @Override
            public void bussinessCancel(String tag, ResponseModel responseModel) {
                finish();
            }

            @Override
            public void bussinessStar(SenderResultModel senderResultModel) {
            }

            @Override
            public void bussinessFail(String tag, ResponseModel responseModel, boolean flag) {
                LogUtil.d("bussinessFail");
                finish();
            }
        });
        // Sends the request with the options set above; the callbacks then decide whether a map
        // page opens.
        CtripServerManager.getTargetNow(builder.create(), null, HotelUrlMapLaunchActivity.this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
