/*
 * Runs three GCJ-02 points through CtripBaiduMapUtil, two in China and one in New York. Each BD-09
 * result must lie about 0.006 degrees north and 0.0065 east of its point, and converting it back
 * must land within 1e-5 degrees of where it started.
 */
package ctrip.base.logical.util.map;

import static org.junit.Assert.*;

import com.baidu.mapapi.model.LatLng;

import org.junit.Test;

/** GCJ-02 (AMap) and BD-09 (Baidu) conversions of the Baidu screens. */
public class CtripBaiduMapUtilTest {

    @Test
    public void conversionsRoundTripAndShiftByTheBaiduOffset() {
        for (double[] p : new double[][]{{39.9087, 116.3975}, {22.5431, 114.0579}, {40.7128, -74.006}}) {
            CtripLatLng bd = CtripBaiduMapUtil.convertAmapDoubleLatLngToBaidu(p[0], p[1]);
            assertEquals(0.006, bd.latitude - p[0], 0.002);
            assertEquals(0.0065, bd.longitude - p[1], 0.002);
            CtripLatLng back = CtripBaiduMapUtil.convertBaiduToAmap(new LatLng(bd.latitude, bd.longitude));
            assertEquals(p[0], back.latitude, 1e-5);
            assertEquals(p[1], back.longitude, 1e-5);
        }
        // Blanks around the numbers must not change the result, and an empty latitude gives null
        // instead of an array.
        String[] array = CtripBaiduMapUtil.convertAmapStrLatLngToBaiduArray(" 39.9087", "116.3975 ");
        assertEquals(CtripBaiduMapUtil.convertAmapDoubleLatLngToBaidu(39.9087, 116.3975).latitude, Double.parseDouble(array[0]), 0);
        assertNull(CtripBaiduMapUtil.convertAmapStrLatLngToBaiduArray("", "116.3975"));
    }
}
