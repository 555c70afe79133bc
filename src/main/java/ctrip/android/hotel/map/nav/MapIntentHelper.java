package ctrip.android.hotel.map.nav;

import android.content.Context;
import android.content.Intent;

import ctrip.android.hotel.map.bean.model.HotelMapPoiParams;
import ctrip.android.hotel.map.view.google.OverseaHotelDetailMapActivity;

public class MapIntentHelper
{
	/**
	 * Does nothing for a null context. Page index 2 opens the overseas detail map with only the
	 * Google coordinates from the extras; every other index opens the detail map chosen by the
	 * remote switch with all extras copied.
	 */
	public static void launchMapActivity(Context context, HotelMapPoiParams params) {
		Intent intent;
		if (context == null)
			return;
		if (params.getPageIndex() == 2)
		{
			intent = new Intent(context, OverseaHotelDetailMapActivity.class);
			intent.putExtra("mGeoLatStr", params.getExtras().getString("mGeoLatStr_google"));
			intent.putExtra("mGeoLongStr", params.getExtras().getString("mGeoLongStr_google"));
		} else {
			intent = new Intent(context, HotelMapController.getMapActivityClass("detail_map_tag"));
			intent.putExtras(params.getExtras());
			intent.putExtra("soso_street_url", params.getTitle());
		}

		// The keys do not match the getters they read (city name stored as the address, radius as
		// the city id, limit as the hotel id), so receiving pages must read these same keys.
		intent.putExtra("hotelName", params.getKeyword());
		intent.putExtra("hotel_business_type", params.getPageIndex());
		intent.putExtra("hotelAddress", params.getCityName());
		intent.putExtra("hotel_city_id", params.getRadius());
		intent.putExtra("hotel_id", params.getLimit());
		intent.putExtra("PARAM_POI_LOCATION_ANCHOR", params.getSortType());
		// Place list and search text are put only when non-null.
		if (params.getPlaceList() != null) {
			intent.putExtra("hotel_inland_traffic_info", params.getPlaceList());
		}
		intent.putExtra("pageName", params.getPageType());
		if (params.getSearchText() != null) {
			intent.putExtra("hotel_page_tag", params.getSearchText());
		}
		context.startActivity(intent);
		
	}
}
