package ctrip.android.hotel.model.model;

import ctrip.business.basicModel.BasicCoordinateModel;

import java.io.Serializable;

/**
 * The position a hotel list was searched around.
 */
public class CurrentPosotionEntityModel implements Serializable {
    /**
     * Starts empty, so the coordinate can be read without a null check.
     */
    public BasicCoordinateModel coordinateInfoModel = new BasicCoordinateModel();
    // 1, 5, 7 and 8 are positional keywords
    public int keywordType;
    public String positionRemark = "";
}
