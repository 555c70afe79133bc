/*
 * Shows the price and star groups of a filter root as a drop-down under an anchor view.
 * showPopWindow snapshots the root with save before building the page. The dismiss listener calls
 * restore unless the confirm button has set confirmed first, so closing any other way rolls the
 * tree back. On confirm the callback gets the root, no city and the tag "price_star".
 */
package ctrip.android.hotel.view.UI.filter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ctrip.android.hotel.viewmodel.filter.FilterNode;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;

/**
 * The price-range and star choices under the bar. Like the filter pages it changes the tree at
 * once and restores it when closed without confirming.
 */
public class HotelPriceStarPopWindow extends PopupWindow {
    private final Activity activity;
    private final HotelAdvancedFilterRoot filterRoot;
    private final AdvancedFilterTargetFragmentCallback callback;
    private View anchor;
    /**
     * Read by the dismiss listener to choose between keeping the changes and calling restore.
     */
    private boolean confirmed;

    public HotelPriceStarPopWindow(Activity activity, HotelAdvancedFilterRoot filterRoot, AdvancedFilterTargetFragmentCallback callback) {
        super(activity);
        this.activity = activity;
        this.filterRoot = filterRoot;
        this.callback = callback;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOnDismissListener(() -> {
            if (!confirmed) {
                filterRoot.restore();
            }
        });
    }

    /**
     * Must be set before showPopWindow, which drops the window down below this view.
     */
    public void setAnchorView(View anchor) {
        this.anchor = anchor;
    }

    public void showPopWindow() {
        // The snapshot is taken before any choice can change the tree, so restore returns it to
        // its state at opening.
        filterRoot.save();
        final FilterChoiceList choices = new FilterChoiceList(activity);
        for (FilterNode group : filterRoot.getVirtualFilterRoot(HotelAdvancedFilterRoot.FILTER_ROOT_PRICE_STAR).getChildren()) {
            choices.addGroup(group, group);
        }
        // Reset only clears the page's choices and keeps the window open. Confirm sets confirmed
        // before dismiss because dismiss runs the listener, which would otherwise restore the
        // tree.
        setContentView(choices.buildPage(null, v -> choices.clear(), v -> {
            confirmed = true;
            dismiss();
            // The callback runs after the window has closed, with the tree already keeping the new
            // choices.
            callback.onSelectFinish(filterRoot, null, "price_star");
        }));
        showAsDropDown(anchor);
    }
}
