package ctrip.android.hotel.view.common.view;

import ctrip.android.hotel.view.common.view.HotelSortPopWindow.HotelSortModel;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.SortTypeOfHotel;

import java.util.ArrayList;
import java.util.List;

/** The sorts a list offers: type 2 a normal list, type 4 a sale category (no star sort). */
public class HotelSortTypeList {
    private final int type;

    public HotelSortTypeList(int type) {
        this.type = type;
    }

    public List<HotelSortModel> generateSortListByType(int type) {
        // The distance sort is allowed by default.
        return generateSortListByType(type, true);
    }

    /** Without allowDistance (no position to measure from) the distance sort is left out. */
    public List<HotelSortModel> generateSortListByType(int type, boolean allowDistance) {
        // The sale case applies if either the argument or the constructor's type is 4.
        boolean sale = type == 4 || this.type == 4;
        ArrayList<HotelSortModel> list = new ArrayList<HotelSortModel>();
        // Rows follow the enum's declaration order.
        for (SortTypeOfHotel sortType : SortTypeOfHotel.values()) {
            // For example, type 4 with no position drops both the distance sort and the star sort.
            if ((sortType == SortTypeOfHotel.Distance_UP && !allowDistance) || (sortType == SortTypeOfHotel.Star_DOWN && sale)) {
                continue;
            }
            list.add(new HotelSortModel(sortType));
        }
        return list;
    }
}
