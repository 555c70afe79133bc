/*
 * Static hotel-page helpers: resource lookups through the application instance, a check for data
 * type 3 hotels, opening the dialer with an optional extension, an overseas test, a one-button
 * error dialog and a toast for an empty POI category. None keeps state besides the fixed table of
 * category names.
 */
package ctrip.android.hotel.view.common.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.hotel.map.R;
import ctrip.android.hotel.model.model.HotelBasicInformationModel;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.ResponseModel;

public class HotelUtils {
    // POI categories 19-24
    private static final String[] POI_CATEGORY_NAMES = {"交通", "餐饮", "娱乐", "景点", "购物", "酒店"};

    public static String getStringFromId(int resId) {
        // Needs only the application instance, so it works without an activity.
        return CtripBaseApplication.getInstance().getString(resId);
    }

    public static String getString2FormatFromId(int resId, Object... args) {
        // args fill the resource's format placeholders, as String.format does.
        return CtripBaseApplication.getInstance().getString(resId, args);
    }

    public static String[] getStringArrayFromId(int resId) {
        return CtripBaseApplication.getInstance().getResources().getStringArray(resId);
    }

    /** A hotel of the third-party inventory (data type 3), whose price may be hidden. */
    public static boolean isGHIHotel(HotelBasicInformationModel basicInfo) {
        return basicInfo != null && basicInfo.hotelDataType == 3;
    }

    /**
     * Opens the dialer with the number, and the extension after a pause when given; logs the
     * action code when given.
     */
    public static void makeCallCtripCustomer(CtripBaseActivityV2 activity, String phoneNumber, String extension, String actionCode) {
        // A null or blank number opens nothing and logs nothing, not even the action code.
        if (activity == null || phoneNumber == null || phoneNumber.trim().isEmpty()) {
            return;
        }
        if (actionCode != null) {
            CtripActionLogUtil.logCode(actionCode);
        }
        String number = phoneNumber.trim();
        if (extension != null && !extension.isEmpty()) {
            // The comma is a dialing pause: number "12345" with extension "6" becomes "12345,6".
            number = number + "," + extension;
        }
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
        } catch (ActivityNotFoundException e) {
            // no dialer on this device
        }
    }

    public static boolean isOverseasCity(HotelListCacheBean cacheBean) {
        if (cacheBean == null) {
            return false;
        }
        CityModel city = cacheBean.cityModel;
        // Either the bean's overseas flag or a city in the Global country group makes it overseas.
        // A bean without a city relies on the flag alone.
        return cacheBean.isOverseasHotel() || (city != null && city.countryEnum == CityModel.CountryEnum.Global);
    }

    /** Shows the error message of a failed response in a one-button dialog. */
    public static void showErrorDialog(FragmentManager fragmentManager, Fragment fragment, CtripBaseActivityV2 activity,
                                       ResponseModel responseModel, boolean backable, String tag) {
        String message = responseModel == null ? null : responseModel.errorInfo;
        // A null response, or a null or empty error text, falls back to the general error string.
        if (message == null || message.isEmpty()) {
            message = getStringFromId(R.string.hotel_error_general_content);
        }
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder =
                new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, tag);
        // Tapping outside never dismisses this dialog. Only back dismissal is left to the caller.
        builder.setDialogContext(message).setSingleText(getStringFromId(R.string.confirm)).setBackable(backable).setSpaceable(false);
        CtripDialogManager.showDialogFragment(fragmentManager, builder.creat(), fragment, activity);
    }

    /** Toast that no POI of the category (19-24) is nearby. */
    public static void showEmptyPoiToastInfo(Context context, int poiType) {
        // Types outside 19..24 show nothing, which also keeps the array index in bounds.
        if (context == null || poiType < 19 || poiType > 24) {
            return;
        }
        // Example: poiType 22 gives index 3, which is 景点.
        Toast.makeText(context, "周边暂无" + POI_CATEGORY_NAMES[poiType - 19] + "信息", Toast.LENGTH_SHORT).show();
    }
}
