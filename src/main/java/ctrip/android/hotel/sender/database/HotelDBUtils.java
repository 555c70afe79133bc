package ctrip.android.hotel.sender.database;

import android.database.Cursor;

import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.business.viewmodel.CityModel;

/**
 * Look-ups in the app's own database.
 */
public class HotelDBUtils {

    /**
     * The column order here fixes the indexes read in queryCity; keep the two in step.
     */
    private static final String CITY_QUERY = "SELECT id, name, province_id, district_id, overseas FROM city WHERE ";

    /** The stored remote-config text of that id, "" when there is none. */
    public static String getRemarkSpecialOfferByID(int id) {
        return HotelCacheableDB.instance().getRemarkSpecialOfferByID(id);
    }

    /** The city of that id, or null when unknown. */
    public static CityModel getCityModelByCityId(int cityId) {
        return queryCity("id = ?", String.valueOf(cityId));
    }

    /** The city of that Chinese or English name (any case), or null when unknown. */
    public static CityModel getCityModelByCityName(String name) {
        if (name == null) {
            return null;
        }
        // NOCASE applies only to the name_en comparison, so the name column must match exactly.
        return queryCity("name = ? OR name_en = ? COLLATE NOCASE", name, name);
    }

    private static CityModel queryCity(String where, String... args) {
        try (Cursor c = HotelCacheableDB.instance().getReadableDatabase().rawQuery(CITY_QUERY + where, args)) {
            // When several cities match, only the first row is used.
            if (!c.moveToFirst()) {
                return null;
            }
            CityModel city = new CityModel();
            city.cityID = c.getInt(0);
            city.cityName = c.getString(1);
            city.cityName_Combine = city.cityName;
            city.provinceId = c.getInt(2);
            city.districtID = c.getInt(3);
            // Only 1 in the overseas column means Global; any other value means Domestic.
            city.countryEnum = c.getInt(4) == 1 ? CityModel.CountryEnum.Global : CityModel.CountryEnum.Domestic;
            return city;
        }
    }
}
