/*
 * Nested enum for a hotel's category: Normal or Sale.
 */
package ctrip.android.hotel.viewmodel.utils;

public class HotelDefine {

    public enum HotelCategoryType {
        Normal, Sale
    }
}
