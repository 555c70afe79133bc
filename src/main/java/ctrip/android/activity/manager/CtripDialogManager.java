package ctrip.android.activity.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.fragment.dialog.CtripDialogFragment;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;

public class CtripDialogManager {

    /**
     * Shows the dialog under the model's tag, replacing one already shown with that tag. Buttons
     * report to the target fragment when given, else to the host activity.
     */
    public static void showDialogFragment(FragmentManager fragmentManager, CtripDialogExchangeModel model,
                                          Fragment target, CtripBaseActivityV2 host) {
        CtripDialogFragment dialog = CtripDialogFragment.newInstance(model);
        if (target != null) {
            dialog.setTargetFragment(target, 0);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The old dialog is removed in the same transaction, so at most one dialog holds each tag.
        Fragment old = fragmentManager.findFragmentByTag(model.tag);
        if (old != null) {
            transaction.remove(old);
        }
        // Allowing state loss lets a dialog be shown after onSaveInstanceState, but it may then be
        // missing when the state is restored.
        transaction.add(dialog, model.tag).commitAllowingStateLoss();
    }
}
