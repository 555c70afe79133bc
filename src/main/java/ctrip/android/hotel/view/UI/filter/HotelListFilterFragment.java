/*
 * Builds the "筛选" page from two lists of groups in a shared filter root: first the price/star
 * groups, then the general filter groups. On confirm it finishes with no city and the tag
 * "filter".
 */
package ctrip.android.hotel.view.UI.filter;

import ctrip.android.hotel.viewmodel.filter.FilterNode;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;

/** The "more filters" page: price, star and the city's own groups (brands, ...). */
public class HotelListFilterFragment extends HotelFilterBaseFragment {

    public static HotelListFilterFragment instance(HotelAdvancedFilterRoot filterRoot) {
        HotelListFilterFragment fragment = new HotelListFilterFragment();
        // The fragment keeps the caller's root object itself, not a copy, so choices made on the
        // page show up in that root.
        fragment.filterRoot = filterRoot;
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "筛选";
    }

    @Override
    protected void addGroups(FilterChoiceList choices) {
        // The order of this array sets the page order: price and star groups come before the
        // general filter groups. Each group is passed as both arguments.
        for (String type : new String[]{HotelAdvancedFilterRoot.FILTER_ROOT_PRICE_STAR, HotelAdvancedFilterRoot.FILTER_ROOT_FILTER}) {
            for (FilterNode group : filterRoot.getVirtualFilterRoot(type).getChildren()) {
                choices.addGroup(group, group);
            }
        }
    }

    @Override
    protected void onConfirm() {
        finish(null, "filter");
    }
}
