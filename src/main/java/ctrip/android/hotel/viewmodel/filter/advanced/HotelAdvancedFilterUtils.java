package ctrip.android.hotel.viewmodel.filter.advanced;

import ctrip.android.hotel.viewmodel.FilterSimpleDataModel;
import ctrip.android.hotel.viewmodel.filter.FilterNode;

import java.util.ArrayList;

public class HotelAdvancedFilterUtils {

    /** The selected choices under the node, in tree order. */
    public static ArrayList<FilterNode> getSelectLeafNodes(FilterNode node) {
        ArrayList<FilterNode> leaves = new ArrayList<FilterNode>();
        // A null or unselected node yields an empty list; since isSelected covers descendants,
        // unselected branches are pruned.
        if (node != null && node.isSelected()) {
            // Groups have no data and contribute only through their choices.
            if (node.getData() != null) {
                leaves.add(node);
            }
            for (FilterNode child : node.getChildren()) {
                leaves.addAll(getSelectLeafNodes(child));
            }
        }
        return leaves;
    }

    /** The names of the selected choices under the node, e.g. "3公里,¥150-300"; "" when none. */
    public static String getSelectedNames(FilterNode node) {
        StringBuilder text = new StringBuilder();
        for (FilterNode leaf : getSelectLeafNodes(node)) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(leaf.getDisplayName());
        }
        return text.toString();
    }

    /** The first selected choice under the node, or null. */
    public static FilterNode getSelectLeafNode(FilterNode node) {
        ArrayList<FilterNode> leaves = getSelectLeafNodes(node);
        // First in tree order.
        return leaves.isEmpty() ? null : leaves.get(0);
    }

    public static FilterNode getSelectKeywordNode(HotelAdvancedFilterRoot root) {
        // Requires the tree to have a keyword group.
        return root.getKeywordFilterGroup().getSelectNode();
    }

    public static FilterSimpleDataModel getSelectKeywordModel(HotelAdvancedFilterRoot root) {
        FilterNode node = getSelectKeywordNode(root);
        return node == null ? null : node.getData();
    }

    /** The selected choice of the group of that type ("distance"), or null. */
    public static FilterSimpleDataModel getChildGroupSelectModel(HotelAdvancedFilterRoot root, String groupType) {
        // A null root or an absent group gives null, as getSelectLeafNodes returns an empty list
        // for null.
        FilterNode node = root == null ? null : getSelectLeafNode(root.findGroup(groupType));
        return node == null ? null : node.getData();
    }

    public static void clearKeywordFilterGroup(HotelAdvancedFilterRoot root) {
        root.getKeywordFilterGroup().clearSelection();
    }

    /** The name of the choice, or of the first choice selected under a group. */
    public static String getSelectedNodeDisplayName(FilterNode node) {
        // A choice is used as given, even when it is not selected; a null node or a group with
        // nothing selected gives "".
        FilterNode leaf = node == null || node.getData() != null ? node : getSelectLeafNode(node);
        return leaf == null ? "" : leaf.getDisplayName();
    }
}
