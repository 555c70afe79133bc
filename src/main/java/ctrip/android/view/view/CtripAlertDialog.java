/*
 * Shows a list dialog and reports the picked item's index to the listener. Title and cancel button
 * appear only when given.
 */
package ctrip.android.view.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A list chooser dialog. */
public class CtripAlertDialog {

    public static void showAlert(Context context, CharSequence title, String[] items, CharSequence cancelText,
                                 final OnItemSelectedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // A null listener still lets the dialog show; a tap then only closes
                            // it.
                            listener.onItemSelected(which);
                        }
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        if (cancelText != null) {
            // A null click listener means the cancel button just dismisses the dialog.
            builder.setNegativeButton(cancelText, null);
        }
        builder.show();
    }

    public interface OnItemSelectedListener {

        /**
         * which is the zero-based index into the items array.
         */
        void onItemSelected(int which);
    }
}
