/*
 * Reports whether the device has a connected active network by asking the connectivity service
 * through the application singleton.
 */
package ctrip.foundation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ctrip.base.logical.component.CtripBaseApplication;

public class NetworkStateUtil {

    /** True when the active network is connected. */
    public static boolean checkNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) CtripBaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected, as does a missing connectivity service.
        return info != null && info.isConnected();
    }
}
