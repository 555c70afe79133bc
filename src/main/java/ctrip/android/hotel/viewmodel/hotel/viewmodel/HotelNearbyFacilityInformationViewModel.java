/*
 * Turns a service record of one nearby place into the fields a map row and marker show. The static
 * converter copies the record field by field and rewrites its metre distance as kilometre text.
 */
package ctrip.android.hotel.viewmodel.hotel.viewmodel;

import ctrip.android.hotel.model.model.HotelNearbyFacilityInformationModel;

import java.io.Serializable;
import java.util.Locale;

/**
 * One POI row and marker; a hotel is wrapped as a POI with flag 0.
 */
public class HotelNearbyFacilityInformationViewModel implements Serializable {
    public String name = "";
    public String address = "";
    public String latitude = "";
    public String longitude = "";
    public String distance = "";
    public String distanceDescription = "";
    // e.g. "1.2公里"
    public String distanceDisplayText = "";
    // several numbers, e.g. "[a];[b]"
    public String telephone = "";
    public String rating = "";
    public String openTime = "";
    // category bits; 0 = hotel
    public long flag;
    public boolean hasCashReturn;
    public boolean hasDiscount;
    // only for hotel entries
    public WiseHotelInfoViewModel poiHotel;

    /**
     * Always returns a new object; a null model gives one with only the defaults (empty strings,
     * zero flag, false), never null.
     */
    public static HotelNearbyFacilityInformationViewModel changeHotelNearbyFacilityInformationModel(HotelNearbyFacilityInformationModel model) {
        HotelNearbyFacilityInformationViewModel viewModel = new HotelNearbyFacilityInformationViewModel();
        if (model == null) {
            return viewModel;
        }
        viewModel.name = model.name;
        viewModel.address = model.address;
        viewModel.latitude = model.latitude;
        viewModel.longitude = model.longitude;
        // metres shown as kilometres with one decimal
        viewModel.distanceDisplayText = String.format(Locale.US, "%.1f公里", model.distance / 1000.0);
        // distance takes the same formatted text, not the raw metres, and distanceDescription is
        // left empty.
        viewModel.distance = viewModel.distanceDisplayText;
        viewModel.telephone = model.telephone;
        viewModel.rating = model.rating;
        viewModel.openTime = model.openTime;
        viewModel.flag = model.flag;
        viewModel.hasCashReturn = model.hasCashReturn;
        viewModel.hasDiscount = model.hasDiscount;
        return viewModel;
    }
}
