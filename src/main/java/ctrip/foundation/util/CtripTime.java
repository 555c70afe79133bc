package ctrip.foundation.util;

import java.util.Calendar;

public class CtripTime {

    /** Now; this module has no server clock to correct it by, so the device clock is used. */
    public static Calendar getCurrentCalendar() {
        // Returns a new Calendar on each call, in the device's default time zone and locale.
        return Calendar.getInstance();
    }
}
