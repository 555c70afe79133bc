package ctrip.business.enumclass;

/** Coordinate system: GD = AMap (GCJ-02), BD = Baidu (BD-09), GG = Google. */
public enum BasicCoordinateTypeEnum {
    /**
     * Each constant names the coordinate system of a BasicCoordinateModel.
     */
    GD,
    BD,
    GG
}
