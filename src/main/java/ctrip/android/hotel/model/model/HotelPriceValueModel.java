package ctrip.android.hotel.model.model;

import java.io.Serializable;

/**
 * A price amount in whole units of its currency.
 */
public class HotelPriceValueModel implements Serializable {
    public long priceValue;

    /** The amount as shown, without the currency. */
    public String getPriceValueForDisplay() {
        // No grouping or decimals: 1280 shows as "1280".
        return String.valueOf(priceValue);
    }
}
