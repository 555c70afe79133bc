package ctrip.position;

import ctrip.android.hotel.sender.database.HotelDBUtils;
import ctrip.android.location.CTGeoAddress;
import ctrip.business.viewmodel.CityModel;
import ctrip.foundation.util.StringUtil;

public class CtripCityModelUtil {

    /** The city of a geocoded address from the local city table, or null when unknown. */
    public static CityModel getCityModelFromAddress(CTGeoAddress address, String bizType) {
        if (address == null || StringUtil.emptyOrNull(address.city)) {
            return null;
        }
        // Trimmed so surrounding spaces from the geocoder do not miss the table.
        String city = address.city.trim();
        CityModel model = HotelDBUtils.getCityModelByCityName(city);
        // geocoders name Chinese cities with the suffix 市 ("上海市"), the city table without it
        if (model == null && city.length() > 1 && city.endsWith("市")) {
            model = HotelDBUtils.getCityModelByCityName(city.substring(0, city.length() - 1));
        }
        return model;
    }
}
