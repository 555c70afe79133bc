package ctrip.android.hotel.viewmodel.filter;

/** Root of a sub-tree of filters (a "virtual root" such as the location choices). */
public class FilterRoot extends FilterNode {

    public FilterRoot(String type, String displayName, boolean singleChoice) {
        super(type, displayName, singleChoice);
    }

    /** Clears the selections in the sub-tree; with deep false only the direct children are cleared. */
    public void resetFilterTree(boolean deep) {
        // deep clears this root and every descendant.
        if (deep) {
            clearSelection();
        } else {
            for (FilterNode child : getChildren()) {
                // Only direct children's own flags are reset; grandchildren stay selected, so
                // isSelected() can still be true afterwards.
                selectChild(child, false);
            }
        }
    }
}
