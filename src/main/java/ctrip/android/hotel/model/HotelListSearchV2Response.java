package ctrip.android.hotel.model;

import ctrip.android.hotel.model.model.CurrentPosotionEntityModel;
import ctrip.android.hotel.model.model.HotelListInformationModel;
import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

/**
 * hotelTotal can exceed the size of hotelInfoList; comparing the two shows whether more pages
 * remain.
 */
public class HotelListSearchV2Response extends CtripBusinessBean {
    // hotels of the requested page
    public ArrayList<HotelListInformationModel> hotelInfoList = new ArrayList<HotelListInformationModel>();
    // all hotels matching the query
    public int hotelTotal;
    public String recommendInfo = "";
    // city the hotels were searched in
    public int cityID;
    // the position the list was searched around
    public CurrentPosotionEntityModel currentPositionModel = new CurrentPosotionEntityModel();
}
