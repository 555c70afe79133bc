package ctrip.android.hotel.viewmodel.filter;

import ctrip.android.hotel.viewmodel.FilterSimpleDataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Node of the filter tree: a group (no data, has children) or a choice (a leaf carrying its
 * FilterSimpleDataModel).
 */
public class FilterNode implements Serializable {
    /**
     * Type of a group, or the dataType of a choice; findGroup compares it.
     */
    private final String type;
    private final String displayName;
    private final FilterSimpleDataModel data;
    /**
     * Order of insertion is tree order, which getSelectLeafNodes and the joined display names
     * follow.
     */
    private final ArrayList<FilterNode> children = new ArrayList<FilterNode>();
    /**
     * This node's own flag only; isSelected() also looks at the whole sub-tree.
     */
    private boolean selected;
    // Choosing one choice under this node clears the others.
    private boolean singleChoice;
    // A choice made by addSelectNode rather than offered by the tree.
    public boolean added;

    /** A group of choices. */
    public FilterNode(String type, String displayName, boolean singleChoice) {
        this.type = type;
        this.displayName = displayName;
        this.singleChoice = singleChoice;
        this.data = null;
    }

    /** A choice. */
    public FilterNode(FilterSimpleDataModel data) {
        // data must not be null: a choice takes its type and name from it, and a non-null data is
        // what marks a node as a choice.
        this.type = data.dataType;
        this.displayName = data.dataName;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The value of a choice; null for a group. */
    public FilterSimpleDataModel getData() {
        return data;
    }

    /**
     * The live list, not a copy; addSelectNode and snapshot loading edit it in place.
     */
    public List<FilterNode> getChildren() {
        return children;
    }

    public void addChild(FilterNode child) {
        children.add(child);
    }

    /** True when this node or anything under it is selected. */
    public boolean isSelected() {
        // Walks the sub-tree, so a group reads as selected as soon as any descendant is.
        if (selected) {
            return true;
        }
        for (FilterNode child : children) {
            if (child.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /** Selects or clears a node under this one; in a single-choice node the others are cleared first. */
    public void selectChild(FilterNode node, boolean select) {
        // Clear before setting: clearSelection() also resets this node and every descendant, so
        // doing it afterwards would undo the new choice.
        if (select && singleChoice) {
            clearSelection();
        }
        // node is not checked to be a child; any node's flag is set.
        node.selected = select;
    }

    public void clearSelection() {
        selected = false;
        for (FilterNode child : children) {
            child.clearSelection();
        }
    }

    /** The group of that type in this sub-tree, or null. */
    public FilterNode findGroup(String groupType) {
        // Only groups (data == null) match, so a choice sharing the type is skipped; depth-first,
        // first match wins; groupType must not be null.
        if (data == null && groupType.equals(type)) {
            return this;
        }
        for (FilterNode child : children) {
            FilterNode found = child.findGroup(groupType);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
