/*
 * Base for callers that need only bussinessSuccess and bussinessFail: the start and cancel
 * callbacks do nothing, and subclasses implement the other two.
 */
package ctrip.android.activity.interfaces;

import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

public abstract class CtripServerInterfaceNormal implements BaseServerInterface {

    @Override
    public void bussinessStar(SenderResultModel resultModel) {
    }

    @Override
    public void bussinessCancel(String token, ResponseModel responseModel) {
    }
}
