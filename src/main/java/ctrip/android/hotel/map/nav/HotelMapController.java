/*
 * A singleton keeps one AMap in a static field, so getInstance(map) must be called before
 * zoomToFit, countVisible or moveToLocation. Those three methods return early while that map is
 * null. The static helpers do three jobs: they pick the map page classes according to a remote
 * switch, convert Baidu coordinates so an address can be looked up, and turn a key-value page map
 * into HotelMapPoiParams for the launcher.
 */
package ctrip.android.hotel.map.nav;

import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

import ctrip.android.hotel.map.bean.model.HotelMapPoiParams;
import ctrip.android.hotel.map.bean.model.MarkerItem;
import ctrip.android.hotel.map.view.HotelUrlMapLaunchActivity;
import ctrip.android.hotel.map.view.amap.HotelDetailMapActivity;
import ctrip.android.hotel.map.view.amap.HotelListMapActivity;
import ctrip.android.hotel.map.view.baidumap.HotelDetailBaiduMapActivityV2;
import ctrip.android.hotel.map.view.baidumap.HotelListBaiduMapActivity;
import ctrip.android.hotel.map.view.google.OverseaHotelDetailMapActivity;
import ctrip.android.hotel.map.view.google.OverseaHotelListMapActivity;
import ctrip.android.hotel.sender.database.cache.HotelCacheableDB;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

public class HotelMapController {

	/**
	 * Each getInstance call replaces this field, so every caller of the singleton works on
	 * whichever map was passed in last.
	 */
	private static AMap aMap = null;

	private HotelMapController() {
	}

	public static HotelMapController getInstance(AMap map) {
		HotelMapController.aMap = map;
		// The holder class creates the single instance on first access, which relies on JVM class
		// initialization.
		return InstanceHolder.INSTANCE;
	}

	public void zoomToFit(ArrayList<MarkerItem> items) {
		if (aMap == null || items == null || items.isEmpty()) {
			return;
		}
		// With two or more markers, each coordinate is compared with the first. If all of them
		// match, a bounds box would collapse to one point, so the camera centers on that point at
		// zoom 15 instead.
		if (items.size() > 1) {
			MarkerItem firstItem = items.get(0);
			boolean allEqual = true;
			for (int i = 1; i < items.size(); i++) {
				if (items.get(i).getLatLng().latitude != firstItem.getLatLng().latitude
						|| items.get(i).getLatLng().longitude != firstItem
								.getLatLng().longitude) {
					allEqual = false;
					break;
				}
			}
			if (allEqual) {
				moveToLocation(items.get(0).getLatLng(), 15f);
			} else {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (MarkerItem item : items) {
					builder.include(item.getLatLng());
				}
				LatLngBounds bounds = builder.build();
				// The bounds are passed with a padding of 5. For example, markers at (30,120) and
				// (31,121) produce a box with those two points as its corners.
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
			}
		} else {
			moveToLocation(items.get(0).getLatLng(), 15f);
		}
	}

	public int countVisible(ArrayList<MarkerItem> items) {
		int count = 0;
		if (aMap == null || items == null || items.size() == 0) {
			return count;
		}
		try {
			// Markers inside the current visible region are counted. Any exception is printed and
			// the count reached so far is returned, so the result can be partial.
			LatLngBounds visibleBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
			for (MarkerItem item : items) {
				count = visibleBounds.contains(item.getLatLng()) ? count + 1 : count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public void moveToLocation(LatLng latLng, final float zoom) {
		if (aMap == null || latLng == null) {
			return;
		}

		final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				latLng, zoom);

		if (cameraUpdate != null) {
			aMap.moveCamera(cameraUpdate);
		}
	}
	
	
	/**
	 * The Baidu page classes are returned when the remote switch is on, and the amap package
	 * classes otherwise. Any tag other than the two known ones yields null.
	 */
	public static Class getMapActivityClass(String tag) {
		Class clazz = null;
		if (isSpecialOfferEnabled()) {
			if (tag.equals("list_map_tag")) {
				clazz = HotelListBaiduMapActivity.class;
			}else if (tag.equals("detail_map_tag")) {
				clazz = HotelDetailBaiduMapActivityV2.class;
			}
		}else {
			if (tag.equals("list_map_tag")) {
				clazz = HotelListMapActivity.class;
			}else if (tag.equals("detail_map_tag")) {
				clazz = HotelDetailMapActivity.class;
			}
		}
		return clazz;
	}
	
	public static Class getOverseaListMapClass(){
		return OverseaHotelListMapActivity.class;
	}
	
	public static Class getOverseaDetailMapClass(){
		return OverseaHotelDetailMapActivity.class;
	}
	
	public static Class getUrlMapLaunchClass(){
		return HotelUrlMapLaunchActivity.class;
	}

	// remote switch that selects the Baidu map pages and coordinates
	public static boolean isSpecialOfferEnabled(){
		// The cached remark for ID 151130 counts as on only when it equals exactly "true".
		return HotelCacheableDB.instance().getRemarkSpecialOfferByID(151130).equals("true");
	}
	
	public static CTGeoAddress reverseGeocodeBaidu(String lat,String lng){
	    // The strings are parsed to doubles and converted from Baidu to AMap coordinates, and the
	    // address is then looked up at the converted point.
	    CtripLatLng amapPoint = CtripBaiduMapUtil.convertBaiduToAmap(new com.baidu.mapapi.model.LatLng(StringUtil.toDouble(lat),StringUtil.toDouble(lng)));
	    CTGeoAddress address = CTLocationUtil.getAddrByCoordinate(amapPoint.latitude,amapPoint.longitude);
	    return address;
	}
	
	public static HotelMapPoiParams buildLaunchParams(Map<String,Object> pageInfo){
		HotelMapPoiParams params = null;
		// A null or empty map yields null. The keys hotelType, cityID, hotelID, hotelPageType and
		// poiTabIndex are unboxed from Integer, so each one must be present.
		if (pageInfo != null && pageInfo.values().size() > 0) {
			int hotelType = (Integer)pageInfo.get("hotelType");
			Bundle bundle = (Bundle)pageInfo.get("cordsBundle");
			ArrayList places =(ArrayList)pageInfo.get("placeList");
			
			String hotelName = (String)pageInfo.get("hotelName");
			String hotelAddress = (String)pageInfo.get("hotelAddress");
			int hotelCityId = (Integer)pageInfo.get("cityID");
			int hotelID = (Integer)pageInfo.get("hotelID");
			int hotelPageType = (Integer)pageInfo.get("hotelPageType");
			String sosoUrl = (String)pageInfo.get("sosoUrl");
			int hotelPoiType = (Integer)pageInfo.get("poiTabIndex");
			
			HotelMapPoiCacheBean.HotelPageType pageType = HotelMapPoiCacheBean.HotelPageType.Others;
			// Only page type 1 maps to DetailMap; any other value, such as 0 or 2, gives Others.
			if (hotelPageType == 1) {
				pageType = HotelMapPoiCacheBean.HotelPageType.DetailMap;
			}
			
			params = new HotelMapPoiParams.Builder()
					.setHotelBusinessType(hotelType)
					.setExtras(bundle)
					.setPlaceList(places)
					.setCityId(hotelCityId)
					.setHotelName(hotelName)
					.setHotelAddress(hotelAddress)
					.setHotelId(hotelID)
					.setPoiTabIndex(hotelPoiType)
					.setPageType(pageType)
					.setSosoUrl(sosoUrl)
					.build();
		}
		return params;
	}
	
	
	public static HotelMapPoiCacheBean createPoiCacheBean(){
		return new HotelMapPoiCacheBean();
	}
	
	private static final class InstanceHolder {
		private static final HotelMapController INSTANCE = new HotelMapController();
	}
}
