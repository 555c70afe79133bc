/*
 * Rebuilds LatLng values from a Parcel and allocates LatLng arrays, as Parcelable.Creator
 * requires.
 */
package ctrip.android.hotel.map.bean.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 为LatLng对象写入Parcel时创建该类对象的类
 *
 */
public class LatLngCreator implements Parcelable.Creator<LatLng> {

    @Override
    public LatLng createFromParcel(Parcel parcel) {
        return readLatLng(parcel);
    }

    @Override
    public LatLng[] newArray(int size) {
        return newLatLngArray(size);
    }

    /**
     * Reads latitude first and longitude second; the writer must use the same order, or the
     * coordinates come back swapped.
     */
    public LatLng readLatLng(Parcel parcel) {
        double latitude = parcel.readDouble();
        double longitude = parcel.readDouble();
        return new LatLng(latitude, longitude);
    }

    public LatLng[] newLatLngArray(int size) {
        return new LatLng[size];
    }
}
