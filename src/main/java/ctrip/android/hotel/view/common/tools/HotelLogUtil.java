/*
 * Copies a list query's city, dates, position, entry type, sort, selected filter text and overseas
 * flag into a new map. The map is written to the debug log under "o_hotel_list_trace" and returned
 * for the caller to reuse.
 */
package ctrip.android.hotel.view.common.tools;

import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class HotelLogUtil {

    /** Builds (and logs) the trace record of a list query: city, dates, position, filters, sort. */
    public static Map<String, Object> traceHotelListLog(HotelListCacheBean cacheBean) {
        Map<String, Object> data = new HashMap<String, Object>();
        // A null bean yields an empty map and logs nothing.
        if (cacheBean == null) {
            return data;
        }
        // With no city, the city keys are absent from the map rather than mapped to null.
        if (cacheBean.cityModel != null) {
            data.put("cityId", cacheBean.cityModel.cityID);
            data.put("cityName", cacheBean.cityModel.cityName);
        }
        data.put("checkInDate", cacheBean.checkInDate);
        data.put("checkOutDate", cacheBean.checkOutDate);
        data.put("latitude", cacheBean.latitude);
        data.put("longitude", cacheBean.longitude);
        // Both values are stored as strings. String.valueOf turns a null sortType into "null".
        data.put("enterType", String.valueOf(cacheBean.enterType));
        data.put("sortType", String.valueOf(cacheBean.sortType));
        if (cacheBean.filterRoot != null) {
            data.put("filter", cacheBean.filterRoot.getSelectFilterTextForMap());
        }
        data.put("oversea", cacheBean.isOverseasHotel());
        LogUtil.d("o_hotel_list_trace", data.toString());
        return data;
    }
}
