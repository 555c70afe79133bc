/*
 * Response listing the facilities near a hotel, plus extra options such as the street-view link;
 * both fields start non-null.
 */
package ctrip.android.hotel.model;

import ctrip.android.hotel.model.model.HotelNearbyFacilityInformationModel;
import ctrip.android.hotel.model.model.HotelOptionInfoModel;
import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

public class NearbyFacilitySearchV2Response extends CtripBusinessBean {
    public ArrayList<HotelNearbyFacilityInformationModel> facilityList = new ArrayList<HotelNearbyFacilityInformationModel>();
    public HotelOptionInfoModel optionInfoModel = new HotelOptionInfoModel();
}
