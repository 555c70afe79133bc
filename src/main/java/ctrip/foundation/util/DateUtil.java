package ctrip.foundation.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

    /**
     * The only format number this class understands.
     */
    public static final int FORMAT_YYYYMMDD = 6;

    /** The date in the numbered format, "" for a null date or an unknown format. */
    public static String getCalendarStrBySimpleDateFormat(Calendar calendar, int format) {
        if (calendar == null || format != FORMAT_YYYYMMDD) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Formats in the calendar's own time zone, so the day shown matches the calendar's fields
        // rather than the device's zone.
        dateFormat.setTimeZone(calendar.getTimeZone());
        return dateFormat.format(calendar.getTime());
    }

    /** A new Calendar moved by amount units of field; the given one is left as it is. */
    public static Calendar calculateCalendar(Calendar calendar, int field, int amount) {
        if (calendar == null) {
            return null;
        }
        // Cloned so the caller's Calendar stays unchanged. For example, adding 1 DAY_OF_MONTH to
        // 31 January gives 1 February.
        Calendar result = (Calendar) calendar.clone();
        result.add(field, amount);
        return result;
    }
}
