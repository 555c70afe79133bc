// Stand-in for the Baidu map SDK (not served): com.baidu.mapapi.map.BitmapDescriptor, an image resource or a view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class BitmapDescriptor {
    private static final int DOT = 24;
    private final int resId;
    private final View view;
    private Drawable drawable;
    private boolean resolved;

    BitmapDescriptor(int resId, View view) {
        this.resId = resId;
        this.view = view;
    }

    private Drawable drawable(Context context) {
        if (!resolved) {
            resolved = true;
            try {
                drawable = context.getResources().getDrawable(resId, null);
            } catch (Resources.NotFoundException e) {
                drawable = null; // drawn as a dot
            }
        }
        return drawable;
    }

    // Screen rectangle of the image with the point (x, y) at the anchor.
    Rect rect(Context context, int x, int y, float anchorX, float anchorY) {
        int w = DOT;
        int h = DOT;
        if (view != null) {
            w = view.getMeasuredWidth();
            h = view.getMeasuredHeight();
        } else if (drawable(context) != null && drawable.getIntrinsicWidth() > 0) {
            w = drawable.getIntrinsicWidth();
            h = drawable.getIntrinsicHeight();
        }
        int left = Math.round(x - anchorX * w);
        int top = Math.round(y - anchorY * h);
        return new Rect(left, top, left + w, top + h);
    }

    void draw(Canvas canvas, Context context, Rect r, Paint dotPaint) {
        // A view descriptor is drawn live on every frame here, so later changes to the view show
        // on the map; the SDK turns the view into a bitmap when the descriptor is made.
        if (view != null) {
            canvas.save();
            canvas.translate(r.left, r.top);
            view.draw(canvas);
            canvas.restore();
        } else if (drawable(context) != null) {
            drawable.setBounds(r);
            drawable.draw(canvas);
        } else {
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), DOT / 2f, dotPaint);
        }
    }
}
