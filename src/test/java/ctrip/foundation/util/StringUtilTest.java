package ctrip.foundation.util;

import static org.junit.Assert.*;

import ctrip.android.location.CTLocationUtil;

import org.junit.Test;

import java.util.Calendar;

/** Edge cases of the text and date helpers that the map code relies on. */
public class StringUtilTest {

    @Test
    public void unparsableTextGivesValuesTheCallersReject() {
        // NearbyFacilityAdapter: an empty coordinate must fail the location check
        assertFalse(CTLocationUtil.isValidLocation(StringUtil.toDouble(""), StringUtil.toDouble(null)));
        assertEquals(39.9, StringUtil.toDouble(" 39.9 "), 0);
        String[] labels = {"", "一星", "二星"};
        assertEquals("二星", StringUtil.getShowStar(labels, 2));
        assertEquals("", StringUtil.getShowStar(labels, 3) + StringUtil.getShowStar(labels, -1) + StringUtil.getShowStar(null, 1));
    }

    @Test
    public void calculateCalendarLeavesItsInputAlone() {
        Calendar today = Calendar.getInstance();
        // The last day of the year makes one added day roll both the month and the year over, from
        // 20241231 to 20250101.
        today.set(2024, Calendar.DECEMBER, 31);
        Calendar tomorrow = DateUtil.calculateCalendar(today, Calendar.DAY_OF_MONTH, 1);
        assertEquals("20241231", DateUtil.getCalendarStrBySimpleDateFormat(today, DateUtil.FORMAT_YYYYMMDD));
        assertEquals("20250101", DateUtil.getCalendarStrBySimpleDateFormat(tomorrow, DateUtil.FORMAT_YYYYMMDD));
    }
}
