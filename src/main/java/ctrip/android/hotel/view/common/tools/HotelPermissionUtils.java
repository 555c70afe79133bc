/*
 * Holds a fine-location permission list and a helper that requests whichever of the given
 * permissions an activity has not been granted. The request goes either to a rationale listener or
 * to the permissions dispatcher.
 */
package ctrip.android.hotel.view.common.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;

import java.util.ArrayList;

public class HotelPermissionUtils {
    /**
     * Contains fine location only. Pass it as the permissions argument for a location request.
     */
    public static String[] sLocationPermissionList = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Asks for the permissions the activity lacks (API 23+); when the user declined before, the
     * listener's rationale callback comes first. True when a request was started.
     */
    public static boolean requestPermissionsByActivity(Activity activity, PermissionListener listener, int requestCode, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null || permissions == null) {
            return false;
        }
        ArrayList<String> missing = new ArrayList<String>();
        boolean rationale = false;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // One missing permission that needs a rationale is enough to send the whole
                // request to the listener.
                rationale |= activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        // If every permission is already granted, or the array is empty, false is returned and
        // nothing is requested.
        if (missing.isEmpty()) {
            return false;
        }
        // Only the missing permissions are requested: for [A, B] with A granted, the request is
        // [B].
        String[] request = missing.toArray(new String[0]);
        // With no listener, the dispatcher requests at once even when a rationale is due.
        if (rationale && listener != null) {
            listener.onShowRequestPermissionRationale(requestCode, true, request);
        } else {
            PermissionsDispatcher.requestPermissions(activity, requestCode, request);
        }
        return true;
    }
}
