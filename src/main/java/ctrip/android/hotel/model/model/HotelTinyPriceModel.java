/*
 * A price together with its currency code; the amount starts at zero.
 */
package ctrip.android.hotel.model.model;

import java.io.Serializable;

public class HotelTinyPriceModel implements Serializable {
    // currency code, e.g. "RMB"
    public String currency = "";
    public HotelPriceValueModel price = new HotelPriceValueModel();
}
