package ctrip.android.hotel.map.bean.model;

/**
 * One marker of the WebView (Google) maps: a hotel of the list map, or the hotel and its nearby
 * places on the detail map. Name, score and remark are the hotel name, customer point and zone.
 */
public class HotelItemModel {

    public enum HotelState {
        Normal, Soldout, ChineseHotel, Discount, CashReturn
    }

    private int hotelId;
    private final String name;
    private final LatLng latLng;
    private final HotelState hotelState;
    private String score;
    private final String remark;
    private int hotelStatusBitMap;

    /**
     * Only this constructor sets hotelId, score and the status bits; the others leave them 0 or
     * null.
     */
    public HotelItemModel(int hotelId, String hotelName, LatLng latLng, HotelState hotelState, String customerPoint,
                          String zoneName, int hotelStatusBitMap) {
        this(latLng, hotelName, zoneName, hotelState);
        this.hotelId = hotelId;
        this.score = customerPoint;
        this.hotelStatusBitMap = hotelStatusBitMap;
    }

    /**
     * For a nearby place, hotelState is null.
     */
    public HotelItemModel(LatLng latLng, String name, String remark) {
        this(latLng, name, remark, null);
    }

    public HotelItemModel(LatLng latLng, String name, String remark, HotelState hotelState) {
        this.latLng = latLng;
        this.name = name;
        this.remark = remark;
        this.hotelState = hotelState;
    }

    public int getHotelId() {
        return hotelId;
    }

    /**
     * Each pair of hotel and place accessors returns the same field: name, score and remark.
     */
    public String getHotelName() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getCustomerPoint() {
        return score;
    }

    public String getScore() {
        return score;
    }

    public String getZoneName() {
        return remark;
    }

    public String getRemark() {
        return remark;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public HotelState getHotelState() {
        return hotelState;
    }

    /**
     * This is 0 unless the hotel constructor was used.
     */
    public int getHotelStatusBitMap() {
        return hotelStatusBitMap;
    }
}
