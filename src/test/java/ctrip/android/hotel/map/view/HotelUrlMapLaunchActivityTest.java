/*
 * Starts HotelUrlMapLaunchActivity from a hotel_map link and checks what it hands on. A city link
 * loads that city's hotel list, starts the matching list map with the launcher's own cache bean,
 * and finishes. A refused city or a cancelled progress dialog finishes with no screen started.
 * City 2 leads to the AMap list map, and 228 to the overseas list map with no extras.
 */
package ctrip.android.hotel.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.map.view.amap.HotelListMapActivity;
import ctrip.android.hotel.map.view.google.OverseaHotelListMapActivity;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.business.comm.BusinessServer;

@RunWith(RobolectricTestRunner.class)
public class HotelUrlMapLaunchActivityTest {

    /**
     * Every link shares the scheme and path; only the query differs.
     */
    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("ctrip://wireless/hotel_map?" + query));
    }

    @After
    public void tearDown() {
        Host.destroyAll();
    }

    @Test
    public void linkOpensTheListMapOfTheCityAndFinishes() {
        HotelUrlMapLaunchActivity launch = Host.start(HotelUrlMapLaunchActivity.class,
                link("cityid=2&checkin=20261213&checkout=20261214"));
        // The launcher has already finished itself by the time the map is picked up.
        assertTrue(launch.isFinishing());
        HotelListMapActivity map = Host.next(launch);
        HotelListCacheBean bean = (HotelListCacheBean) map.mViewData;
        // The map receives the launcher's own list cache object, the same instance.
        assertSame(launch.listCache, bean);
        // The first-position extra is set to 0; the -1 default would show it missing.
        assertEquals(0, map.mExtraData.getInt("Key_Hotel_First_Position", -1));
        assertEquals("20261213-20261214", bean.checkInDate + "-" + bean.checkOutDate);
        // Four hotels are loaded, and each name starts with the linked city's name.
        assertEquals(4, bean.hotelList.size());
        for (WiseHotelInfoViewModel hotel : bean.hotelList) {
            assertTrue(hotel.hotelBasicInfo.hotelName, hotel.hotelBasicInfo.hotelName.startsWith("上海"));
        }

        HotelUrlMapLaunchActivity overseas = Host.start(HotelUrlMapLaunchActivity.class, link("cityid=228"));
        assertTrue(overseas.isFinishing());
        OverseaHotelListMapActivity google = Host.next(overseas);
        assertEquals(3, ((HotelListCacheBean) google.mViewData).hotelList.size());
        // The overseas map is started with no extra bundle at all.
        assertNull(google.mExtraData);
    }

    @Test
    public void refusedLinkAndCancelFinishWithoutAMap() {
        HotelUrlMapLaunchActivity refused = Host.start(HotelUrlMapLaunchActivity.class, link("cityid=999"));
        assertTrue(refused.isFinishing());
        // A refused city id finishes the launcher and starts no activity.
        assertNull(Shadows.shadowOf(refused).getNextStartedActivity());

        HotelUrlMapLaunchActivity cancelled;
        // the backend answers under its class lock: holding it keeps the answer back until the user cancelled
        synchronized (BusinessServer.class) {
            // setup runs create through resume while the lock is held, so the request is sent and
            // the progress dialog is up but no answer can arrive.
            cancelled = Robolectric.buildActivity(HotelUrlMapLaunchActivity.class, link("cityid=2")).setup().get();
            cancelled.getSupportFragmentManager().executePendingTransactions();
            DialogFragment progress = null;
            for (Object f : cancelled.getSupportFragmentManager().getFragments()) {
                // The last DialogFragment found is taken as the progress dialog.
                progress = f instanceof DialogFragment ? (DialogFragment) f : progress;
            }
            // Cancelling the dialog and idling the looper delivers the cancel before the answer.
            progress.getDialog().cancel();
            ShadowLooper.idleMainLooper();
        }
        // Once the lock is released the answer comes in. It must start nothing, because the
        // launcher has already finished.
        Host.settle();
        assertTrue(cancelled.isFinishing());
        assertNull(Shadows.shadowOf(cancelled).getNextStartedActivity());
    }
}
