/*
 * Receives the click of a one-button dialog, identified by the dialog's tag.
 */
package ctrip.android.fragment.dialog;

public interface CtripSingleDialogFragmentCallBack {

    void onSingleBtnClick(String tag);
}
