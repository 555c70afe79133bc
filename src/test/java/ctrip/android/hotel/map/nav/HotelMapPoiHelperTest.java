/*
 * Checks static rules of HotelMapPoiHelper on cache beans and POI models built in memory. It
 * covers which list a numeric tab code selects, which tab code a POI's flag maps back to, how a
 * telephone string is split, and the star and price texts of a hotel row. No request is sent in
 * any of these tests.
 */
package ctrip.android.hotel.map.nav;

import static org.junit.Assert.*;

import ctrip.android.hotel.model.enumclass.HotelStarTypeEnum;
import ctrip.android.hotel.model.model.HotelTinyPriceModel;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the POI tabs, the rows and the phone chooser rest on. */
@RunWith(RobolectricTestRunner.class)
public class HotelMapPoiHelperTest {

    /**
     * Makes a POI with only a name and a flag set. The flag alone drives getPoiTypeCode below.
     */
    private static HotelNearbyFacilityInformationViewModel poi(String name, long flag) {
        HotelNearbyFacilityInformationViewModel poi = new HotelNearbyFacilityInformationViewModel();
        poi.name = name;
        poi.flag = flag;
        return poi;
    }

    @Test
    public void tabCodesPickACopyOfTheirListWithoutNamelessEntries() {
        HotelMapPoiCacheBean bean = new HotelMapPoiCacheBean();
        // The scenic list holds a named entry, a nameless one and a null, in that order.
        bean.scenicList.addAll(Arrays.asList(poi("故宫", 0x10), poi("", 0x10), null));
        bean.shoppingList.add(poi("国贸商城", 2));
        bean.hotelList.add(poi("酒店", 0));
        // Code 22 returns the scenic entries with the nameless one dropped but the null kept. The
        // result is a new list, since the source list still has all three entries afterwards.
        assertEquals(Arrays.asList(bean.scenicList.get(0), null), HotelMapPoiHelper.getPoiListByType(bean, 22));
        assertEquals(3, bean.scenicList.size());
        // Code 25 selects nothing here and yields an empty list, not null.
        assertEquals(0, HotelMapPoiHelper.getPoiListByType(bean, 25).size());
        // a marker's model finds its tab again; food wins over traffic, shopping over scenic
        assertEquals(22, HotelMapPoiHelper.getPoiTypeCode(bean.scenicList.get(0)));
        assertEquals(24, HotelMapPoiHelper.getPoiTypeCode(bean.hotelList.get(0)));
        // Flag 128 alone gives 19, and adding bit 1 turns it into 20. Likewise 0x10 alone gave 22,
        // but 0x2000 together with 0x10 gives 23.
        assertEquals(19, HotelMapPoiHelper.getPoiTypeCode(poi("", 128)));
        assertEquals(20, HotelMapPoiHelper.getPoiTypeCode(poi("", 128 | 1)));
        assertEquals(23, HotelMapPoiHelper.getPoiTypeCode(poi("", 0x2000 | 0x10)));
    }

    @Test
    public void telephonesAreSplitWithoutBrackets() {
        HotelNearbyFacilityInformationViewModel poi = poi("x", 1);
        // The string is split on semicolons, and each number loses its square brackets.
        poi.telephone = "[010-65253310];[010-65253311]";
        assertArrayEquals(new String[]{"010-65253310", "010-65253311"}, HotelMapPoiHelper.splitTelephones(poi));
        poi.telephone = "";
        // An empty telephone gives null rather than an empty array, so callers must check for
        // null.
        assertNull(HotelMapPoiHelper.splitTelephones(poi));
    }

    @Test
    public void hotelRowTextsFollowStarLicenceAndPriceDisplay() {
        // The boolean picks the wording for the same enum: true gives the star-count name, false
        // the comfort-level name. A null star gives an empty string.
        assertEquals("五星级", HotelMapPoiHelper.getStarText(true, HotelStarTypeEnum.Star5));
        assertEquals("豪华型", HotelMapPoiHelper.getStarText(false, HotelStarTypeEnum.Star5));
        assertEquals("", HotelMapPoiHelper.getStarText(true, null));
        HotelNearbyFacilityInformationViewModel poi = poi("酒店", 0);
        poi.poiHotel = new WiseHotelInfoViewModel();
        poi.poiHotel.hotelActiveInfoModel.starEType = HotelStarTypeEnum.Star3;
        // getStarLabel reads the star from poiHotel.hotelActiveInfoModel. For Star3 it yields the
        // same kind of wording as the false branch above.
        assertEquals("舒适型", HotelMapPoiHelper.getStarLabel(poi));
        poi.poiHotel.avgPrice = new HotelTinyPriceModel();
        poi.poiHotel.avgPrice.currency = "RMB";
        poi.poiHotel.avgPrice.price.priceValue = 680;
        // RMB is shown as ¥, followed by the value and the "from" suffix.
        assertEquals("¥680起", HotelMapPoiHelper.getPriceText(poi));
        // a third-party hotel that may not show its price
        poi.poiHotel.hotelBasicInfo.hotelDataType = 3;
        poi.poiHotel.ghiInfoModel.isAllowDisplay = true;
        assertEquals("暂无价格", HotelMapPoiHelper.getPriceText(poi));
    }
}
