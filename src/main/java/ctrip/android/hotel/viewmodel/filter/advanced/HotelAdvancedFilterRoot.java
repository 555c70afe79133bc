package ctrip.android.hotel.viewmodel.filter.advanced;

import ctrip.android.hotel.viewmodel.FilterSimpleDataModel;
import ctrip.android.hotel.viewmodel.filter.FilterNode;
import ctrip.android.hotel.viewmodel.filter.FilterRoot;
import ctrip.android.hotel.viewmodel.filter.advanced.group.KeywordFilterGroup;
import ctrip.business.viewmodel.CityModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The filter tree of one hotel list query. Its children, with the dataValue form of their choices:
 * - "filter_root_location" (LocationFilterRoot): groups "zone", "location" (district), "landmark",
 *   "city" (id of a city of a wider search); one choice in all; a landmark carries its position.
 * - group "distance": radius in km, e.g. "0.5", "2.35"; one choice.
 * - "filter_root_price_star": group "price" ("low|high" in yuan, high empty = no limit; one choice)
 *   and group "star" ("2" = two stars or fewer, "3", "4", "5"; several).
 * - "filter_root_filter": the city's own groups from the individual filter service (e.g. "brand").
 * - KeywordFilterGroup "keyword".
 * save() keeps snapshots of the choices so that an unconfirmed or failed change can be undone.
 */
public class HotelAdvancedFilterRoot extends FilterRoot {
    public static final String FILTER_ROOT_LOCATION = "filter_root_location";
    public static final String FILTER_ROOT_PRICE_STAR = "filter_root_price_star";
    public static final String FILTER_ROOT_FILTER = "filter_root_filter";
    /**
     * Type and display name of known city groups; every one but "brand" goes under the location
     * root as single choice.
     */
    private static final String[][] GROUP_NAMES = {{"zone", "商业区"}, {"location", "行政区"},
            {"landmark", "地标"}, {"city", "城市"}, {"brand", "品牌"}};
    // The individual filter service's options of each city, by city id.
    private static final Map<Integer, List<FilterSimpleDataModel>> sCityFilters = new ConcurrentHashMap<Integer, List<FilterSimpleDataModel>>();

    private int cityId;
    private String checkInDate = "";
    /**
     * transient: a serialized copy of the root comes back with no snapshots.
     */
    private transient ArrayList<byte[]> history;

    /**
     * Roots are made only through the static factories.
     */
    private HotelAdvancedFilterRoot() {
        super("filter_root_advanced", "", false);
    }

    public static HotelAdvancedFilterRoot getDefaultFilterRoot() {
        HotelAdvancedFilterRoot root = new HotelAdvancedFilterRoot();
        root.addChild(new LocationFilterRoot());
        // Each pair is dataValue then display name, e.g. value "0.5" shown as "500米"; values are
        // km.
        root.addChild(group("distance", "距离", true, "0.5", "500米", "1", "1公里", "3", "3公里",
                "5", "5公里", "10", "10公里"));
        FilterRoot priceStar = new FilterRoot(FILTER_ROOT_PRICE_STAR, "价格/星级", false);
        priceStar.addChild(group("price", "价格", true, "0|150", "¥150以下", "150|300", "¥150-300",
                "300|450", "¥300-450", "450|600", "¥450-600", "600|", "¥600以上"));
        priceStar.addChild(group("star", "星级", false, "2", "二星及以下/经济", "3", "三星/舒适",
                "4", "四星/高档", "5", "五星/豪华"));
        root.addChild(priceStar);
        // Empty here; city options are attached by addCityFilters.
        root.addChild(new FilterRoot(FILTER_ROOT_FILTER, "筛选", false));
        root.addChild(new KeywordFilterGroup());
        return root;
    }

    /**
     * The tree for a search in that city. The same city keeps every choice but the distance;
     * another city starts from its own options and keeps the price and star choices.
     */
    public static HotelAdvancedFilterRoot getNewCityFilterRoot(HotelAdvancedFilterRoot old, CityModel city) {
        // A null city maps to 0, which the cache never holds, so no city options are added.
        int cityId = city == null ? 0 : city.cityID;
        HotelAdvancedFilterRoot root;
        if (old != null && old.cityId == cityId) {
            // Deep copy by serialization, so later edits never reach the old root; its history is
            // not carried over.
            root = (HotelAdvancedFilterRoot) fromBytes(toBytes(old));
            // The default tree always contains a "distance" group, so findGroup does not return
            // null here.
            root.findGroup("distance").clearSelection();
        } else {
            root = getDefaultFilterRoot();
            root.cityId = cityId;
            root.addCityFilters(sCityFilters.get(cityId));
            if (old != null) {
                root.checkInDate = old.checkInDate;
                // The copied price/star sub-tree replaces the default one at the same index,
                // keeping the children's order.
                FilterRoot priceStar = old.getVirtualFilterRoot(FILTER_ROOT_PRICE_STAR);
                root.getChildren().set(root.getChildren().indexOf(root.getVirtualFilterRoot(FILTER_ROOT_PRICE_STAR)),
                        (FilterNode) fromBytes(toBytes(priceStar)));
            }
        }
        return root;
    }

    /** Adds a city's options from the individual filter service (and keeps them for later roots of that city). */
    public void mergeCityFilters(int cityId, List<FilterSimpleDataModel> items) {
        // Ids of 0 or below are applied to this root but not cached.
        if (cityId > 0 && items != null) {
            sCityFilters.put(cityId, items);
        }
        // cityId is set even when items is null.
        this.cityId = cityId;
        addCityFilters(items);
    }

    private void addCityFilters(List<FilterSimpleDataModel> items) {
        if (items == null) {
            return;
        }
        for (FilterSimpleDataModel item : items) {
            // The whole tree is searched, so an item whose type is a built-in group (e.g.
            // "distance") joins that group.
            FilterNode group = findGroup(item.dataType);
            if (group == null) {
                String name = item.dataType;
                boolean location = false;
                for (String[] pair : GROUP_NAMES) {
                    if (pair[0].equals(item.dataType)) {
                        name = pair[1];
                        // "city" counts as a location group; "brand" and unknown types go under
                        // "filter_root_filter" as multi-choice.
                        location = !"brand".equals(pair[0]);
                    }
                }
                group = new FilterNode(item.dataType, name, location);
                getVirtualFilterRoot(location ? FILTER_ROOT_LOCATION : FILTER_ROOT_FILTER).addChild(group);
            }
            // Choices are matched by dataValue, so merging the same list twice adds nothing.
            if (findChoice(group, item.dataValue) == null) {
                group.addChild(new FilterNode(item));
            }
        }
    }

    /** The sub-tree of that type ("filter_root_location", ...), or null. */
    public FilterRoot getVirtualFilterRoot(String type) {
        for (FilterNode child : getChildren()) {
            // Only direct children are searched.
            if (child instanceof FilterRoot && child.getType().equals(type)) {
                return (FilterRoot) child;
            }
        }
        return null;
    }

    public LocationFilterRoot getLocationFilterRoot() {
        return (LocationFilterRoot) getVirtualFilterRoot(FILTER_ROOT_LOCATION);
    }

    public KeywordFilterGroup getKeywordFilterGroup() {
        // null when the tree has no keyword group; callers below dereference it without a check.
        return (KeywordFilterGroup) findGroup("keyword");
    }

    public void setDefaultDistance(boolean select) {
        setDefaultDistance(select, false);
    }

    /** Selects the default radius of a position search (5 km, 10 km overseas), or clears the distance. */
    public void setDefaultDistance(boolean select, boolean isOverseas) {
        if (select) {
            // The default group offers "5" and "10", so the built-in choice is selected rather
            // than an added one.
            addSelectNode(new FilterSimpleDataModel("distance", isOverseas ? "10公里" : "5公里", isOverseas ? "10" : "5"));
        } else {
            // Only flags are reset; a choice added by addSelectNode stays in the group.
            findGroup("distance").clearSelection();
        }
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    /** {lat, lng} of the selected location choice when it has a position, else null. */
    public String[] getLocationCoordinate() {
        for (FilterNode node : HotelAdvancedFilterUtils.getSelectLeafNodes(getLocationFilterRoot())) {
            // Only choices are returned, so getData() is non-null; the first one with a position
            // in tree order wins.
            if (node.getData().hasPosition()) {
                return new String[]{node.getData().latitude, node.getData().longitude};
            }
        }
        return null;
    }

    /** True when a plain-text keyword (no place) is searched. */
    public boolean isSelectDirectSearchKeyword() {
        KeywordFilterGroup keyword = getKeywordFilterGroup();
        return keyword.getSelectNode() != null && !keyword.isLocationNodeSelected();
    }

    /** The names of all choices, e.g. "3公里,¥150-300"; "" when nothing is selected. */
    public String getSelectFilterTextForMap() {
        return HotelAdvancedFilterUtils.getSelectedNames(this);
    }

    /**
     * Selects the choice of dataType with dataValue, clearing the others of its group; a value the
     * group does not offer replaces the one added before.
     */
    public void addSelectNode(FilterSimpleDataModel model) {
        FilterNode group = findGroup(model.dataType);
        if (group == null) {
            return;
        }
        // The whole group is cleared even when it allows several choices, so this always leaves
        // exactly one selected.
        group.clearSelection();
        FilterNode node = findChoice(group, model.dataValue);
        if (node == null) {
            // Backwards so removals do not shift unvisited indices; at most one added choice
            // remains per group.
            for (int i = group.getChildren().size() - 1; i >= 0; i--) {
                if (group.getChildren().get(i).added) {
                    group.getChildren().remove(i);
                }
            }
            node = new FilterNode(model);
            node.added = true;
            group.addChild(node);
        }
        group.selectChild(node, true);
    }

    private static FilterNode findChoice(FilterNode group, String value) {
        for (FilterNode child : group.getChildren()) {
            // Groups are skipped; a null value matches nothing.
            if (child.getData() != null && child.getData().dataValue.equals(value)) {
                return child;
            }
        }
        return null;
    }

    /** Keeps a snapshot of the choices (an undo point). */
    public void save() {
        if (history == null) {
            history = new ArrayList<byte[]>();
        }
        // The children list is written, not the root, so cityId and checkInDate are not part of a
        // snapshot; bytes keep it unaffected by later edits.
        history.add(toBytes(new ArrayList<FilterNode>(getChildren())));
    }

    /** Back to the last snapshot. */
    public void restore() {
        if (history != null && !history.isEmpty()) {
            // Last in, first out: each call undoes one save.
            load(history.remove(history.size() - 1));
        }
    }

    /** Back to the first snapshot, dropping them all. */
    public void restoreAllFilterRoot() {
        if (history != null && !history.isEmpty()) {
            // The earliest snapshot; all later ones are dropped with it.
            load(history.get(0));
            history.clear();
        }
    }

    /** The choices are final: drops the snapshots. */
    public void discardAllHistory() {
        if (history != null) {
            history.clear();
        }
    }

    @SuppressWarnings("unchecked")
    private void load(byte[] snapshot) {
        // Children are replaced by fresh copies; node references taken before (e.g.
        // getLocationFilterRoot()) no longer belong to this tree.
        getChildren().clear();
        getChildren().addAll((ArrayList<FilterNode>) fromBytes(snapshot));
    }

    private static FilterNode group(String type, String name, boolean singleChoice, String... valueNamePairs) {
        FilterNode group = new FilterNode(type, name, singleChoice);
        // Pairs are value then name; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < valueNamePairs.length; i += 2) {
            // Constructor order is (type, name, value), e.g. ("distance", "500米", "0.5").
            group.addChild(new FilterNode(new FilterSimpleDataModel(type, valueNamePairs[i + 1], valueNamePairs[i])));
        }
        return group;
    }

    private static byte[] toBytes(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // Serialization failure becomes unchecked, so callers have no checked exception to
            // handle.
            throw new IllegalStateException(e);
        }
    }

    private static Object fromBytes(byte[] bytes) {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
