/*
 * Response holding the single hotel that a detail search returns.
 */
package ctrip.android.hotel.model;

import ctrip.android.hotel.model.model.HotelListInformationModel;
import ctrip.business.CtripBusinessBean;

public class HotelDetailSearchV2Response extends CtripBusinessBean {
    public HotelListInformationModel hotelInfo = new HotelListInformationModel();
}
