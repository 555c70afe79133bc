package ctrip.android.hotel.map.nav;

import android.content.Context;
import android.content.Intent;

import ctrip.android.hotel.map.bean.model.HotelMapPoiParams;
import ctrip.android.hotel.map.view.google.OverseaHotelDetailMapActivity;

public class MapIntentHelper
{
	/**
	 * Does nothing for a null context. Hotel business type 2 opens the overseas detail map with only
	 * the Google coordinates from the extras; every other type opens the detail map chosen by the
	 * remote switch with all extras copied.
	 */
	public static void launchMapActivity(Context context, HotelMapPoiParams params) {
		Intent intent;
		if (context == null)
			return;
		if (params.getHotelBusinessType() == 2)
		{
			intent = new Intent(context, OverseaHotelDetailMapActivity.class);
			intent.putExtra("mGeoLatStr", params.getExtras().getString("mGeoLatStr_google"));
			intent.putExtra("mGeoLongStr", params.getExtras().getString("mGeoLongStr_google"));
		} else {
			intent = new Intent(context, HotelMapController.getMapActivityClass("detail_map_tag"));
			intent.putExtras(params.getExtras());
			intent.putExtra("soso_street_url", params.getSosoUrl());
		}

		// Receiving pages must read these same keys.
		intent.putExtra("hotelName", params.getHotelName());
		intent.putExtra("hotel_business_type", params.getHotelBusinessType());
		intent.putExtra("hotelAddress", params.getHotelAddress());
		intent.putExtra("hotel_city_id", params.getCityId());
		intent.putExtra("hotel_id", params.getHotelId());
		intent.putExtra("PARAM_POI_LOCATION_ANCHOR", params.getPoiTabIndex());
		// Place list and page tag are put only when non-null.
		if (params.getPlaceList() != null) {
			intent.putExtra("hotel_inland_traffic_info", params.getPlaceList());
		}
		intent.putExtra("pageName", params.getPageType());
		if (params.getHotelPageTag() != null) {
			intent.putExtra("hotel_page_tag", params.getHotelPageTag());
		}
		context.startActivity(intent);
		
	}
}
