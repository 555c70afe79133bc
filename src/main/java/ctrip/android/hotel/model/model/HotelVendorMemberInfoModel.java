package ctrip.android.hotel.model.model;

import java.io.Serializable;

/**
 * The user's membership with a hotel vendor (chain), sent with list requests.
 */
public class HotelVendorMemberInfoModel implements Serializable {
}
