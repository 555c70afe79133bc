/*
 * Checks which host the Google Maps script tag of both map pages points to by setting the last
 * known country through reflection, clearing each page singleton and rebuilding both pages.
 */
package ctrip.android.hotel.map.view.google;

import static org.junit.Assert.*;

import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTLocationUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The Google Maps script host of both map pages: remark 150010 at home, the overseas host abroad, else the China host. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapHtmlTest {

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // A null receiver works because the field is static.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // the page as a fresh start would build it, the last fix being in that country
    private static String[] pages(CTCountryType country) throws Exception {
        // The country is set before the singletons are cleared, so getInstance() builds new pages
        // that read it; serverUrl is reset to the China host each time.
        setStatic(CTLocationUtil.class, "sCountryType", country);
        for (Class<?> cls : new Class<?>[]{GoogleMapHtml.class, GoogleMapHtmlWithHighlight.class}) {
            setStatic(cls, "instance", null);
            setStatic(cls, "serverUrl", "https://ditu.google.cn");
        }
        return new String[]{GoogleMapHtml.getInstance().buildHtml(), GoogleMapHtmlWithHighlight.getInstance().buildHtml()};
    }

    private static void assertHost(String host, String[] pages) {
        for (String page : pages) {
            // The page is the failure message, so a mismatch shows the whole HTML.
            assertTrue(page, page.contains("<script type=\"text/javascript\" src=\"" + host + "/maps/api/js?"));
        }
    }

    @After
    public void tearDown() throws Exception {
        // Restores a null country and fresh singletons, so later tests do not see these values.
        pages(null);
    }

    @Test
    public void hostFollowsCountryAndRemark() throws Exception {
        assertHost("https://ditu.google.cn", pages(CTCountryType.Domestic));
        // From here the remark stays set, yet a null country still yields the China host and
        // overseas the overseas host.
        HotelCacheableDB.instance().setRemarkSpecialOffer(150010, "https://maps.example.cn");
        assertHost("https://maps.example.cn", pages(CTCountryType.Domestic));
        assertHost("https://ditu.google.cn", pages(null));
        assertHost("https://maps.googleapis.com", pages(CTCountryType.OVERSEA));
    }
}
