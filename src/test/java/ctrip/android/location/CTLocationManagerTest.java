/*
 * Runs CTLocationManager against Robolectric's location manager and geocoder shadows, with fine
 * location granted and GPS enabled before each test. A listener records each callback as a string
 * in arrival order. await and idleFor advance the main looper so that posted callbacks and
 * timeouts fire. Host.resetStatics runs after each test, and the cancel test expects no cached
 * coordinate before its own fix arrives.
 */
package ctrip.android.location;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ctrip.android.hotel.map.Host;

/** One locating run: the fix, its address and the caches, or the failure type; cancelling silences it. */
@RunWith(RobolectricTestRunner.class)
public class CTLocationManagerTest {

    /**
     * Shared by every callback; asserting on its toString checks both the events and their order.
     */
    private final List<String> events = new ArrayList<>();
    private final CTLocationListener listener = new CTLocationListener() {
        @Override
        public void onCoordinateSuccess(CTCoordinate2D coordinate) {
            events.add(coordinate.latitude + "," + coordinate.longitude);
        }

        @Override
        public void onGeoAddressSuccess(CTGeoAddress address) {
            events.add(address.formattedAddress);
        }

        @Override
        public void onLocationCtripCity(CTCtripCity city) {
            events.add("city");
        }

        @Override
        public void onLocationFail(CTLocation.CTLocationFailType type) {
            events.add(type.name());
        }
    };
    private ShadowLocationManager device;
    private CTLocationManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow is used to simulate fixes, to turn location off and to set the last known
        // fix.
        device = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager = CTLocationManager.getInstance(app);
    }

    @After
    public void tearDown() {
        Host.resetStatics();
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * A null line leaves the list empty, so reverse geocoding finds no address. Locality is always
     * 北京, and the country code varies by test.
     */
    private static void addressIs(String line, String countryCode) {
        List<Address> list = new ArrayList<>();
        if (line != null) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, line);
            address.setLocality("北京");
            address.setCountryCode(countryCode);
            list.add(address);
        }
        ((ShadowGeocoder) Shadow.extract(CTLocationUtil.geocoder())).setFromLocation(list);
    }

    // the events once the run reported n of them (the address comes from a worker thread)
    private String await(int n) throws InterruptedException {
        // Waits for at most 300 rounds of 10 ms, about 3 seconds, and then returns whatever has
        // arrived, so a missing event shows up in the assertion.
        for (int i = 0; i < 300 && events.size() < n; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return events.toString();
    }

    /**
     * Advances the looper clock without real waiting, so a 15-second timeout passes instantly.
     */
    private void idleFor(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aFixGivesCoordinateThenAddressAndFillsTheCaches() throws Exception {
        // A JP country code is paired with a Beijing fix. Events come in the order coordinate,
        // address, city.
        addressIs("王府井大街88号", "JP");
        manager.startLocating(listener);
        device.simulateLocation(fix(39.9147, 116.4103));
        assertEquals("[39.9147,116.4103, 王府井大街88号, city]", await(3));
        assertEquals(39.9147, CTLocationUtil.getCachedLatitude(), 0);
        assertEquals("王府井大街88号", CTLocationUtil.getCachedFormattedAddress());
        // the address's country wins over the rough bounds of the fix
        assertEquals(CTCountryType.OVERSEA, CTLocationUtil.getCachedCountryType());
    }

    @Test
    public void noAddressIsNoFailureButNoFixAndLocationOffAre() throws Exception {
        addressIs(null, null);
        manager.startLocating(listener);
        device.simulateLocation(fix(31.2304, 121.4737));
        // The wait for two events runs out with only the coordinate, and no failure is reported.
        // The country then comes from the fix alone.
        assertEquals("[31.2304,121.4737]", await(2));
        assertEquals(CTCountryType.Domestic, CTLocationUtil.getCachedCountryType());

        events.clear();
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        manager.startLocating(15000, listener);
        // One second before the 15000 ms timeout nothing has been reported. At the timeout, with
        // no last known fix, the coordinate failure arrives.
        idleFor(14000);
        assertTrue(events.isEmpty());
        idleFor(1000);
        assertEquals("[CTLocationFailTypeCoordinate]", events.toString());

        events.clear();
        device.setLocationEnabled(false);
        // With location off the failure is reported without any wait.
        manager.startLocating(listener);
        assertEquals("[CTLocationFailTypeNotEnabled]", await(1));
    }

    @Test
    public void aCancelledRunReportsNothingAndTheTimeoutTakesTheLastKnownFix() throws Exception {
        addressIs("外滩", "CN");
        // The handle returned by startLocating is what cancelLocating takes. The cancelled run
        // sees the fix but reports nothing and leaves the coordinate cache empty.
        manager.cancelLocating(manager.startLocating(listener));
        device.simulateLocation(fix(31.24, 121.49));
        idleFor(20000);
        assertTrue(events.isEmpty());
        assertNull(CTLocationUtil.getCachedCoordinate());
        // No new fix is simulated. When the 1-second timeout ends, the run uses the fix simulated
        // earlier as the last known one.
        manager.startLocating(1000, listener);
        idleFor(1000);
        assertEquals("[31.24,121.49, 外滩, city]", await(3));
    }
}
