package ctrip.android.location;

/** Handed to onLocationCtripCity when the geocoder names the located position's city. */
public class CTCtripCity {
    /**
     * Package-private: only the location package creates it, and it holds no fields.
     */
    CTCtripCity() {
    }
}
