/*
 * Exercises the filter tree: save and restore snapshots, one choice per group, rebuilding the tree
 * for another city, and coordinates taken from landmark or keyword choices. Helpers build choices
 * whose data value equals their text, and results are read back through getSelectFilterTextForMap
 * as one comma-joined string.
 */
package ctrip.android.hotel.viewmodel.filter.advanced;

import static org.junit.Assert.*;

import ctrip.android.hotel.viewmodel.FilterSimpleDataModel;
import ctrip.business.viewmodel.CityModel;

import org.junit.Test;

import java.util.Arrays;

/** Undo points, one choice per group, a new city's tree and the positions the map re-queries around. */
public class HotelAdvancedFilterRootTest {

    /**
     * The value serves as both text and data value. A longitude is set only when a latitude is
     * given, so choices without a latitude carry no position.
     */
    private static FilterSimpleDataModel choice(String type, String value, String lat) {
        FilterSimpleDataModel model = new FilterSimpleDataModel(type, value, value);
        model.latitude = lat;
        model.longitude = lat.isEmpty() ? "" : "116.4";
        return model;
    }

    private static HotelAdvancedFilterRoot select(HotelAdvancedFilterRoot root, String... typeValues) {
        // Arguments come in type and value pairs. An odd count would make typeValues[i + 1] throw.
        for (int i = 0; i < typeValues.length; i += 2) {
            root.addSelectNode(choice(typeValues[i], typeValues[i + 1], ""));
        }
        return root;
    }

    private static CityModel city(int id) {
        CityModel city = new CityModel();
        city.cityID = id;
        return city;
    }

    @Test
    public void restoreStepsBackRestoreAllGoesToTheFirstSnapshotDiscardCommits() {
        HotelAdvancedFilterRoot root = select(HotelAdvancedFilterRoot.getDefaultFilterRoot(), "star", "5");
        root.save();
        select(root, "price", "150|300").save();
        // restore steps back only to the latest snapshot, the one with price and star, dropping
        // the 1 km choice.
        select(root, "distance", "1").restore();
        assertEquals("¥150-300,五星/豪华", root.getSelectFilterTextForMap());
        select(root, "distance", "3").restoreAllFilterRoot();
        assertEquals("五星/豪华", root.getSelectFilterTextForMap());
        // After restoreAllFilterRoot has gone back to the first snapshot, a further restore
        // changes nothing.
        root.restore();
        assertEquals("五星/豪华", root.getSelectFilterTextForMap());
        root.save();
        select(root, "distance", "3").discardAllHistory();
        // With the history discarded, restoreAllFilterRoot has no snapshot to go back to, so the 3
        // km choice stays.
        root.restoreAllFilterRoot();
        assertEquals("3公里,五星/豪华", root.getSelectFilterTextForMap());
    }

    @Test
    public void addSelectNodeKeepsOneChoicePerGroupAndOneAddedValue() {
        // In each group only the last choice stays: distance 4.2 and star 4. The group named
        // "nosuchgroup" is ignored. The value 4.2 is not an offered one, so its own value appears
        // as its text.
        HotelAdvancedFilterRoot root = select(HotelAdvancedFilterRoot.getDefaultFilterRoot(), "distance", "1", "distance", "2.35",
                "distance", "4.2", "star", "3", "star", "4", "nosuchgroup", "x");
        assertEquals("4.2,四星/高档", root.getSelectFilterTextForMap());
        // the screen radius added before is replaced, not kept beside the offered values
        assertEquals(6, root.findGroup("distance").getChildren().size());
        // The two-flag form selects the value "10", and setDefaultDistance(false) leaves no
        // distance choice at all.
        root.setDefaultDistance(true, true);
        assertEquals("10", HotelAdvancedFilterUtils.getChildGroupSelectModel(root, "distance").dataValue);
        root.setDefaultDistance(false);
        assertNull(HotelAdvancedFilterUtils.getChildGroupSelectModel(root, "distance"));
    }

    @Test
    public void aNewCityKeepsOnlyPriceAndStarTheSameCityAllButDistance() {
        HotelAdvancedFilterRoot root = HotelAdvancedFilterRoot.getNewCityFilterRoot(null, city(9001));
        // The zone option exists only because it was merged in for city 9001.
        root.mergeCityFilters(9001, Arrays.asList(choice("zone", "王府井", "")));
        select(root, "zone", "王府井", "price", "600|", "distance", "5", "keyword", "海棠");
        // Rebuilding for the same city keeps zone, price and keyword but drops the 5 km distance.
        assertEquals("王府井,¥600以上,海棠", HotelAdvancedFilterRoot.getNewCityFilterRoot(root, city(9001)).getSelectFilterTextForMap());
        // For another city only price survives here, and the zone group is absent.
        HotelAdvancedFilterRoot other = HotelAdvancedFilterRoot.getNewCityFilterRoot(root, city(9002));
        assertEquals("¥600以上", other.getSelectFilterTextForMap());
        assertNull(other.findGroup("zone"));
        // the city's own options come back with a later tree of that city; the old tree is untouched
        assertNotNull(HotelAdvancedFilterRoot.getNewCityFilterRoot(null, city(9001)).findGroup("zone"));
        // The text follows the fixed group order, not the order of selection.
        assertEquals("王府井,5公里,¥600以上,海棠", root.getSelectFilterTextForMap());
    }

    @Test
    public void positionsComeFromALandmarkOrAPlaceKeyword() {
        HotelAdvancedFilterRoot root = HotelAdvancedFilterRoot.getDefaultFilterRoot();
        FilterSimpleDataModel palace = choice("landmark", "故宫博物院", "39.9163");
        root.mergeCityFilters(0, Arrays.asList(palace, choice("zone", "王府井", "")));
        select(root, "zone", "王府井");
        // A zone without a latitude gives no coordinate. Selecting the landmark gives its latitude
        // and longitude.
        assertNull(root.getLocationCoordinate());
        root.addSelectNode(palace);
        assertArrayEquals(new String[]{"39.9163", "116.4"}, root.getLocationCoordinate());
        // A keyword without a position counts as a direct search. A later keyword with a latitude
        // replaces it, stops being direct and supplies the coordinate.
        select(root, "keyword", "海棠");
        assertTrue(root.isSelectDirectSearchKeyword());
        assertNull(root.getKeywordFilterGroup().getLocationCoordinate());
        root.addSelectNode(choice("keyword", "国贸", "39.9092"));
        assertFalse(root.isSelectDirectSearchKeyword());
        assertArrayEquals(new String[]{"39.9092", "116.4"}, root.getKeywordFilterGroup().getLocationCoordinate());
    }
}
