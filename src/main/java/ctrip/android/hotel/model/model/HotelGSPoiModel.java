package ctrip.android.hotel.model.model;

/**
 * A guide POI.
 */
public class HotelGSPoiModel {
}
