package ctrip.android.hotel.view.UI.filter;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.model.HotelIndividualFilterRequest;
import ctrip.android.hotel.model.HotelIndividualFilterResponse;
import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.business.viewmodel.CityModel;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/** Asks for the city's own filter options and merges them into the list's filter tree. */
public class HotelIndividualFilterServiceHelper {

    /** The listener, when not null, hears the request's result after the options are merged. */
    public static void sendHotelIndividualFilterService(CtripBaseActivityV2 activity, final HotelListCacheBean cacheBean,
                                                        BaseServerInterface listener) {
        if (cacheBean == null || cacheBean.cityModel == null) {
            return;
        }
        final HotelIndividualFilterRequest request = new HotelIndividualFilterRequest();
        request.cityID = cacheBean.cityModel.cityID;
        request.provinceID = cacheBean.cityModel.provinceId;
        request.mapType = cacheBean.cityModel.countryEnum == CityModel.CountryEnum.Global ? 2
                : HotelMapController.isSpecialOfferEnabled() ? 4 : 0;
        Sender sender = new Sender();
        SenderResultModel result = sender.checkValueAndGetSenderResul(new Sender.CheckValueInterface() {
            @Override
            public boolean checkValue(String businessType, StringBuilder errorOut) {
                if (request.cityID > 0 || request.provinceID > 0) {
                    return true;
                }
                errorOut.append("cityID or provinceID is needed");
                return false;
            }
        }, "sendHotelIndividualFilterService");
        if (!result.isCanSender()) {
            return;
        }
        BusinessRequestEntity entity = BusinessRequestEntity.getInstance();
        entity.setRequestBean(request);
        sender.senderService(result, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask task, int taskIndex) {
                HotelIndividualFilterResponse response = (HotelIndividualFilterResponse) task.getResponseEntityArr()[taskIndex].getResponseBean();
                if (cacheBean.filterRoot == null) {
                    cacheBean.filterRoot = HotelAdvancedFilterRoot.getNewCityFilterRoot(null, cacheBean.cityModel);
                }
                cacheBean.filterRoot.mergeCityFilters(request.cityID, response.filterItemList);
                return true;
            }

            @Override
            public boolean senderFail(SenderTask task, int taskIndex) {
                return false;
            }
        }, entity);
        CtripBussinessExchangeModel model = new CtripBussinessExchangeModel.BussinessSendModelBuilder(result)
                .setbShowCover(false).setbIsShowErrorInfo(false).create();
        if (listener != null) {
            model.addServerInterface(listener);
        }
        CtripServerManager.getTargetNow(model, null, activity);
    }
}
