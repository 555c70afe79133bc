package ctrip.android.location;

public class CTLocation {

    /**
     * A locating run reports at most one of these, and never after a coordinate success.
     */
    public enum CTLocationFailType {
        /** Location is switched off or the app may not use it. */
        CTLocationFailTypeNotEnabled,
        /** No fix before the timeout. */
        CTLocationFailTypeCoordinate
    }
}
