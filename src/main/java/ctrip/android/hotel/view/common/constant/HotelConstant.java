/*
 * Declares the hotel business types as an enum with two values, HOTEL_INLAND and HOTEL_OVERSEA.
 */
package ctrip.android.hotel.view.common.constant;

public class HotelConstant {

    public enum HotelBusinessTypeEnum {
        HOTEL_INLAND, HOTEL_OVERSEA
    }
}
