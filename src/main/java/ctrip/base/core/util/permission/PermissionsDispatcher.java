/*
 * Sends a permission request through the activity, then sorts the activity's result. Refusals are
 * split into denied and rationale groups, and the listener gets one callback per non-empty group,
 * or onPermissionsGranted.
 */
package ctrip.base.core.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionsDispatcher {

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Activity.requestPermissions; the result comes back to the activity's
        // onRequestPermissionsResult, which must pass it here.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * All granted: onPermissionsGranted. Otherwise each denied permission goes to
     * onShowRequestPermissionRationale when the activity (the listener) should explain it,
     * else to onPermissionsDenied. An interrupted request (no results) is an error.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionListener listener) {
        if (listener == null) {
            return;
        }
        // Result arrays of different lengths count as an error too.
        if (permissions == null || grantResults == null || permissions.length == 0
                || permissions.length != grantResults.length) {
            listener.onPermissionsError(requestCode, grantResults, "permission request interrupted", permissions);
            return;
        }
        List<String> denied = new ArrayList<String>();
        List<String> rationale = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // A rationale can only be checked when the listener is an Activity; for any other
            // listener every refusal counts as denied.
            if (listener instanceof Activity
                    && ((Activity) listener).shouldShowRequestPermissionRationale(permissions[i])) {
                rationale.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty() && rationale.isEmpty()) {
            listener.onPermissionsGranted(requestCode, grantResults, permissions);
            return;
        }
        // Both callbacks can fire, denied first. With CAMERA denied and LOCATION denied with a
        // rationale: denied gets [CAMERA], rationale gets [LOCATION].
        if (!denied.isEmpty()) {
            listener.onPermissionsDenied(requestCode, grantResults, denied.toArray(new String[0]));
        }
        if (!rationale.isEmpty()) {
            // shouldShow is always true here.
            listener.onShowRequestPermissionRationale(requestCode, true, rationale.toArray(new String[0]));
        }
    }
}
