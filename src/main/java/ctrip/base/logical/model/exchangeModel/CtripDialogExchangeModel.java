/*
 * Describes a dialog to show, filled through its nested builder: the constructor fixes type and
 * tag, each setter writes one field and returns the builder for chaining, and creat hands back the
 * model. The builder owns a single model instance, so every creat call returns that same object,
 * and a setter called afterwards still changes it. Unset texts stay null; backable starts true
 * while spaceable and bussinessCancleable start false.
 */
package ctrip.base.logical.model.exchangeModel;

import java.io.Serializable;

import ctrip.android.activity.model.CtripDialogType;

/**
 * A dialog: its type, the tag given back to the callbacks, texts and how it may be dismissed.
 */
public class CtripDialogExchangeModel implements Serializable {

    public CtripDialogType type;
    /**
     * Set by the builder constructor and replaceable through setTag; the last value written wins.
     */
    public String tag;
    public String title;
    public String content;
    public String positiveText;
    public String negativeText;
    public String singleText;
    /** Back dismisses (a PROGRESS dialog also when bussinessCancleable). */
    public boolean backable = true;
    /** A tap outside dismisses. */
    public boolean spaceable;
    /** Cancelling a PROGRESS dialog cancels the request running under its tag. */
    public boolean bussinessCancleable;

    public static class CtripDialogExchangeModelBuilder {

        /**
         * Made with the builder and returned as is by creat, not copied.
         */
        private final CtripDialogExchangeModel model = new CtripDialogExchangeModel();

        public CtripDialogExchangeModelBuilder(CtripDialogType type, String tag) {
            model.type = type;
            model.tag = tag;
        }

        public CtripDialogExchangeModelBuilder setPostiveText(String text) {
            model.positiveText = text;
            return this;
        }

        public CtripDialogExchangeModelBuilder setNegativeText(String text) {
            model.negativeText = text;
            return this;
        }

        public CtripDialogExchangeModelBuilder setSingleText(String text) {
            model.singleText = text;
            return this;
        }

        /**
         * Sets the body text held in content.
         */
        public CtripDialogExchangeModelBuilder setDialogContext(String content) {
            model.content = content;
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogTitle(String title) {
            model.title = title;
            return this;
        }

        public CtripDialogExchangeModelBuilder setBackable(boolean backable) {
            model.backable = backable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setSpaceable(boolean spaceable) {
            model.spaceable = spaceable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setTag(String tag) {
            model.tag = tag;
            return this;
        }

        public CtripDialogExchangeModelBuilder setBussinessCancleable(boolean cancelable) {
            model.bussinessCancleable = cancelable;
            return this;
        }

        /**
         * Returns the builder's own model, so using the builder after this changes a dialog
         * already handed out.
         */
        public CtripDialogExchangeModel creat() {
            return model;
        }
    }
}
