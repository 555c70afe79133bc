package ctrip.android.location;

/** A location fix; -180 marks an unknown value. */
public class CTCoordinate2D {
    public double latitude;
    public double longitude;

    /**
     * Longitude comes first, unlike the field order; swapped arguments compile without complaint.
     */
    public CTCoordinate2D(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
