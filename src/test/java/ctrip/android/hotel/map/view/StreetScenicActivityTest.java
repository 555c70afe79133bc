/*
 * Opens StreetScenicActivity the way the program does: from a hotel page, through the detail-map
 * bus job and a tap on the detail map's street button, with the active network chosen per test. On
 * Wi-Fi the street screen loads the url in a WebView with JavaScript on. On a mobile network or
 * with no network it instead shows a dialog tagged upload_error, whose confirm button loads the
 * url anyway and whose cancel button closes the screen. The WebViewClient callbacks show and hide
 * a progress bar, and an image button closes the screen. Views are found by walking the decor view
 * for the first view of a class.
 */
package ctrip.android.hotel.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;

import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.map.R;
import ctrip.android.hotel.view.UI.detail.HotelDetailActivity;
import ctrip.business.bus.BusObject;

@RunWith(RobolectricTestRunner.class)
public class StreetScenicActivityTest {

    private static final String URL = "https://street.example/pano?id=2001";

    @After
    public void tearDown() {
        Host.destroyAll();
    }

    /** The hotel page opens the detail map with a street url; its street button sends the implicit Intent. */
    private static StreetScenicActivity openFromDetailMap(int networkType) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A negative networkType means no active network at all; any other value gives a connected
        // network of that type.
        Shadows.shadowOf(cm).setActiveNetworkInfo(networkType < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        Activity hotelPage = Host.start(HotelDetailActivity.class, new Intent());
        // The hotel's coordinates travel in a Bundle under the keys the bus job reads.
        Bundle cords = new Bundle();
        cords.putString("mGeoLatStr", "31.24");
        cords.putString("mGeoLongStr", "121.49");
        HashMap<String, Object> params = new HashMap<>();
        params.put("hotelType", 1);
        params.put("cordsBundle", cords);
        params.put("cityID", 2);
        params.put("hotelID", 2001);
        params.put("hotelPageType", 1);
        params.put("sosoUrl", URL);
        // poiTabIndex -1 anchors no tab, so only the street url drives what follows.
        params.put("poiTabIndex", -1);
        BusObject.callData(hotelPage, "hotel_map/go_to_detail_map_with_map_params", params);
        Activity detailMap = Host.next(hotelPage);
        detailMap.findViewById(R.id.hotel_map_btn_street_space).performClick();
        // The Intent has no component. Resolving it through the package manager checks that the
        // implicit Intent lands on StreetScenicActivity.
        Intent intent = Shadows.shadowOf(detailMap).getNextStartedActivity();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(StreetScenicActivity.class.getName(), target.activityInfo.name);
        // Robolectric only records started Intents, so the street screen is started here with that
        // Intent.
        return Host.start(StreetScenicActivity.class, intent);
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // The walk is depth-first: the view itself, then each child in order. The first match
        // wins, and null means none was found.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        // The instanceof check in the loop condition stops the walk at views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AlertDialog errorDialog(StreetScenicActivity street) {
        // The fragment is null if no dialog was added, which would make getDialog throw. Callers
        // use this only where a dialog is expected.
        DialogFragment dialog = (DialogFragment) street.getSupportFragmentManager().findFragmentByTag("upload_error");
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void onWifiLoadsTheStreetUrlWithTheProgressBar() {
        StreetScenicActivity street = openFromDetailMap(ConnectivityManager.TYPE_WIFI);
        WebView web = find(street.getWindow().getDecorView(), WebView.class);
        ShadowWebView page = Shadows.shadowOf(web);
        // On Wi-Fi the url loads straight away, with JavaScript enabled and no error dialog.
        assertEquals(URL, page.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNull(street.getSupportFragmentManager().findFragmentByTag("upload_error"));

        ProgressBar progress = find(street.getWindow().getDecorView(), ProgressBar.class);
        // The callbacks are invoked by hand on the client the activity installed, since no page
        // really loads here.
        page.getWebViewClient().onPageStarted(web, URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        page.getWebViewClient().onPageFinished(web, URL);
        assertEquals(View.GONE, progress.getVisibility());
        page.getWebViewClient().onPageStarted(web, URL, null);
        // A load error also hides the bar, even though no finish callback came.
        page.getWebViewClient().onReceivedError(web, -2, "offline", URL);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void offWifiTheErrorDialogRetriesOrCloses() {
        StreetScenicActivity mobile = openFromDetailMap(ConnectivityManager.TYPE_MOBILE);
        WebView web = find(mobile.getWindow().getDecorView(), WebView.class);
        // On a mobile network nothing loads until the user confirms.
        assertNull(Shadows.shadowOf(web).getLastLoadedUrl());
        AlertDialog dialog = errorDialog(mobile);
        assertEquals(mobile.getString(R.string.confirm), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Confirming loads the same url and keeps the screen open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(URL, Shadows.shadowOf(web).getLastLoadedUrl());
        assertFalse(mobile.isFinishing());

        StreetScenicActivity offline = openFromDetailMap(-1);
        AlertDialog offlineDialog = errorDialog(offline);
        assertEquals(offline.getString(R.string.cancel), offlineDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // With no network the cancel button closes the screen.
        offlineDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void closeButtonFinishes() {
        StreetScenicActivity street = openFromDetailMap(ConnectivityManager.TYPE_WIFI);
        // The first ImageView in the tree acts as the close button.
        find(street.getWindow().getDecorView(), ImageView.class).performClick();
        assertTrue(street.isFinishing());
    }
}
