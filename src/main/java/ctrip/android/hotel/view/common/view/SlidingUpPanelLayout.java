package ctrip.android.hotel.view.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ctrip.business.util.DeviceInfoUtil;

/**
 * A panel that slides up over the main content. The first child is the main content, the second
 * the panel, of which the panel height shows when collapsed; expandPanel raises it by a fraction
 * of its sliding range. The panel is moved by calls (no touch drag).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum SlideState {
        EXPANDED, COLLAPSED
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private int panelHeight;
    private boolean slidingEnabled = true;
    private SlideState slideState = SlideState.COLLAPSED;
    // 0 = collapsed, 1 = the whole panel shown
    private float slideOffset;
    private PanelSlideListener listener;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default collapsed height is 68dp.
        panelHeight = DeviceInfoUtil.getPixelFromDip(68);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public SlideState getSlideState() {
        return slideState;
    }

    /** A panel that cannot slide is drawn collapsed; its state is kept for when it can again. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
        // Only relayout happens. The panel draws collapsed, while slideState and slideOffset keep
        // their values.
        requestLayout();
    }

    /** The height shown when collapsed, in pixels. */
    public void setPanelHeight(int px) {
        panelHeight = px;
        requestLayout();
    }

    public boolean isPanelExpanded() {
        return slideState == SlideState.EXPANDED;
    }

    public boolean collapsePanel() {
        // Works even when sliding is disabled. Returns false when already collapsed and notifies
        // no one.
        if (slideState == SlideState.COLLAPSED) {
            return false;
        }
        moveTo(0f, SlideState.COLLAPSED);
        return true;
    }

    /** Raises the panel to that fraction (0..1] of its sliding range. */
    public boolean expandPanel(float anchor) {
        // With fewer than two children there is no panel to raise.
        if (!slidingEnabled || getChildCount() < 2) {
            return false;
        }
        // The anchor is clamped to 0..1. An anchor of 0 or less still sets EXPANDED while drawing
        // at the collapsed position.
        moveTo(Math.max(0f, Math.min(1f, anchor)), SlideState.EXPANDED);
        return true;
    }

    /**
     * Listeners run at once, before the scheduled layout moves the panel: onPanelSlide, then
     * expanded or collapsed. onPanelAnchored and onPanelHidden are never called here.
     */
    private void moveTo(float offset, SlideState state) {
        slideOffset = offset;
        slideState = state;
        requestLayout();
        // The panel is null when it is absent, which collapsePanel can reach.
        View panel = getChildCount() > 1 ? getChildAt(1) : null;
        if (listener != null) {
            listener.onPanelSlide(panel, offset);
            if (state == SlideState.EXPANDED) {
                listener.onPanelExpanded(panel);
            } else {
                listener.onPanelCollapsed(panel);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Children after the second are never measured or laid out.
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            // The main content is cut by the collapsed height so that it ends above the collapsed
            // panel. The panel may use the full height.
            int childHeight = i == 0 ? Math.max(0, height - panelHeight) : height;
            int lpHeight = child.getLayoutParams().height;
            int heightSpec;
            // The main content and a MATCH_PARENT panel are measured exactly. A fixed height is
            // honoured exactly. WRAP_CONTENT gets at most the full height.
            if (i == 0 || lpHeight == LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            } else if (lpHeight >= 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
            }
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
        // Takes the spec sizes as they are, so the parent should give exact sizes.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, r - l, main.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            // Example: a 600px panel with panelHeight 200 has range 400. At offset 0.5 its top is
            // height - 200 - 200. A panel no taller than panelHeight has range 0.
            int range = Math.max(0, panel.getMeasuredHeight() - panelHeight);
            // With sliding disabled the offset is ignored and the panel sits at the collapsed
            // position.
            int top = (b - t) - panelHeight - (slidingEnabled ? (int) (slideOffset * range) : 0);
            panel.layout(0, top, r - l, top + panel.getMeasuredHeight());
        }
    }
}
