/*
 * Holds one hotel of a list result and builds these objects from the service's hotel items. The
 * converter drops null items and, when asked, sold-out ones, then copies each part of an item.
 * Where a part is null it keeps the new empty default object, so hotelBasicInfo,
 * hotelActiveInfoModel and ghiInfoModel built this way are never null, while avgPrice can be.
 */
package ctrip.android.hotel.viewmodel.hotel.viewmodel;

import ctrip.android.hotel.model.model.HotelActiveInformationModel;
import ctrip.android.hotel.model.model.HotelBasicInformationModel;
import ctrip.android.hotel.model.model.HotelGHIInfoModel;
import ctrip.android.hotel.model.model.HotelListInformationModel;
import ctrip.android.hotel.model.model.HotelTinyPriceModel;
import ctrip.android.hotel.view.common.constant.HotelListV2FlagEnum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One hotel of a list result.
 */
public class WiseHotelInfoViewModel implements Serializable {
    /**
     * The converter assigns the item's own objects here, so the view model and the service item
     * share them.
     */
    public HotelBasicInformationModel hotelBasicInfo = new HotelBasicInformationModel();
    public HotelActiveInformationModel hotelActiveInfoModel = new HotelActiveInformationModel();
    public HotelAddInfoViewModel hotelAddInfo = new HotelAddInfoViewModel();
    // null when the hotel has no price
    public HotelTinyPriceModel avgPrice;
    // bits of HotelListV2FlagEnum; 0x1000 = favourite
    public int hotelStatusBitMap;
    public HotelGHIInfoModel ghiInfoModel = new HotelGHIInfoModel();
    /**
     * Set only by the converter below; there is no setter.
     */
    private boolean hasHuaTag;

    /** Has the "Chinese-friendly" (华) tag. */
    public boolean isHasHuaTag() {
        return hasHuaTag;
    }

    /**
     * Converts service hotel items into view models, skipping null items; with skipFullRoom, sold-out
     * hotels are left out; defaultDistanceRemark fills items that carry no distance text.
     */
    public static ArrayList<WiseHotelInfoViewModel> transResponseModelToViewModelList(ArrayList<HotelListInformationModel> hotelInfoList,
                                                                                     boolean skipFullRoom, String defaultDistanceRemark) {
        // A null input list yields an empty list, never null.
        ArrayList<WiseHotelInfoViewModel> list = new ArrayList<WiseHotelInfoViewModel>();
        if (hotelInfoList == null) {
            return list;
        }
        int fullRoom = HotelListV2FlagEnum.FullRoom.getValue();
        for (HotelListInformationModel item : hotelInfoList) {
            // An item counts as sold out only when every bit of the FullRoom flag is set in its
            // bitmap: were the flag 0x4, a bitmap of 0x5 would be skipped and 0x1 kept.
            if (item == null || (skipFullRoom && (item.hotelStatusBitMap & fullRoom) == fullRoom)) {
                continue;
            }
            WiseHotelInfoViewModel viewModel = new WiseHotelInfoViewModel();
            if (item.hotelBasicInfo != null) {
                viewModel.hotelBasicInfo = item.hotelBasicInfo;
            }
            if (item.hotelActiveInfo != null) {
                viewModel.hotelActiveInfoModel = item.hotelActiveInfo;
            }
            // Copied as is, so a null score replaces the "" default.
            viewModel.hotelAddInfo.customerPoint = item.customerPoint;
            // The item's own distance text wins unless it is null or empty; then
            // defaultDistanceRemark is used, even if it is null too.
            viewModel.hotelAddInfo.distanceRemark = item.distanceRemark == null || item.distanceRemark.isEmpty()
                    ? defaultDistanceRemark : item.distanceRemark;
            // Copied even when null, which marks a hotel without a price.
            viewModel.avgPrice = item.avgPrice;
            viewModel.hotelStatusBitMap = item.hotelStatusBitMap;
            if (item.ghiInfo != null) {
                viewModel.ghiInfoModel = item.ghiInfo;
            }
            viewModel.hasHuaTag = item.hasHuaTag;
            list.add(viewModel);
        }
        return list;
    }
}
