package ctrip.android.hotel.model.model;

import java.io.Serializable;

/**
 * The client device sending a request.
 */
public class HotelDeviceInfoModel implements Serializable {
}
