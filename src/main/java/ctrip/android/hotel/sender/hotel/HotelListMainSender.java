package ctrip.android.hotel.sender.hotel;

import java.util.ArrayList;
import java.util.Locale;

import ctrip.android.hotel.model.model.HotelQuerySettingModel;
import ctrip.android.hotel.view.UI.filter.HotelIndividualFilterServiceHelper;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTLocationUtil;

/**
 * Parts of the list request shared by the list senders.
 */
public class HotelListMainSender {

    // the user's position "lat|lon" (the backend reads the same number)
    private static final int ITEM_USER_POSITION = 10;

    /**
     * Adds the user's last known position, when there is one in the same country kind as the
     * hotels (data type 2 = overseas), so that the answer can tell distances from the user.
     */
    public static void setCurrentLocationInfo(ArrayList<HotelQuerySettingModel> settings, int hotelDataType) {
        // With no cached fix, or an invalid one, the settings stay unchanged.
        CTCoordinate2D position = CTLocationUtil.getCachedCoordinate();
        if (position == null || !CTLocationUtil.isValidLocation(position.latitude, position.longitude)
                || (hotelDataType == 2) != (CTLocationUtil.getCachedCountryType() == CTCountryType.OVERSEA)) {
            return;
        }
        HotelQuerySettingModel setting = new HotelQuerySettingModel();
        setting.queryType = 2;
        setting.itemType = ITEM_USER_POSITION;
        // Locale.US keeps the decimal point a dot: 31.2304, 121.4737 becomes
        // "31.230400|121.473700".
        setting.itemValue = String.format(Locale.US, "%.6f|%.6f", position.latitude, position.longitude);
        // Appends, so calling twice adds a second position entry.
        settings.add(setting);
    }

    /**
     * After the filter tree was made anew for the list's city: asks for that city's own filter
     * groups (zones, brands, landmarks), which are merged into the tree when they arrive.
     */
    public static void openSelfDefFilterGroup(HotelListCacheBean cacheBean) {
        HotelIndividualFilterServiceHelper.sendHotelIndividualFilterService(null, cacheBean, null);
    }
}
