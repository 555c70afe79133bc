/*
 * PermissionsDispatcher may call both denied and rationale for one result. The permissions passed
 * are only that subset, while grantResults stays the full array.
 */
package ctrip.base.core.util.permission;

/** Outcome of a run-time permission request, sorted by PermissionsDispatcher. */
public interface PermissionListener {

    void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions);

    void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions);

    void onShowRequestPermissionRationale(int requestCode, boolean shouldShow, String... permissions);

    void onPermissionsError(int requestCode, int[] grantResults, String errorMessage, String... permissions);
}
