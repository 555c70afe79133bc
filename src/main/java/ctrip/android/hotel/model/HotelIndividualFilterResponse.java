package ctrip.android.hotel.model;

import ctrip.android.hotel.viewmodel.FilterSimpleDataModel;
import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

/**
 * One item per option: dataType is its group ("zone", "location", "landmark", "city", "brand"),
 * dataName its text, dataValue its id, latitude/longitude the position of a landmark.
 */
public class HotelIndividualFilterResponse extends CtripBusinessBean {
    /**
     * One flat list over all groups; callers split it by dataType.
     */
    public ArrayList<FilterSimpleDataModel> filterItemList = new ArrayList<FilterSimpleDataModel>();
}
