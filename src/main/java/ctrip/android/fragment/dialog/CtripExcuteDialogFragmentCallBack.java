/*
 * Receives positive or negative button clicks of a two-button dialog, identified by the dialog's
 * tag.
 */
package ctrip.android.fragment.dialog;

public interface CtripExcuteDialogFragmentCallBack {

    void onPositiveBtnClick(String tag);

    void onNegtiveBtnClick(String tag);
}
