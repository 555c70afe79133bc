/*
 * Builds and sends the map module's requests for facilities near a hotel and for other hotels near
 * a point, and parses a detail-map URL into a HotelMapPoiCacheBean. Both search methods first run
 * a check callback that rejects empty coordinates. They build and send a request only when the
 * resulting model allows sending. Their success callbacks write results back into the bean the
 * caller passed in. The URL method only fills the bean and returns a model with setUnSync(false),
 * without calling senderService. One lazily created instance is shared by all callers.
 */
package ctrip.android.hotel.map.sender;

import android.net.Uri;

import ctrip.android.hotel.map.nav.HotelMapController;
import ctrip.android.hotel.map.nav.HotelMapPoiHelper;
import ctrip.android.hotel.model.HotelListSearchV2Request;
import ctrip.android.hotel.model.HotelListSearchV2Response;
import ctrip.android.hotel.model.NearbyFacilitySearchV2Request;
import ctrip.android.hotel.model.NearbyFacilitySearchV2Response;
import ctrip.android.hotel.model.basicModel.BasicFilterSettingModel;
import ctrip.android.hotel.model.model.HotelNearbyFacilityInformationModel;
import ctrip.android.hotel.model.model.HotelQuerySettingModel;
import ctrip.android.hotel.model.model.HotelSearchSettingModel;
import ctrip.android.hotel.sender.hotel.HotelListMainSender;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.android.hotel.viewmodel.utils.HotelUtil;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.enumclass.BasicDirectionTypeEnum;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 
 * ClassName：HotelMapSender
 * Function：地图模块接口请求发送
 */

public class HotelMapSender extends Sender {
	
	/**
	 * Kept in a static field; it is created on the first getInstance call and returned on every
	 * later one.
	 */
	private static HotelMapSender instance=null;
	
	public static HotelMapSender getInstance() {
		if (instance == null) {
			instance = new HotelMapSender();
		}
		return instance;
	}
	
	/**
	 * 周边设施搜索
	 */
	public SenderResultModel searchNearbyFacilities(final HotelMapPoiCacheBean bean,final String latitude,final String longitude) {
		// The check appends a message naming the first empty coordinate and returns false, testing
		// longitude before latitude. It returns true only when both coordinates are non-empty.
		SenderResultModel senderResultModel = checkValueAndGetSenderResul(new CheckValueInterface() {
			@Override
			public boolean checkValue(String businessType, StringBuilder stringBuilder) {
				if (StringUtil.emptyOrNull(longitude)) {
					stringBuilder.append("longitude can't be empty Or Null");
				} else if(StringUtil.emptyOrNull(latitude)){
					stringBuilder.append("latitude can't be empty Or Null");
				} else {
					return true;
				}	
				return false;
			}
		}, "sendAroundNearHotelbySearch");
		
		// When the check fails, no request is built or sent, but the caller still receives the
		// result model.
		if (senderResultModel.isCanSender()) {
			NearbyFacilitySearchV2Request request = new NearbyFacilitySearchV2Request();
			request.latitude = latitude;
			request.longitude = longitude;
			request.cityID = bean.cityId;
			request.hotelID = bean.hotelId;
			request.hotelDataType = bean.hotelDataType;
			// moduleSourceType is set only for the order-detail map page. mapType is set only when
			// the special-offer switch reports on; otherwise both keep the request's defaults.
			if(HotelMapPoiCacheBean.HotelPageType.OrderDetailMap == bean.hotelPageType){
				request.moduleSourceType = 2;
			}
            // 地图类型
            if (HotelMapController.isSpecialOfferEnabled()) {
                request.mapType = 4;
            }
			// Data types 1 and 3 share one flag value and type 2 uses another. Any other type
			// leaves flag at its default.
			if(bean.hotelDataType == 1 ||
                    bean.hotelDataType == 3 ){
				request.flag=151L;
			}else if(bean.hotelDataType == 2){
				request.flag=15104L;
			}
	
			BusinessRequestEntity aroundhotelFacility = BusinessRequestEntity.getInstance();
			aroundhotelFacility.setRequestBean(request);
			senderService(senderResultModel, new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask task, int taskIndex) {
					NearbyFacilitySearchV2Response responseBean = (NearbyFacilitySearchV2Response) task
							.getResponseEntityArr()[taskIndex].getResponseBean();
					// A null facilityList makes the loop below throw.
					ArrayList<HotelNearbyFacilityInformationModel> tempList = responseBean.facilityList;
					ArrayList<HotelNearbyFacilityInformationViewModel> temprestaurantList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
					ArrayList<HotelNearbyFacilityInformationViewModel> tempEntertainmentList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
					ArrayList<HotelNearbyFacilityInformationViewModel> tempshoppingList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
					ArrayList<HotelNearbyFacilityInformationViewModel> tempscenicList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
					ArrayList<HotelNearbyFacilityInformationViewModel> temptrafficList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
					if(null==bean.trafficList){
						bean.trafficList=new ArrayList<HotelNearbyFacilityInformationViewModel>();
						bean.trafficList.clear();
					}
					// Null items and items without a name are skipped before conversion to view
					// models.
					for (HotelNearbyFacilityInformationModel item : tempList) {
						if(item==null || StringUtil.emptyOrNull(item.name)){
							continue;
						}
						HotelNearbyFacilityInformationViewModel tempItem=HotelNearbyFacilityInformationViewModel.changeHotelNearbyFacilityInformationModel(item);
						// Each item goes to at most one list: the flag pairs are tested in order
						// and the first match wins. For example, flag 0x805 has bit 1 set, so the
						// item goes only to the restaurant list even though bit 4 is also set.
						// Items that match a category but fail the coordinate check, or that match
						// no category, are dropped.
						if ((item.flag & 1L) == 1L || (item.flag & 0x800L) == 0x800L) {
							if(isValidLocation(tempItem)){
								temprestaurantList.add(tempItem);
							}
						}else if ((item.flag & 4L) == 4L
								|| (item.flag & 0x1000L) == 0x1000L) {
							if(isValidLocation(tempItem)){
								tempEntertainmentList.add(tempItem);
							}									
						} else if ((item.flag & 2L) == 2L || (item.flag & 0x2000L) == 0x2000L) {
							if(isValidLocation(tempItem)){
								tempshoppingList.add(tempItem);
							}
						} else if ((item.flag & 0x10L) == 0x10L || (item.flag & 0x200L) == 0x200L) {
							if(isValidLocation(tempItem)){
								tempscenicList.add(tempItem);
							}
						}else if ((item.flag & 0x80L) == 0x80L || (item.flag & 0x100L) == 0x100L
								){
							if(isValidLocation(tempItem)){
								temptrafficList.add(tempItem);
							}
						}
					}
					// All five category lists are replaced with fresh ones on every success, so no
					// earlier response's entries survive. sosoUrl is overwritten only when the
					// response carries a non-empty one.
					bean.scenicList=tempscenicList;
					bean.restaurantList=temprestaurantList;
					bean.shoppingList=tempshoppingList;
					bean.entertainmentList=tempEntertainmentList;
					bean.trafficList=temptrafficList;
					if (null != responseBean.optionInfoModel && !StringUtil.emptyOrNull(responseBean.optionInfoModel.sosoUrl)) {
						bean.sosoUrl = responseBean.optionInfoModel.sosoUrl;
					}
					return true;
				}
				// On failure none of the bean's lists are touched.
				@Override
				public boolean senderFail(SenderTask task, int taskIndex) {
					return false;
				}
			}, aroundhotelFacility);
		}
		return senderResultModel;
	}

	/**
	 * 判断周边搜索返回的经纬度是否合法，不合法的进行过滤
     */
	private boolean isValidLocation(HotelNearbyFacilityInformationViewModel item) {
		// Passes longitude first, then latitude, to HotelUtil.isLegalLocation.
		return HotelUtil.isLegalLocation(item.longitude, item.latitude);
	}

	/**
	 * H5-URL跳到详情页地图
	 */
	public SenderResultModel loadHotelDetailMapFromUrl(final HotelMapPoiCacheBean bean,Uri uri){
		// Query keys c1 to c8 fill, in order, hotel name, latitude, longitude, address, hotel id,
		// data type, city id and POI type. Missing keys keep the defaults set just below.
		HashMap paramMap = CtripURLUtil.getValueMap(uri);
        String hotelName = "";
        String lat = "";
        String lon = "";
        String hotelPositionAddr = "";
        String hotelID = "";
        String dataType = null;
        String cityID = "";
        String poiType = "-1";
        if (paramMap.get("c1") != null) {
            hotelName = (String) paramMap.get("c1");
        }
        if (paramMap.get("c2") != null) {
            lat = (String) paramMap.get("c2");
        }
        if (paramMap.get("c3") != null) {
            lon = (String) paramMap.get("c3");
        }
        if (paramMap.get("c4") != null) {
            hotelPositionAddr = (String) paramMap.get("c4");
        }
        if (paramMap.get("c5") != null) {
            hotelID = (String) paramMap.get("c5");
        }
        if (paramMap.get("c6") != null) {
            dataType = (String) paramMap.get("c6");
        }
        if (paramMap.get("c7") != null) {
            cityID = (String) paramMap.get("c7");
        }
		if (paramMap.get("c8") != null) {
			poiType = (String) paramMap.get("c8");
		}
        int hotelDataType;

        bean.hotelName=hotelName;
        bean.latitude = lat;
        bean.longitude =lon;
        bean.hotelAddress=hotelPositionAddr;
        bean.hotelId=StringUtil.toInt(hotelID);
        bean.cityId=StringUtil.toInt(cityID);
		bean.poiType = StringUtil.toInt(poiType);
        hotelDataType = StringUtil.toInt(dataType);
        // The data type is forced to 1 or 2. For example, c6=2 stays 2, while c6=3 or c6=9 both
        // become 1.
        if (hotelDataType == 3) {
            hotelDataType = 1;
        }
        if (hotelDataType != 1 && hotelDataType != 2) {
            hotelDataType = 1;
        }
        bean.hotelDataType = hotelDataType;
        
        // No validation is done here, and the model is returned without sending anything, so the
        // caller gets only the filled bean.
        SenderResultModel senderResultModel =  checkValueAndGetSenderResul(new CheckValueInterface() {
			@Override
			public boolean checkValue(String businessType, StringBuilder stringBuilder) {
				return true;
			}
		}, "sendGetHotelDetailMapFromUrl");
        senderResultModel.setUnSync(false);
        return senderResultModel;
	}
	/**
	 * 附近的其他酒店列表
	 */
	public SenderResultModel searchNearbyHotels(final HotelMapPoiCacheBean bean,final String latitude,final String longitude){
		// This is the same coordinate check as the facility search, under the same business type
		// string.
		SenderResultModel senderResultModel = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String businessType, StringBuilder stringBuilder) {
                if (StringUtil.emptyOrNull(longitude)) {
                    stringBuilder.append("longitude can't be empty Or Null");
                } else if(StringUtil.emptyOrNull(latitude)){
                    stringBuilder.append("latitude can't be empty Or Null");
                } else {
                    return true;
                }   
                return false;
            }
        }, "sendAroundNearHotelbySearch");
		
		if (senderResultModel.isCanSender()) {
			HotelListSearchV2Request request = new HotelListSearchV2Request();
            // 地图类型
            request.mapType = HotelMapController.isSpecialOfferEnabled() ? 4 : 0;
            if (bean.hotelDataType == 2) {
                request.mapType = 2;
            }

			HotelSearchSettingModel search = new HotelSearchSettingModel();
            // Check-in is today by CtripTime's calendar and check-out is the next day, both
            // formatted with FORMAT_YYYYMMDD.
            Calendar nowDate = CtripTime.getCurrentCalendar();
			search.checkInDate=DateUtil.getCalendarStrBySimpleDateFormat(nowDate, DateUtil.FORMAT_YYYYMMDD);
			Calendar tomorrow = DateUtil.calculateCalendar(nowDate, Calendar.DAY_OF_MONTH, 1);
			search.checkOutDate=DateUtil.getCalendarStrBySimpleDateFormat(tomorrow, DateUtil.FORMAT_YYYYMMDD);
			search.cityID=bean.cityId;
			search.districtID=0;

			request.searchSettingModel=search;
			HotelQuerySettingModel setting = new HotelQuerySettingModel();
			setting.queryType = 2;
			setting.itemType = 9;
			// Joins latitude, longitude and 50 with pipes, latitude first, for example
			// "31.2|121.4|50".
			setting.itemValue = String.format("%s|%s|%s",latitude, longitude, String.valueOf(50));
			request.hotelQuerySettingList.add(setting);

			//附近的其他酒店 需要传用户当前的地址
			HotelListMainSender.setCurrentLocationInfo(request.hotelQuerySettingList, bean.hotelDataType);

			request.controlBitMap= 3;

			// Asks for the first page only, up to 50 hotels, in ascending direction with orderBy
			// 4.
			BasicFilterSettingModel sortingInfo = new BasicFilterSettingModel();
			sortingInfo.pageIndex = 1;
			sortingInfo.pageSize = 50;
			sortingInfo.orderBy = 4;
			sortingInfo.direction = BasicDirectionTypeEnum.ASC;
			request.sortingInfoModel = sortingInfo;

			// Data types 1 and 3 give sub-business type 1, type 2 gives 2, and any other type
			// gives 0.
			request.subBusinessType = bean.hotelDataType == 1||bean.hotelDataType == 3 ?
					1 : (bean.hotelDataType==2 ? 2 : 0);
			
			// The bean's own hotel id is sent as hidden, and the success handler also filters it
			// out of the results.
			request.hiddenHotelID = String.valueOf(bean.hotelId);
			request.vendorMemberInfoList = HotelUtil.getVendorMemberInfoList(null);

			request.clientEnvironmentInfo = HotelUtil.getDeviceInfo();

			
			BusinessRequestEntity aroundhotel = BusinessRequestEntity.getInstance();
			aroundhotel.setRequestBean(request);
			senderService(senderResultModel, new SenderCallBack() {
				@Override
				public boolean senderSuccess(SenderTask task, int taskIndex) {
					HotelListSearchV2Response responseBean = (HotelListSearchV2Response) task
							.getResponseEntityArr()[taskIndex].getResponseBean();
					ArrayList<WiseHotelInfoViewModel> aroundList=new ArrayList<WiseHotelInfoViewModel>();

					ArrayList<WiseHotelInfoViewModel> hotels = WiseHotelInfoViewModel.transResponseModelToViewModelList(responseBean.hotelInfoList,false,"");

					//过滤掉当前酒店及价格类型为5的酒店
					for (int i = 0; i < hotels.size(); i++) {
						WiseHotelInfoViewModel infoViewModel = hotels.get(i);
						// Keeps a hotel only if it is non-null, is not the bean's hotel and has a
						// price type other than 5. Each non-null item must have a non-null
						// hotelBasicInfo.
						if(infoViewModel!=null && bean.hotelId != infoViewModel.hotelBasicInfo.hotelID && infoViewModel.hotelBasicInfo.hotelPriceType != 5 ){
							aroundList.add(infoViewModel);
						}
					}
					if(null==bean.hotelList){
						bean.hotelList=new ArrayList<>();
					}
					// The existing list is cleared and refilled in place rather than replaced, so
					// any reference already held to bean.hotelList sees the new hotels.
					bean.hotelList.clear();
					bean.hotelList.addAll(HotelMapPoiHelper.convertToNearbyModels(aroundList));
					return true;					
				}

				@Override
				public boolean senderFail(SenderTask task, int taskIndex) {
					// On failure bean.hotelList keeps whatever it held before.
					return false;
				}
			}, aroundhotel);
		}	
		return senderResultModel;	
	}
}
