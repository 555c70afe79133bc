package ctrip.android.hotel.viewmodel.filter.advanced;

import ctrip.android.hotel.viewmodel.filter.FilterNode;
import ctrip.android.hotel.viewmodel.filter.FilterRoot;

/** The location choices (zones, districts, landmarks, cities of a wider search); one at a time. */
public class LocationFilterRoot extends FilterRoot {

    LocationFilterRoot() {
        // Single choice: selectChild on this root clears every location group before setting the
        // new one.
        super(HotelAdvancedFilterRoot.FILTER_ROOT_LOCATION, "\u4f4d\u7f6e\u533a\u57df", true);
    }

    /** True when a city of a country or province search is chosen. */
    public boolean isSelectOverseaCity() {
        FilterNode cities = findGroup("city");
        // No "city" group exists until city options add one; then the result is false.
        return cities != null && cities.isSelected();
    }
}
