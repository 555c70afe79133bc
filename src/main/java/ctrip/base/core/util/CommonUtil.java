/*
 * Shows a short toast with the application as context, so no activity is needed.
 */
package ctrip.base.core.util;

import android.widget.Toast;

import ctrip.base.logical.component.CtripBaseApplication;

public class CommonUtil {

    public static void showToast(String message) {
        Toast.makeText(CtripBaseApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
