/*
 * Kind of country for a location, each with a fixed integer code of 1 or 2.
 */
package ctrip.android.location;

public enum CTCountryType {
    Domestic(1),
    OVERSEA(2);

    private final int value;

    CTCountryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
