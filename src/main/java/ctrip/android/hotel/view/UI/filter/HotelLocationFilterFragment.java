/*
 * Builds the location page from every group of the location root, plus the distance group that
 * sits outside it. On confirm it reports either no city or the city whose id is stored in the
 * selected city leaf. Clearing empties both the location root and the distance group before
 * finishing with the "district_reset" tag.
 */
package ctrip.android.hotel.view.UI.filter;

import ctrip.android.hotel.sender.database.HotelDBUtils;
import ctrip.android.hotel.viewmodel.filter.FilterNode;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterUtils;
import ctrip.android.hotel.viewmodel.filter.advanced.LocationFilterRoot;
import ctrip.business.viewmodel.CityModel;

/** The location page: one zone, district, landmark or city, and a distance. */
public class HotelLocationFilterFragment extends HotelFilterBaseFragment {

    public static HotelLocationFilterFragment instance(HotelAdvancedFilterRoot filterRoot) {
        HotelLocationFilterFragment fragment = new HotelLocationFilterFragment();
        fragment.filterRoot = filterRoot;
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "位置区域";
    }

    @Override
    protected void addGroups(FilterChoiceList choices) {
        LocationFilterRoot location = filterRoot.getLocationFilterRoot();
        for (FilterNode group : location.getChildren()) {
            // Location groups pass the shared location root as the second argument. The distance
            // group below passes itself.
            choices.addGroup(group, location);
        }
        // Distance is not a child of the location root, so it is looked up on the main root.
        FilterNode distance = filterRoot.findGroup("distance");
        choices.addGroup(distance, distance);
    }

    /** A chosen city of a wider search is reported as the new city. */
    @Override
    protected void onConfirm() {
        CityModel city = null;
        FilterNode cityNode = HotelAdvancedFilterUtils.getSelectLeafNode(filterRoot.getLocationFilterRoot().findGroup("city"));
        if (cityNode != null) {
            // The city leaf's dataValue is parsed as an integer city id. A non-numeric value
            // throws NumberFormatException here.
            city = HotelDBUtils.getCityModelByCityId(Integer.parseInt(cityNode.getData().dataValue));
        }
        finish(city, "location");
    }

    /** Clearing the location drops the search anchor at once. */
    @Override
    protected void onClear() {
        filterRoot.getLocationFilterRoot().clearSelection();
        // Both parts of the location must be cleared. Clearing only the location root would leave
        // a distance choice behind.
        filterRoot.findGroup("distance").clearSelection();
        finish(null, "district_reset");
    }
}
