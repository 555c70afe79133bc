package ctrip.android.hotel.view.UI.filter;

import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.business.viewmodel.CityModel;

/**
 * The host of the filter pages and pop-ups. root is the confirmed filter tree (null: unchanged),
 * city a newly chosen city or null, tag "location", "district_reset", "filter" or "price_star".
 */
public interface AdvancedFilterTargetFragmentCallback {
    void onSelectFinish(HotelAdvancedFilterRoot root, CityModel city, String tag);
}
