/*
 * Static helpers for the hotel map's nearby-POI screens. POI flag bits are classified into type
 * codes, and a code then picks one list from a HotelMapPoiCacheBean. Nearby-facility and
 * nearby-hotel requests are built from that bean's coordinates through HotelMapSender, sent
 * through CtripServerManager, and report only success or failure to a callback. Hotel results are
 * wrapped as POI models whose flag 0 classifies them under the hotel list code. The remaining
 * helpers format phone, price, star and score text for display.
 */
package ctrip.android.hotel.map.nav;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import ctrip.android.hotel.map.R;
import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.map.sender.HotelMapSender;
import ctrip.android.hotel.model.enumclass.HotelStarTypeEnum;
import ctrip.android.hotel.model.model.HotelActiveInformationModel;
import ctrip.android.hotel.model.model.HotelTinyPriceModel;
import ctrip.android.hotel.view.common.tools.HotelUtils;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.basicModel.BasicCoordinateModel;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.android.hotel.map.constant.AroundSearchTypeEnum;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class HotelMapPoiHelper {
    public interface ListSendCallback {
        public void onResult(boolean result);
    }

    public interface DetailSendCallback {
        public void onResult(boolean result);
    }

    /**
     * The tests run in a fixed order and return at the first match. Traffic is the exact value
     * 128, while the other groups match on any shared bit, so a flag with both a food bit and a
     * shop bit yields 20. The codes line up with getPoiListByType: 19 traffic, 20 restaurant, 21
     * entertainment, 23 shopping, 22 scenic, 24 hotel.
     */
    public static int getPoiTypeCode(HotelNearbyFacilityInformationViewModel viewModel) {
        long flag = viewModel.flag;
        //交通
        if (flag == 128L) {
            return 19;
        }
        //餐饮
        long foodFlag =
                AroundSearchTypeEnum.POI_TYPE_FOOD.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_FOOD_COFFE.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_FOOD_FAST_FOOD.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_FOOD_FOREIGN_RESTAURANT.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_FOOD_INTERNAL_RESTAURANT.getValue();
        // One overlapping bit is enough. For example, a flag with only the coffee bit set still
        // returns 20.
        if ((flag & foodFlag) > 0) {
            return 20;
        }
        //娱乐
        long recFlag =
                AroundSearchTypeEnum.POI_TYPE_ENTERTAINMENT.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_ENTERTAINMENT_VENUES.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_ENTERTAINMENT_NIGHTCLUB.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_ENTERTAINMENT_KTV.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_ENTERTAINMENT_DISCO.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_ENTERTAINMENT_Bar.getValue();
        if ((flag & recFlag) > 0) {
            return 21;
        }
        //购物
        long shopFlag =
                AroundSearchTypeEnum.POI_TYPE_SHOP.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_SHOP_MARKET.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_SHOP_SUPER_MARKET.getValue()
                        | AroundSearchTypeEnum.POI_TYPE_SHOP_CONVENIENCE_STORE.getValue();
        // Shopping is tested before sights, so a flag carrying bits from both groups yields 23,
        // not 22.
        if ((flag & shopFlag) > 0) {
            return 23;
        }
        //景点
        long tourFlag = AroundSearchTypeEnum.POI_TYPE_TOURIST.getValue() | AroundSearchTypeEnum.POI_TYPE_TOURIST_SCENIC.getValue();
        if ((flag & tourFlag) > 0) {
            return 22;
        }
        // Everything else lands here, including the flag 0 set by convertToNearbyModels.
        return 24;
    }

    /**
     * The list for the code is copied into a new list, so removals never touch the cache bean's
     * own lists. A code outside 19 to 24 yields an empty list.
     */
    public static ArrayList<HotelNearbyFacilityInformationViewModel> getPoiListByType(HotelMapPoiCacheBean poiCacheBean, int typeCode) {
        ArrayList<HotelNearbyFacilityInformationViewModel> poiList = new ArrayList<HotelNearbyFacilityInformationViewModel>();
        poiList.clear();
        switch (typeCode) {
            case 19:
                poiList.addAll(poiCacheBean.trafficList);
                break;
            case 20:
                poiList.addAll(poiCacheBean.restaurantList);
                break;
            case 21:
                poiList.addAll(poiCacheBean.entertainmentList);
                break;
            case 22:
                poiList.addAll(poiCacheBean.scenicList);
                break;
            case 23:
                poiList.addAll(poiCacheBean.shoppingList);
                break;
            case 24:
                poiList.addAll(poiCacheBean.hotelList);
                break;
            default:
                break;
        }

        Iterator<HotelNearbyFacilityInformationViewModel> iterator = poiList.iterator();
        while (iterator.hasNext()) {
            HotelNearbyFacilityInformationViewModel poi = iterator.next();
            // Entries with a null or empty name are dropped. Null entries are kept, because the
            // null check skips them.
            if (poi != null && StringUtil.emptyOrNull(poi.name)) {
                iterator.remove();
            }
        }
        return poiList;
    }

    public static String[] splitTelephones(final HotelNearbyFacilityInformationViewModel poi) {
        String[] phones = null;
        if (!StringUtil.emptyOrNull(poi.telephone)) {
            // Brackets are stripped and the rest is split on semicolons, so "[123];[456]" becomes
            // {"123","456"}. A null or empty number returns null, not an empty array.
            phones = poi.telephone.replaceAll("\\[", "").replaceAll("\\]", "").split(";");
        }
        return phones;
    }

    public static void callHotelCustomer(final CtripBaseActivityV2 activity, final String phoneNo) {
        HotelUtils.makeCallCtripCustomer(activity, phoneNo, null, null);
    }

    public static int getMapPanelHeight() {
        // The result is the window height minus 236 dp in pixels. For example, a 1920 px window at
        // density 3 gives 1920 - 708 = 1212.
        return CtripAppController.getWindowHeight() - DeviceInfoUtil.getPixelFromDip(236.0F);
    }

    public static void sendPoiRequest(final CtripBaseActivityV2 activity, final HotelMapPoiCacheBean senderModel, final ListSendCallback callback) {
        String latitude = null;
        String longitude = null;
        // Baidu coordinates are used only when the remote switch is on and latitudeBaidu is
        // non-empty; otherwise the default pair is used. Only the latitude is checked here, so an
        // empty Baidu longitude is caught by the fallback below.
        if (HotelMapController.isSpecialOfferEnabled() && !TextUtils.isEmpty(senderModel.latitudeBaidu)) {
            latitude = senderModel.latitudeBaidu;
            longitude = senderModel.longtitudeBaidu;
        } else {
            latitude = senderModel.latitude;
            longitude = senderModel.longitude;
        }
        // If either chosen value is empty, both are replaced with the Google pair, so latitude and
        // longitude always come from the same source.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            latitude = senderModel.latitudeGoogle;
            longitude = senderModel.longitudeGoogle;
        }
        SenderResultModel responseModel = HotelMapSender.getInstance().searchNearbyFacilities(senderModel, latitude, longitude);

        CtripBussinessExchangeModel exchangeModel = new CtripBussinessExchangeModel.BussinessSendModelBuilder(responseModel).create();
        // Both outcomes are reported only as a boolean, and a null callback is ignored. The
        // response itself is not passed on.
        exchangeModel.addServerInterface(new CtripServerInterfaceNormal() {

            @Override
            public void bussinessSuccess(String tag, ResponseModel responseModel, boolean isImmediate) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void bussinessFail(String tag, ResponseModel responseModel, boolean isImmediate) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        // The request is sent immediately with the activity as host.
        CtripServerManager.getTargetNow(exchangeModel, null, activity);
    }

    public static void sendPoiDetailRequest(final CtripBaseActivityV2 activity, final HotelMapPoiCacheBean senderModel,
                                            final DetailSendCallback callback) {
        String latitude = null;
        String longitude = null;
        // The coordinates are chosen exactly as in sendPoiRequest; only the sender call differs.
        if (HotelMapController.isSpecialOfferEnabled() && !TextUtils.isEmpty(senderModel.latitudeBaidu)) {
            latitude = senderModel.latitudeBaidu;
            longitude = senderModel.longtitudeBaidu;
        } else {
            latitude = senderModel.latitude;
            longitude = senderModel.longitude;
        }
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            latitude = senderModel.latitudeGoogle;
            longitude = senderModel.longitudeGoogle;
        }
        SenderResultModel responseModel = HotelMapSender.getInstance().searchNearbyHotels(senderModel, latitude, longitude);
        CtripBussinessExchangeModel exchangeModel = new CtripBussinessExchangeModel.BussinessSendModelBuilder(responseModel).create();
        exchangeModel.addServerInterface(new CtripServerInterfaceNormal() {

            @Override
            public void bussinessSuccess(String tag, ResponseModel responseModel, boolean isImmediate) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void bussinessFail(String tag, ResponseModel responseModel, boolean isImmediate) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        CtripServerManager.getTargetNow(exchangeModel, null, activity);
    }

    public static ArrayList<HotelNearbyFacilityInformationViewModel> convertToNearbyModels(ArrayList<WiseHotelInfoViewModel> wiseHotels) {
        ArrayList<HotelNearbyFacilityInformationViewModel> nearbyFacilities = new ArrayList<HotelNearbyFacilityInformationViewModel>();

        // Each hotel becomes one POI model, in the same order.
        for (WiseHotelInfoViewModel hotel : wiseHotels) {
            HotelNearbyFacilityInformationViewModel poiModel = new HotelNearbyFacilityInformationViewModel();
            poiModel.address = hotel.hotelBasicInfo.hotelAddress;
            poiModel.name = hotel.hotelBasicInfo.hotelName;
            poiModel.distance = hotel.hotelAddInfo.distanceRemark;
            // Only the first coordinate item is used. Without one, the model's coordinates are
            // left at their defaults.
            if (hotel.hotelActiveInfoModel.coordinateItemList != null && !hotel.hotelActiveInfoModel.coordinateItemList.isEmpty()) {
                BasicCoordinateModel model = hotel.hotelActiveInfoModel.coordinateItemList.get(0);
                poiModel.longitude = model.longitude;
                poiModel.latitude = model.latitude;
            }
            poiModel.distanceDescription = "";
            poiModel.telephone = "";
            poiModel.flag = 0L;
            // The source hotel is kept so that the price, star and score helpers below can read
            // it.
            poiModel.poiHotel = hotel;

            nearbyFacilities.add(poiModel);
        }
        return nearbyFacilities;
    }

    public static String getPriceText(HotelNearbyFacilityInformationViewModel poi) {
        String priceText = "";
        WiseHotelInfoViewModel poiHotel = poi.poiHotel;
        HotelTinyPriceModel avgPriceModel = poiHotel.avgPrice;
        // Without an average price the result is an empty string.
        if (avgPriceModel != null) {
            String avgCurrency = avgPriceModel.currency;
            String currency = StringUtil.getFormatCurrency(avgCurrency);
            String tinyPrice = avgPriceModel.price.getPriceValueForDisplay();

            // A GHI hotel whose ghiInfoModel allows display always gets the fixed placeholder,
            // whatever its price.
            if (HotelUtils.isGHIHotel(poiHotel.hotelBasicInfo) && poiHotel.ghiInfoModel.isAllowDisplay) {
                priceText = "\u6682\u65e0\u4ef7\u683c";
            } else {
                SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
                priceBuilder.append(currency);
                // A price of exactly "0" also gives the placeholder; the currency already appended
                // is then discarded. Otherwise the text is currency, price and a fixed suffix, for
                // example the currency symbol followed by 320 and the suffix.
                if ("0".equals(tinyPrice)) {
                    priceText = "\u6682\u65e0\u4ef7\u683c";
                } else {
                    priceBuilder.append(tinyPrice);
                    priceBuilder.append("\u8d77");
                    priceText = priceBuilder.toString();
                }
            }
        }
        return priceText;
    }

    public static String getStarText(boolean isLicenseStarHotel, HotelStarTypeEnum starTypeEnum) {
        String starText = "";
        // Both label arrays are loaded before the null check, and getShowStar indexes one of them
        // by the enum's value.
        String[] stars = HotelUtils.getStringArrayFromId(R.array.hotel_star_labels);

        String[] licenseStars = HotelUtils.getStringArrayFromId(R.array.hotel_license_star_labels);

        if (starTypeEnum == null) {
            return "";
        }

        if (isLicenseStarHotel) {
            starText = StringUtil.getShowStar(licenseStars, starTypeEnum.getValue());
        } else {
            starText = StringUtil.getShowStar(stars, starTypeEnum.getValue());
        }
        return starText;
    }

    public static String getStarLabel(HotelNearbyFacilityInformationViewModel poi) {
        String starText = "";
        WiseHotelInfoViewModel poiHotel = poi.poiHotel;
        HotelActiveInformationModel activeInfo = poiHotel.hotelActiveInfoModel;

        // Without active info the result is empty; otherwise the license flag chooses which set of
        // labels is used.
        if (activeInfo == null) {
            return "";
        }
        HotelStarTypeEnum starEnum = activeInfo.starEType;

        starText = getStarText(activeInfo.isLicenseStar, starEnum);
        return starText;
    }

    public static String getCustomerPointText(HotelNearbyFacilityInformationViewModel poi) {
        final DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String customerPointText = "";
        double roundedPoint = 0;
        WiseHotelInfoViewModel poiHotel = poi.poiHotel;
        String customerPoint = poiHotel.hotelAddInfo.customerPoint;
        // Null, empty and "0.0" all give an empty string.
        if (StringUtil.emptyOrNull(customerPoint) || customerPoint.equals("0.0")) {
            return "";
        }
        // a non-positive score is returned as it came
        customerPointText = customerPoint;
        // The score is rounded to one decimal and parsed back. For example, "4.36" becomes 4.4 and
        // "5" becomes 5.0, and each is then shown with a fixed suffix.
        customerPoint = decimalFormat.format(StringUtil.toFloat(customerPoint));
        roundedPoint = StringUtil.toDouble(customerPoint);

        if (roundedPoint > 0) {
            customerPointText = String.format("%s\u5206", Double.toString(roundedPoint));
        }
        return customerPointText;
    }

}
