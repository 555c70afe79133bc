/*
 * Built in steps through BussinessSendModelBuilder. The builder holds a single model from
 * construction, and create returns that same object, not a copy. Setters called after create
 * therefore still change the returned model, and create called twice yields one instance. Every
 * flag defaults to false.
 */
package ctrip.base.logical.model.exchangeModel;

import android.os.Bundle;

import java.util.ArrayList;

import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.sender.SenderResultModel;

/**
 * What CtripServerManager runs: the request (null for navigation only), its UI flags, the jump
 * target with its view data, and the result listeners.
 */
public class CtripBussinessExchangeModel {

    /**
     * Left null by the no-argument builder.
     */
    public SenderResultModel resultModel;
    public Bundle extraData;
    public boolean bIsCancleable;
    public boolean bShowCover;
    public boolean bGoBack;
    public boolean bShowProcess;
    public String processText;
    public boolean jumpFirst;
    public boolean bIsShowErrorInfo;
    /**
     * -1 until setRequestCode is called.
     */
    public int requestCode = -1;
    public String jumpCode;
    public Object viewData;
    /**
     * Final, so the list object never changes; addServerInterface appends, keeping the order of
     * addition, duplicates and nulls.
     */
    public final ArrayList<BaseServerInterface> serverInterfaces = new ArrayList<BaseServerInterface>();

    public void addServerInterface(BaseServerInterface serverInterface) {
        serverInterfaces.add(serverInterface);
    }

    public static class BussinessSendModelBuilder {

        private final CtripBussinessExchangeModel model = new CtripBussinessExchangeModel();

        /**
         * For a model with no request, as for navigation only.
         */
        public BussinessSendModelBuilder() {
        }

        /**
         * The request to run; it may be null.
         */
        public BussinessSendModelBuilder(SenderResultModel resultModel) {
            model.resultModel = resultModel;
        }

        /**
         * Each setter writes straight into the shared model and returns the builder for chaining.
         */
        public BussinessSendModelBuilder setExtraData(Bundle extraData) {
            model.extraData = extraData;
            return this;
        }

        public BussinessSendModelBuilder setbIsCancleable(boolean cancelable) {
            model.bIsCancleable = cancelable;
            return this;
        }

        public BussinessSendModelBuilder setbShowCover(boolean showCover) {
            model.bShowCover = showCover;
            return this;
        }

        public BussinessSendModelBuilder setbGoBack(boolean goBack) {
            model.bGoBack = goBack;
            return this;
        }

        public BussinessSendModelBuilder setbShowProcess(boolean showProcess) {
            model.bShowProcess = showProcess;
            return this;
        }

        public BussinessSendModelBuilder setProcessText(String processText) {
            model.processText = processText;
            return this;
        }

        public BussinessSendModelBuilder setJumpFirst(boolean jumpFirst) {
            model.jumpFirst = jumpFirst;
            return this;
        }

        public BussinessSendModelBuilder setbIsShowErrorInfo(boolean showErrorInfo) {
            model.bIsShowErrorInfo = showErrorInfo;
            return this;
        }

        public BussinessSendModelBuilder setRequestCode(int requestCode) {
            model.requestCode = requestCode;
            return this;
        }

        public BussinessSendModelBuilder setJumpCode(String jumpCode) {
            model.jumpCode = jumpCode;
            return this;
        }

        public BussinessSendModelBuilder setViewData(Object viewData) {
            model.viewData = viewData;
            return this;
        }

        /**
         * Appends to the model's list; calling it again adds another listener rather than
         * replacing one.
         */
        public BussinessSendModelBuilder addServerInterface(BaseServerInterface serverInterface) {
            model.addServerInterface(serverInterface);
            return this;
        }

        /**
         * Returns the live model, not a snapshot.
         */
        public CtripBussinessExchangeModel create() {
            return model;
        }
    }
}
