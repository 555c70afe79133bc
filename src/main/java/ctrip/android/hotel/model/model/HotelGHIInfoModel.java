package ctrip.android.hotel.model.model;

import java.io.Serializable;

/**
 * Display rule of a third-party (GHI) hotel: when set, its price is replaced by the no-price text.
 */
public class HotelGHIInfoModel implements Serializable {
    /**
     * False by default, so the price shows unless the response sets this flag.
     */
    public boolean isAllowDisplay;
}
