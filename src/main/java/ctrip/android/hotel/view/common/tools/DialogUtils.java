/*
 * Wraps the dialog builder for one activity. showErrorInfo sets the title, content and back and
 * space flags, picks the button texts by dialog type, and shows the dialog through the activity's
 * support fragment manager.
 */
package ctrip.android.hotel.view.common.tools;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;

public class DialogUtils {
    private final CtripBaseActivityV2 activity;

    public DialogUtils(CtripBaseActivityV2 activity) {
        this.activity = activity;
    }

    /** Shows a dialog whose buttons report to the activity with the tag. */
    public void showErrorInfo(CtripDialogType type, String tag, String positiveText, String negativeText,
                              String content, String title, boolean backable, boolean spaceable) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder =
                new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(type, tag);
        builder.setDialogTitle(title).setDialogContext(content).setBackable(backable).setSpaceable(spaceable);
        // Only SINGLE and EXCUTE get button texts. For any other type both texts are ignored.
        if (type == CtripDialogType.SINGLE) {
            builder.setSingleText(positiveText);
        } else if (type == CtripDialogType.EXCUTE) {
            builder.setPostiveText(positiveText).setNegativeText(negativeText);
        }
        CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), builder.creat(), null, activity);
    }
}
