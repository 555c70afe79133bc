/*
 * Shows the search the map hands back as plain text lines: the city name, the coordinates,
 * domestic or overseas with a map mark, then the sort and the selected filter text of the inquire
 * bean kept in the shared Session. All of it goes into one TextView inside a padded LinearLayout.
 */
package ctrip.android.hotel.view.UI.list;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.hotel.view.common.tools.session.Session;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean;
import ctrip.android.location.CTCountryType;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.viewmodel.CityModel;

/**
 * The hotel list page of the hotel module, as far as the maps use it: it shows the search that the
 * map hands back (Intent extras and the inquire bean in the Session).
 */
public class HotelListActivity extends CtripBaseActivityV2 {

    @Override
    public void initView() {
        Intent intent = getIntent();
        CityModel city = (CityModel) intent.getSerializableExtra("city_model");
        StringBuilder text = new StringBuilder();
        // The city line is skipped when ignore_city is true or no city was passed.
        if (!intent.getBooleanExtra("ignore_city", false) && city != null) {
            text.append(city.cityName).append('\n');
        }
        String latitude = intent.getStringExtra("latitude");
        // Longitude is read from the "longtitude" key, which senders must match exactly.
        String longitude = intent.getStringExtra("longtitude");
        // Coordinates show only when a latitude is present. Longitude is appended as it is, so an
        // absent one prints as "null".
        if (latitude != null && !latitude.isEmpty()) {
            text.append(latitude).append(',').append(longitude).append('\n');
        }
        // Any value other than the overseas type's value shows as 国内. An absent extra reads as 0.
        text.append(intent.getIntExtra("country_value", 0) == CTCountryType.OVERSEA.getValue() ? "海外" : "国内");
        if (intent.getBooleanExtra("is_from_map", false)) {
            text.append(" (地图)");
        }
        Object inquire = Session.getSessionInstance().getAttribute("inquire_cache_bean");
        // A missing attribute is null, which fails instanceof, so the sort and filter lines are
        // skipped.
        if (inquire instanceof HotelInquireMainCacheBean) {
            HotelInquireMainCacheBean bean = (HotelInquireMainCacheBean) inquire;
            if (bean.sortType != null) {
                text.append('\n').append(bean.sortType.getDisplayName());
            }
            if (bean.filterRoot != null) {
                text.append('\n').append(bean.filterRoot.getSelectFilterTextForMap());
            }
        }
        LinearLayout page = new LinearLayout(this);
        // 16dp converted to device pixels, used on all four sides.
        int padding = DeviceInfoUtil.getPixelFromDip(16);
        page.setPadding(padding, padding, padding, padding);
        TextView textView = new TextView(this);
        textView.setText(text);
        page.addView(textView);
        setContentView(page);
    }
}
