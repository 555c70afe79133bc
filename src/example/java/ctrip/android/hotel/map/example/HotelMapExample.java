/*
 * Drives a hotel map screen under Robolectric, starting from a deep link. run resolves the link to
 * an activity and starts it, then follows the activity each new activity starts, and finally
 * prints the markers and visible texts of the last one. start builds each activity through the
 * package manager and then calls settle. settle waits for the main looper and for threads named
 * with the "request-" prefix, which is the prefix CtripServerManager gives its request threads.
 * printMarkers reads markers according to the kind of map shown: the Google web page's JavaScript
 * bridge, an AMap fragment or a Baidu fragment.
 */
package ctrip.android.hotel.map.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.Marker;
import com.baidu.mapapi.map.BaiduMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.hotel.map.view.google.OverseaHotelListMapActivity;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;

/**
 * The host's part, run by hand (Maven profile "example"; not a test): opens the deep link given as
 * -Dlink as Android would, lets the module run and follows the activity it starts, then prints what
 * the list map shows. -Dbaidu=true sets the remote switch 151130 (the Baidu list map) first.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelMapExample {

    @Test
    public void run() throws Exception {
        // Without -Dlink this default link is used.
        String link = System.getProperty("link", "ctrip://wireless/hotel_map?cityid=2");
        MapsInitializer.setNetworkEnable(false); // this host has no network
        // The switch is stored as the string "true" or "false". Boolean.getBoolean is true only
        // when the system property "baidu" equals "true", ignoring case. It is set before any
        // activity starts, so the module reads it when it picks the map.
        HotelCacheableDB.instance().setRemarkSpecialOffer(151130, String.valueOf(Boolean.getBoolean("baidu")));
        // The BROWSABLE category makes resolution match activities that declare browsable filters
        // for the link, as a browser launch would.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        Activity activity = start(intent);
        // Each pass takes the first intent the current activity started and replaces activity with
        // the activity that intent resolves to. Later intents from the same activity are not
        // followed. The loop ends when the newest activity has started nothing.
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println(activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            activity = start(next);
        }
        // A finishing last activity means the chain ended without reaching a map screen.
        if (activity.isFinishing()) {
            System.out.println(activity.getClass().getSimpleName() + " closed without opening a map (link refused or request failed)");
            return;
        }
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printMarkers(activity);
        printTexts(activity.getWindow().getDecorView());
    }

    /** Starts the activity the intent resolves to, as Android would, and runs it until it is idle. */
    private static Activity start(Intent intent) throws Exception {
        // Flags 0 means plain resolution. A null result means no manifest entry matches the
        // intent, for example an unknown scheme or host.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no activity for " + intent);
        }
        // setup() runs create, start, post-create, resume and visible in order. settle then lets
        // posted work and request threads finish, so any activity started from them is recorded
        // before the caller looks.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until it and the module's request threads are idle. */
    private static void settle() throws InterruptedException {
        // At most 500 passes with a 10 ms sleep each, roughly five seconds plus looper time. When
        // the limit is reached it returns quietly even if work is still pending.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Any live thread whose name starts with "request-" counts as busy;
                // CtripServerManager names its worker threads "request-" plus the token.
                busy |= t.isAlive() && t.getName().startsWith("request-");
            }
            // Both checks are needed. A finishing request thread posts its result to the main
            // looper, so the looper can become busy again after the thread dies; that case makes
            // the loop run another pass.
            if (!busy && Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /**
     * Prints one "marker:" line per hotel marker. The Google screen is read through its web page
     * bridge; other screens are read from their map fragments.
     */
    private static void printMarkers(Activity activity) throws Exception {
        if (activity instanceof OverseaHotelListMapActivity) {
            // No JavaScript runs here: play the Google map page, which calls its "mapDAO" bridge.
            WebView web = find(activity.getWindow().getDecorView(), WebView.class);
            // The bridge is reached by reflection. Robolectric's WebView shadow keeps each object
            // registered with addJavascriptInterface under its name.
            Object bridge = Shadows.shadowOf(web).getJavascriptInterface("mapDAO");
            // Calls onMapLoaded as the page would, then settles so that whatever work it triggers
            // has completed before the data is read.
            bridge.getClass().getMethod("onMapLoaded").invoke(bridge);
            settle();
            int size = (Integer) bridge.getClass().getMethod("getDataSize").invoke(bridge);
            for (int i = 0; i < size; i++) {
                String html = (String) bridge.getClass().getMethod("getItemName", int.class).invoke(bridge, i);
                // Tags become spaces, &nbsp; becomes a space, and the ends are trimmed. For
                // example "<b>Hotel&nbsp;A</b>" becomes " Hotel&nbsp;A ", then " Hotel A ", then
                // "Hotel A".
                System.out.println("marker: " + html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").trim());
            }
            return;
        }
        // Every non-Google map screen is cast to FragmentActivity so its support fragments can be
        // listed.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportMapFragment) {
                // Only markers currently on screen are listed.
                for (Marker marker : ((SupportMapFragment) fragment).getMap().getMapScreenMarkers()) {
                    // a hotel marker drawn without a title holds its hotel
                    System.out.println("marker: " + (marker.getObject() instanceof WiseHotelInfoViewModel
                            ? name(marker.getObject()) : marker.getTitle()));
                }
            } else if (fragment instanceof com.baidu.mapapi.map.SupportMapFragment) {
                BaiduMap map = ((com.baidu.mapapi.map.SupportMapFragment) fragment).getBaiduMap();
                // Only markers inside the currently visible bounds are listed.
                for (com.baidu.mapapi.map.Marker marker : map.getMarkersInBounds(map.getMapStatus().bound)) {
                    Bundle extra = marker.getExtraInfo();
                    // A marker with no extra prints an empty name. A "markerTitle" entry takes
                    // precedence over the hotel stored under "markObject".
                    System.out.println("marker: " + (extra == null ? "" : extra.containsKey("markerTitle")
                            ? extra.getString("markerTitle") : name(extra.getSerializable("markObject"))));
                }
            }
        }
    }

    /**
     * Any object that is not a WiseHotelInfoViewModel, null included, gives "".
     */
    private static String name(Object hotel) {
        return hotel instanceof WiseHotelInfoViewModel ? ((WiseHotelInfoViewModel) hotel).hotelBasicInfo.hotelName : "";
    }

    /** Prints the texts of the visible views (the tip, the filter bar). */
    private static void printTexts(View view) {
        // An invisible or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Depth-first search that checks the view itself before its children in child order. It
     * returns the first match, or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
