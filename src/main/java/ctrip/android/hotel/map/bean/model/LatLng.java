/*
 * An immutable coordinate pair that can be written to a Parcel; reading one back goes through
 * CREATOR.
 */
package ctrip.android.hotel.map.bean.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of the WebView (Google) maps.
 */
public class LatLng implements Parcelable {
    public static final LatLngCreator CREATOR = new LatLngCreator();

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude is written before longitude, so anything reading the parcel must read them in
        // that order.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
