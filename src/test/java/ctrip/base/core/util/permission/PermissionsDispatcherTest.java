/*
 * Feeds results to PermissionsDispatcher.onRequestPermissionsResult with a Robolectric activity
 * that implements PermissionListener and records every callback. Permission "b" is set to need a
 * rationale, and the expected calls show how the dispatcher sorts each result. A last step checks
 * that requestPermissions hands its request code to the activity.
 */
package ctrip.base.core.util.permission;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sorting a permission result into granted, denied, rationale or error. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsDispatcherTest {

    /**
     * Public and static so Robolectric can construct the activity by reflection.
     */
    public static class Screen extends Activity implements PermissionListener {
        /**
         * Each callback adds one entry, keeping their order.
         */
        final List<String> calls = new ArrayList<>();

        public void onPermissionsGranted(int code, int[] results, String... permissions) {
            calls.add(code + " granted " + Arrays.toString(permissions));
        }

        public void onPermissionsDenied(int code, int[] results, String... permissions) {
            calls.add(code + " denied " + Arrays.toString(permissions));
        }

        public void onShowRequestPermissionRationale(int code, boolean show, String... permissions) {
            calls.add(code + " rationale " + Arrays.toString(permissions));
        }

        public void onPermissionsError(int code, int[] results, String message, String... permissions) {
            calls.add(code + " error");
        }
    }

    @Test
    public void resultsAreSortedByGrantAndRationale() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Only "b" asks for a rationale, and "a" keeps the default of false.
        Shadows.shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale("b", true);
        String[] both = {"a", "b"};
        PermissionsDispatcher.onRequestPermissionsResult(1, both, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED}, screen);
        PermissionsDispatcher.onRequestPermissionsResult(2, both, new int[]{PERMISSION_DENIED, PERMISSION_DENIED}, screen);
        // In the mixed result, the granted "a" is not reported. Only the rationale for the denied
        // "b" is.
        PermissionsDispatcher.onRequestPermissionsResult(3, both, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED}, screen);
        // an interrupted request has no results
        PermissionsDispatcher.onRequestPermissionsResult(4, new String[0], new int[0], screen);
        // Code 2 splits the denied pair: "a" goes to denied and "b" to rationale. An empty result
        // gives the error callback.
        assertEquals("[1 granted [a, b], 2 denied [a], 2 rationale [b], 3 rationale [b], 4 error]", screen.calls.toString());
        PermissionsDispatcher.requestPermissions(screen, 7, "a");
        assertEquals(7, Shadows.shadowOf(screen).getLastRequestedPermission().requestCode);
    }
}
