/*
 * Lists sort options as tappable text rows in a drop-down under an anchor view. The list, the
 * highlight switch and the current sort are fixed in the constructor. The rows are rebuilt on each
 * show. A tap closes the window first and then hands the row's model to the listener, if one is
 * set.
 */
package ctrip.android.hotel.view.common.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.SortTypeOfHotel;
import ctrip.business.util.DeviceInfoUtil;

import java.util.List;

/** A drop-down list of sorts under the sort button; the current sort is highlighted. */
public class HotelSortPopWindow extends PopupWindow {

    /**
     * Wraps one sort type as the item handed back when its row is tapped.
     */
    public static class HotelSortModel {
        private final SortTypeOfHotel sortType;

        public HotelSortModel(SortTypeOfHotel sortType) {
            this.sortType = sortType;
        }

        public SortTypeOfHotel getSortTypeOfHotel() {
            return sortType;
        }
    }

    public interface IHotelSortPopWindow {
        /**
         * Called after the window has already been dismissed.
         */
        void OnSortListItemClick(HotelSortModel sortModel);
    }

    private final Activity activity;
    private final List<HotelSortModel> sortList;
    private final boolean highlightCurrent;
    private final SortTypeOfHotel current;
    private IHotelSortPopWindow listener;

    public HotelSortPopWindow(Activity activity, List<HotelSortModel> sortList, boolean highlightCurrent, SortTypeOfHotel current) {
        super(activity);
        this.activity = activity;
        this.sortList = sortList;
        this.highlightCurrent = highlightCurrent;
        // When no current sort is given, CTRIP is treated as current for highlighting.
        this.current = current == null ? SortTypeOfHotel.CTRIP : current;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Rows read this field at tap time, so a listener set after showing still gets the taps. With
     * none set, a tap only closes the window.
     */
    public void setHotelSortPopWindow(IHotelSortPopWindow listener) {
        this.listener = listener;
    }

    public void showHotelSortPopWindow(View anchor) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // 12dp converted to device pixels, used on all four sides of each row.
        int padding = DeviceInfoUtil.getPixelFromDip(12);
        for (final HotelSortModel model : sortList) {
            TextView row = new TextView(activity);
            row.setText(model.getSortTypeOfHotel().getDisplayName());
            row.setPadding(padding, padding, padding, padding);
            // Only the row whose type equals current turns blue, and only when highlighting is on.
            // Every other row is dark grey.
            row.setTextColor(highlightCurrent && model.getSortTypeOfHotel() == current ? Color.parseColor("#0086F6") : Color.parseColor("#333333"));
            row.setOnClickListener(v -> {
                // Dismissing first means the window is already closed when the listener runs.
                dismiss();
                if (listener != null) {
                    listener.OnSortListItemClick(model);
                }
            });
            list.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The content is replaced on each show, so calling again rebuilds every row.
        setContentView(list);
        showAsDropDown(anchor);
    }
}
