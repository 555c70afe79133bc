package ctrip.android.location;

/** The city of a located position, as named by the geocoder. */
public class CTCtripCity {
    public String cityName;

    CTCtripCity(String cityName) {
        this.cityName = cityName;
    }
}
