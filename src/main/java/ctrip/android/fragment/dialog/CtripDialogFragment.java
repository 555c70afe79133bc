/*
 * The model is serialized into the fragment arguments, so it is still there after the fragment is
 * recreated. onCreateDialog builds an AlertDialog according to the model's type and decides how
 * back and outside touches behave. onCancel and the button listener both go through report, which
 * picks the callback by type and by which button was pressed.
 */
package ctrip.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;

/**
 * Shows a CtripDialogExchangeModel: one button (SINGLE), positive and negative buttons (EXCUTE) or a
 * progress bar (PROGRESS). Taps are reported by the model's tag to the target fragment, else to the
 * host activity; cancelling a PROGRESS dialog reports onSingleBtnClick.
 */
public class CtripDialogFragment extends DialogFragment {

    private static final String KEY_MODEL = "dialog_model";

    public static CtripDialogFragment newInstance(CtripDialogExchangeModel model) {
        CtripDialogFragment fragment = new CtripDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MODEL, model);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from the arguments on each use rather than cached.
     */
    private CtripDialogExchangeModel getModel() {
        return (CtripDialogExchangeModel) getArguments().getSerializable(KEY_MODEL);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CtripDialogExchangeModel model = getModel();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // An empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(model.title)) {
            builder.setTitle(model.title);
        }
        builder.setMessage(model.content);
        // One listener serves every button; which tells them apart.
        DialogInterface.OnClickListener listener = (dialog, which) -> report(which);
        if (model.type == CtripDialogType.PROGRESS) {
            builder.setView(new ProgressBar(getActivity()));
        } else if (model.type == CtripDialogType.EXCUTE) {
            // An empty button text falls back to the system OK or Cancel string.
            builder.setPositiveButton(textOr(model.positiveText, android.R.string.ok), listener);
            builder.setNegativeButton(textOr(model.negativeText, android.R.string.cancel), listener);
        } else {
            builder.setPositiveButton(textOr(model.singleText, android.R.string.ok), listener);
        }
        AlertDialog dialog = builder.create();
        // Example: a PROGRESS dialog with backable false and bussinessCancleable true still lets
        // back cancel it, which cancels the request through onCancel.
        boolean backCancels = model.backable || (model.type == CtripDialogType.PROGRESS && model.bussinessCancleable);
        // A dialog that is only spaceable stays cancelable so outside touches work, and the key
        // listener below keeps back from cancelling it.
        setCancelable(backCancels || model.spaceable);
        dialog.setCanceledOnTouchOutside(model.spaceable);
        if (!backCancels) {
            // Returning true for every back event consumes the key, so back never cancels this
            // dialog.
            dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
        return dialog;
    }

    private String textOr(String text, int defaultRes) {
        return TextUtils.isEmpty(text) ? getString(defaultRes) : text;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        CtripDialogExchangeModel model = getModel();
        // Cancelling a SINGLE or EXCUTE dialog reports nothing.
        if (model.type == CtripDialogType.PROGRESS) {
            if (model.bussinessCancleable) {
                // When CtripServerManager shows the dialog its tag is the request token. byUser
                // true makes the listeners receive bussinessCancel, and the page closes if the
                // model asks for it.
                CtripServerManager.cancelRequest(model.tag, true);
            }
            // For non-EXCUTE types the value of which is ignored; this reports onSingleBtnClick.
            report(DialogInterface.BUTTON_POSITIVE);
        }
    }

    private void report(int which) {
        CtripDialogExchangeModel model = getModel();
        // The target fragment takes precedence over the host activity.
        Object target = getTargetFragment() != null ? getTargetFragment() : getActivity();
        // SINGLE and PROGRESS both report onSingleBtnClick. A target that does not implement the
        // matching callback receives nothing.
        if (model.type != CtripDialogType.EXCUTE) {
            if (target instanceof CtripSingleDialogFragmentCallBack) {
                ((CtripSingleDialogFragmentCallBack) target).onSingleBtnClick(model.tag);
            }
        } else if (target instanceof CtripExcuteDialogFragmentCallBack) {
            // Only BUTTON_NEGATIVE reports negative; any other value reports positive.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                ((CtripExcuteDialogFragmentCallBack) target).onNegtiveBtnClick(model.tag);
            } else {
                ((CtripExcuteDialogFragmentCallBack) target).onPositiveBtnClick(model.tag);
            }
        }
    }
}
