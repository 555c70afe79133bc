/*
 * Checks, through the static helpers of HotelMarkerManager, which marker kind a list hotel gets
 * from its status bit map, and which title and price text its marker shows.
 */
package ctrip.android.hotel.map.bean.model;

import static org.junit.Assert.assertEquals;

import ctrip.android.hotel.model.model.HotelTinyPriceModel;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;

import org.junit.Test;

/** Marker kind and title of a list hotel (AMap list map, Baidu price layer). */
public class HotelMarkerManagerTest {

    /**
     * Writes straight into hotelBasicInfo without creating it, so the test depends on the
     * WiseHotelInfoViewModel constructor providing one.
     */
    private static WiseHotelInfoViewModel hotel(int status, String shortName, String name) {
        WiseHotelInfoViewModel hotel = new WiseHotelInfoViewModel();
        hotel.hotelStatusBitMap = status;
        hotel.hotelBasicInfo.hotelShortName = shortName;
        hotel.hotelBasicInfo.hotelName = name;
        return hotel;
    }

    @Test
    public void markerTypeFollowsFullRoomGrouponAndBitFour() {
        // Six slots: the first five hold the status values in order, and the sixth holds a null
        // hotel. The expected kinds are 3, 4, 5, 2, 1, 1, so a null hotel gets the same kind as
        // 0x1000 alone.
        int[] types = new int[6];
        int[] status = {1, 1 | 4, 2 | 4, 4 | 0x1000, 0x1000};
        for (int i = 0; i < status.length; i++) {
            types[i] = HotelMarkerManager.getMarkerType(hotel(status[i], "", ""));
        }
        types[5] = HotelMarkerManager.getMarkerType(null);
        assertEquals("[3, 4, 5, 2, 1, 1]", java.util.Arrays.toString(types));
    }

    @Test
    public void titlesAreCutByScriptAndPricedOnlyWhenNonZero() {
        assertEquals("王府井云栖", HotelMarkerManager.getShortName(hotel(0, "王府井云栖", "北京王府井云栖酒店")));
        // An empty or null short name falls back to the full name. Han text is cut to six
        // characters plus "...", while the Latin name keeps twelve characters.
        assertEquals("北京王府井云...", HotelMarkerManager.getShortName(hotel(0, "", "北京王府井云栖酒店")));
        assertEquals("Times Square...", HotelMarkerManager.getShortName(hotel(0, null, "Times Square Inn")));
        WiseHotelInfoViewModel hotel = hotel(0, "x", "x");
        hotel.avgPrice = new HotelTinyPriceModel();
        hotel.avgPrice.currency = "USD";
        // A currency with a price value still at zero gives an empty text. Once the value is 320,
        // USD gives "$320".
        assertEquals("", HotelMarkerManager.getPriceText(hotel));
        hotel.avgPrice.price.priceValue = 320;
        assertEquals("$320", HotelMarkerManager.getPriceText(hotel));
    }
}
