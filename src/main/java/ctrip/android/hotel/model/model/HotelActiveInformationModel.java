package ctrip.android.hotel.model.model;

import ctrip.android.hotel.model.enumclass.HotelStarTypeEnum;
import ctrip.business.basicModel.BasicCoordinateModel;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelActiveInformationModel implements Serializable {
    // the hotel's position in several coordinate systems (GD, BD, GG)
    public ArrayList<BasicCoordinateModel> coordinateItemList = new ArrayList<BasicCoordinateModel>();
    /**
     * Null when no rating was set; unlike the list, it has no default.
     */
    public HotelStarTypeEnum starEType;
    // an officially licensed star rating
    public boolean isLicenseStar;
}
