package ctrip.android.activity.interfaces;

import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * Result callbacks of a request, called on the main thread.
 */
public interface BaseServerInterface {

    void bussinessStar(SenderResultModel resultModel);

    /**
     * CtripServerManager passes isCache as false.
     */
    void bussinessSuccess(String token, ResponseModel responseModel, boolean isCache);

    /**
     * responseModel.errorInfo holds the failure message.
     */
    void bussinessFail(String token, ResponseModel responseModel, boolean isCache);

    void bussinessCancel(String token, ResponseModel responseModel);
}
