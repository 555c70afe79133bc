package ctrip.android.location;

/** Callbacks of one locating run, all on the main thread; override what is needed. */
public class CTLocationListener {

    /**
     * Called at most once per run; any address callbacks come after it.
     */
    public void onCoordinateSuccess(CTCoordinate2D coordinate) {
    }

    public void onGeoAddressSuccess(CTGeoAddress address) {
    }

    public void onLocationCtripCity(CTCtripCity city) {
    }

    public void onLocationFail(CTLocation.CTLocationFailType failType) {
    }
}
