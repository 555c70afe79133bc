/*
 * Each getInstance call makes a new helper bound to the activity. popMapNavigationDialog reads the
 * destination's coordinate strings from the Bundle, using keys chosen by navType. It then builds a
 * geo: Intent and asks the package manager which activities handle it. With none, it opens web
 * directions; otherwise it shows a dialog of the apps' labels and sends the Intent to the picked
 * one. Failures to start an activity are swallowed in start.
 */
package ctrip.base.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * Navigation to a destination: a chooser of the installed map apps (whatever handles a geo: Intent),
 * or, with none installed, web directions from the start to the destination.
 */
public class MapNavigationUtil {
    /** Overseas: Google (WGS-84) coordinates of the destination and Google web directions. */
    public static final int OverseaNav = 1;
    /**
     * The default type; any navType other than OverseaNav is treated as inland.
     */
    private static final int InlandNav = 0;

    private final Activity activity;

    private MapNavigationUtil(Activity activity) {
        this.activity = activity;
    }

    public static MapNavigationUtil getInstance(Activity activity) {
        return new MapNavigationUtil(activity);
    }

    public void popMapNavigationDialog(String fromLng, String fromLat, String fromName, Bundle destination, String destName) {
        popMapNavigationDialog(fromLng, fromLat, fromName, destination, destName, InlandNav);
    }

    public void popMapNavigationDialog(String fromLng, String fromLat, String fromName, Bundle destination, String destName,
                                       int navType) {
        // Returns without any UI when there is no activity or destination.
        if (activity == null || destination == null) {
            return;
        }
        boolean oversea = navType == OverseaNav;
        String lat = destination.getString(oversea ? "mGeoLatStr_google" : "mGeoLatStr");
        String lng = destination.getString(oversea ? "mGeoLongStr_google" : "mGeoLongStr");
        // A missing coordinate shows nothing, neither dialog nor browser.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return;
        }
        String name = destName == null ? "" : destName;
        // With lat "31.2", lng "121.5" and name "Bund" this gives
        // geo:31.2,121.5?q=31.2,121.5(Bund); the name is URI-encoded.
        final Intent geo = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name) + ")"));
        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(geo, 0);
        if (apps.isEmpty()) {
            start(new Intent(Intent.ACTION_VIEW, webDirections(oversea, fromLat, fromLng, fromName, lat, lng, name)));
            return;
        }
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(pm);
        }
        // labels is index-aligned with apps, so which selects the matching ResolveInfo.
        new AlertDialog.Builder(activity).setTitle(name).setItems(labels, (dialog, which) -> {
            ActivityInfo app = apps.get(which).activityInfo;
            // A copy of the geo Intent pinned to the chosen activity, so no system chooser
            // appears.
            start(new Intent(geo).setClassName(app.packageName, app.name));
        }).show();
    }

    private static Uri webDirections(boolean oversea, String fromLat, String fromLng, String fromName,
                                     String lat, String lng, String name) {
        // The start point is added only when both of its coordinates are non-empty; otherwise the
        // URL carries just the destination.
        boolean hasFrom = !TextUtils.isEmpty(fromLat) && !TextUtils.isEmpty(fromLng);
        if (oversea) {
            // Google Maps URLs need api=1.
            Uri.Builder builder = Uri.parse("https://www.google.com/maps/dir/").buildUpon().appendQueryParameter("api", "1");
            if (hasFrom) {
                builder.appendQueryParameter("origin", fromLat + "," + fromLng);
            }
            return builder.appendQueryParameter("destination", lat + "," + lng).build();
        }
        // AMap's public URI API, GCJ-02 coordinates, "lng,lat,name"
        Uri.Builder builder = Uri.parse("https://uri.amap.com/navigation").buildUpon();
        if (hasFrom) {
            // With start "121.4","31.2" and name "Home" this gives from=121.4,31.2,Home.
            builder.appendQueryParameter("from", fromLng + "," + fromLat + "," + (fromName == null ? "" : fromName));
        }
        return builder.appendQueryParameter("to", lng + "," + lat + "," + name).appendQueryParameter("mode", "car")
                .appendQueryParameter("coordinate", "gaode").build();
    }

    private void start(Intent intent) {
        try {
            // With no app or browser to take the Intent, the tap does nothing instead of crashing.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app or browser can show it
        }
    }
}
