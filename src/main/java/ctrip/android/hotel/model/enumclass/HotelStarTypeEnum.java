package ctrip.android.hotel.model.enumclass;

/**
 * Star rating; the value indexes the star-label string arrays (0 = no rating).
 */
public enum HotelStarTypeEnum {
    Star0(0), Star1(1), Star2(2), Star3(3), Star4(4), Star5(5);

    private final int value;

    HotelStarTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Equals the ordinal, 0 to 5, so the label arrays need six entries.
     */
    public int getValue() {
        return value;
    }
}
