package ctrip.android.hotel.viewmodel;

import java.io.Serializable;

/**
 * One selectable filter value. dataType names its group ("distance", "price", "star", "zone", ...),
 * dataValue the value in the form that group uses.
 */
public class FilterSimpleDataModel implements Serializable {
    /**
     * Fields start as "" rather than null, but being public they can still be set to null.
     */
    public String dataName = "";
    public String dataValue = "";
    public String dataType = "";
    // Map POI id of a keyword or landmark; non-empty means a landmark.
    public String baiduUID = "";
    // Position of a landmark or positional keyword; empty when it has none.
    public String latitude = "";
    public String longitude = "";

    public FilterSimpleDataModel() {
    }

    public FilterSimpleDataModel(String dataType, String dataName, String dataValue) {
        this.dataType = dataType;
        this.dataName = dataName;
        this.dataValue = dataValue;
    }

    /**
     * True only when both coordinates are non-null and non-empty.
     */
    public boolean hasPosition() {
        return latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty();
    }
}
