package ctrip.android.hotel.view.UI.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ctrip.android.hotel.viewmodel.filter.FilterNode;
import ctrip.business.util.DeviceInfoUtil;

import java.util.ArrayList;

/** The choices of some filter groups as check boxes, kept in step with the tree. */
class FilterChoiceList extends LinearLayout {
    private final ArrayList<FilterNode> groups = new ArrayList<FilterNode>();
    private final ArrayList<CheckBox> boxes = new ArrayList<CheckBox>();

    FilterChoiceList(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DeviceInfoUtil.getPixelFromDip(12);
        setPadding(padding, padding, padding, padding);
    }

    /** Adds a group's choices; a choice is made through scope, whose single-choice rule applies. */
    void addGroup(FilterNode group, final FilterNode scope) {
        if (group == null || group.getChildren().isEmpty()) {
            return;
        }
        groups.add(group);
        TextView title = new TextView(getContext());
        title.setText(group.getDisplayName());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, DeviceInfoUtil.getPixelFromDip(8), 0, 0);
        addView(title);
        for (final FilterNode choice : group.getChildren()) {
            final CheckBox box = new CheckBox(getContext());
            box.setText(choice.getDisplayName());
            box.setTag(choice);
            box.setChecked(choice.isSelected());
            box.setOnClickListener(v -> {
                scope.selectChild(choice, box.isChecked());
                refresh();
            });
            boxes.add(box);
            addView(box);
        }
    }

    void clear() {
        for (FilterNode group : groups) {
            group.clearSelection();
        }
        refresh();
    }

    private void refresh() {
        for (CheckBox box : boxes) {
            box.setChecked(((FilterNode) box.getTag()).isSelected());
        }
    }

    /** A page of the list with a title (may be null) and the clear and confirm buttons. */
    LinearLayout buildPage(String title, View.OnClickListener onClear, View.OnClickListener onConfirm) {
        Context context = getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        // Touches stop here instead of reaching the map below.
        page.setClickable(true);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, DeviceInfoUtil.getPixelFromDip(12), 0, DeviceInfoUtil.getPixelFromDip(12));
            page.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (boxes.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText("暂无可选条件");
            addView(empty);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(this);
        page.addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(context);
        Button clear = new Button(context);
        clear.setText("清空");
        clear.setOnClickListener(onClear);
        buttons.addView(clear, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(onConfirm);
        buttons.addView(confirm, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        page.addView(buttons, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return page;
    }
}
