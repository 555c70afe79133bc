/*
 * Checks that the hotel database singleton returns remark switch values and city records, and that
 * the hotel's current date stays on the previous day before dawn in a city's own time zone. The
 * first test reads through both HotelCacheableDB and HotelDBUtils. The second inserts rows into
 * the city table through the writable database and compares dates formatted as year, month and
 * day.
 */
package ctrip.android.hotel.sender.database.cache;

import static org.junit.Assert.*;

import ctrip.android.hotel.sender.database.HotelDBUtils;
import ctrip.business.viewmodel.CityModel;
import ctrip.foundation.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** Remote switches, the city list and tonight's date in a city's time zone. */
@RunWith(RobolectricTestRunner.class)
public class HotelCacheableDBTest {

    @Test
    public void remarksDefaultToTextAndCitiesAreFoundByIdOrName() {
        HotelCacheableDB db = HotelCacheableDB.instance();
        // Before any write, id 151130 reads "false", while 150010 reads an empty string through
        // HotelDBUtils.
        assertEquals("false", db.getRemarkSpecialOfferByID(151130));
        assertEquals("", HotelDBUtils.getRemarkSpecialOfferByID(150010));
        db.setRemarkSpecialOffer(151130, "true");
        // Writing null after "true" clears the value, so the next read gives an empty string
        // rather than either earlier text.
        db.setRemarkSpecialOffer(151130, null);
        assertEquals("", db.getRemarkSpecialOfferByID(151130));

        CityModel tokyo = HotelDBUtils.getCityModelByCityId(228);
        assertEquals("东京", tokyo.cityName_Combine);
        assertEquals(CityModel.CountryEnum.Global, tokyo.countryEnum);
        // Lookup by name accepts the uppercase Latin spelling as well as the Chinese name.
        assertEquals(2, HotelDBUtils.getCityModelByCityName("SHANGHAI").cityID);
        assertEquals(CityModel.CountryEnum.Domestic, HotelDBUtils.getCityModelByCityName("上海").countryEnum);
        // An unknown id and a null name both give null instead of throwing.
        assertNull(HotelDBUtils.getCityModelByCityId(9999));
        assertNull(HotelDBUtils.getCityModelByCityName(null));
    }

    // a city whose clock now shows that hour
    private static TimeZone cityAtHour(int id, int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The difference between the wanted hour and the UTC hour is folded into -11..12. For
        // example, with hour 3 and UTC hour 20: 3 - 20 + 11 = -6, floorMod gives 18, and 18 - 11 =
        // 7, so the zone is GMT+07:00, where 20 + 7 = 27 is 3 o'clock.
        int offset = Math.floorMod(hour - utcHour + 11, 24) - 11;
        // The %+03d format always writes a sign and two digits, as in "GMT+07:00" or "GMT-05:00".
        String zone = String.format("GMT%+03d:00", offset);
        HotelCacheableDB.instance().getWritableDatabase().execSQL(
                "INSERT INTO city (id, name, time_zone) VALUES (?, ?, ?)", new Object[]{id, "c" + id, zone});
        return TimeZone.getTimeZone(zone);
    }

    @Test
    public void beforeDawnTonightStillBelongsToYesterday() {
        // The city at 3 a.m. local time expects yesterday's date, while the city at noon expects
        // today's.
        TimeZone night = cityAtHour(901, 3);
        TimeZone noon = cityAtHour(902, 12);
        Calendar yesterday = DateUtil.calculateCalendar(Calendar.getInstance(night), Calendar.DAY_OF_MONTH, -1);
        assertEquals(DateUtil.getCalendarStrBySimpleDateFormat(yesterday, DateUtil.FORMAT_YYYYMMDD),
                DateUtil.getCalendarStrBySimpleDateFormat(HotelCacheableDB.instance().getCurrentDateForHotel(901, "", ""), DateUtil.FORMAT_YYYYMMDD));
        assertEquals(DateUtil.getCalendarStrBySimpleDateFormat(Calendar.getInstance(noon), DateUtil.FORMAT_YYYYMMDD),
                DateUtil.getCalendarStrBySimpleDateFormat(HotelCacheableDB.instance().getCurrentDateForHotel(902, "", ""), DateUtil.FORMAT_YYYYMMDD));
    }
}
