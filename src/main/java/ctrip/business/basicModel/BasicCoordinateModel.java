package ctrip.business.basicModel;

import java.io.Serializable;

import ctrip.business.enumclass.BasicCoordinateTypeEnum;

/** One coordinate of a hotel, in the coordinate system coordinateEType. */
public class BasicCoordinateModel implements Serializable {

    /**
     * Coordinates are kept as text; coordinateEType is null until set.
     */
    public String latitude = "";
    public String longitude = "";
    public BasicCoordinateTypeEnum coordinateEType;
}
