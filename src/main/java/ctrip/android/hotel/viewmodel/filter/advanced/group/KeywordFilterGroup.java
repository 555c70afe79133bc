package ctrip.android.hotel.viewmodel.filter.advanced.group;

import ctrip.android.hotel.viewmodel.FilterSimpleDataModel;
import ctrip.android.hotel.viewmodel.filter.FilterNode;

/** The searched keyword (dataType "keyword"): plain text, or a place with a map id and a position. */
public class KeywordFilterGroup extends FilterNode {

    public KeywordFilterGroup() {
        // Single choice, so selectChild leaves at most one keyword selected.
        super("keyword", "\u5173\u952e\u5b57", true);
    }

    /** The selected keyword, or null. */
    public FilterNode getSelectNode() {
        for (FilterNode child : getChildren()) {
            // Only direct children are checked; the first selected one is returned.
            if (child.isSelected()) {
                return child;
            }
        }
        return null;
    }

    /** {lat, lng} of the selected keyword when it has a position, else null. */
    public String[] getLocationCoordinate() {
        FilterNode node = getSelectNode();
        // Children are choices, so getData() is not null.
        if (node == null || !node.getData().hasPosition()) {
            return null;
        }
        return new String[]{node.getData().latitude, node.getData().longitude};
    }

    /** True when the selected keyword names a place rather than plain text. */
    public boolean isLocationNodeSelected() {
        FilterNode node = getSelectNode();
        if (node == null) {
            return false;
        }
        FilterSimpleDataModel data = node.getData();
        // A position or a non-empty baiduUID makes it a place; text with neither is plain.
        return data.hasPosition() || (data.baiduUID != null && !data.baiduUID.isEmpty());
    }
}
