// Stand-in for the Baidu map SDK (not served): com.baidu.mapapi.map.MapView, a plain view that draws the markers
// and info window of its BaiduMap on a plain background (no tiles), with optional zoom buttons.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean zoomControls = true;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
        invalidate();
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
        // nothing renders in the background here
    }

    /**
     * Only the overlays are dropped here and the map stays usable afterwards, whereas the SDK's
     * onDestroy releases the map itself.
     */
    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        map.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        map.draw(canvas);
        if (zoomControls) {
            Rect in = zoomRect(true);
            Rect out = zoomRect(false);
            paint.setColor(Color.WHITE);
            canvas.drawRect(in, paint);
            canvas.drawRect(out, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(in.height() * 0.6f);
            canvas.drawText("+", in.exactCenterX(), in.bottom - in.height() * 0.3f, paint);
            canvas.drawText("-", out.exactCenterX(), out.bottom - out.height() * 0.3f, paint);
        }
    }

    private Rect zoomRect(boolean zoomIn) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        int margin = size / 4;
        int bottom = getHeight() - margin - (zoomIn ? size : 0);
        return new Rect(getWidth() - margin - size, bottom - size, getWidth() - margin, bottom);
    }

    // A drag pans the map (status change reported on release); a tap goes to the zoom buttons,
    // the info window, the topmost marker under it, or the map.
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        // Only one pointer is followed and there is no pinch zoom as in the SDK's MapView; a
        // second finger's down and up events fall to the default handler.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(x - lastX, y - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    map.scrollBy(lastX - x, lastY - y);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.statusChanged();
                } else if (zoomControls && zoomRect(true).contains((int) x, (int) y)) {
                    map.setMapStatus(MapStatusUpdateFactory.zoomIn());
                } else if (zoomControls && zoomRect(false).contains((int) x, (int) y)) {
                    map.setMapStatus(MapStatusUpdateFactory.zoomOut());
                } else {
                    map.tap(x, y);
                }
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
