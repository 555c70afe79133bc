// Stand-in for the Baidu map SDK (not served): com.baidu.mapapi.map.BaiduMap, overlays, listeners and map status
// of one MapView; positions are projected in Web-Mercator pixels from centre, zoom and view size.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;

public class BaiduMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;
    private static final int FIT_PADDING = 40;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Marker> markers = new ArrayList<>();
    // status updates made before the view has a size
    private final ArrayList<MapStatusUpdate> pending = new ArrayList<>();
    private InfoWindow infoWindow;
    private LatLng center = new LatLng(39.915, 116.404);
    private float zoom = 12f;
    private int width;
    private int height;
    private boolean loaded;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;
    private OnMapClickListener clickListener;

    BaiduMap(MapView view) {
        this.view = view;
        dotPaint.setColor(Color.RED);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /**
     * Only the finish callback exists in this stub. It fires after a pan ends or a status update
     * moves the map, while the SDK's listener also has onMapStatusChangeStart and
     * onMapStatusChange.
     */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * This stub has no points of interest, so it reports only onMapClick. The SDK's listener also
     * has onMapPoiClick.
     */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public Marker addOverlay(MarkerOptions options) {
        if (options.position == null || options.icon == null) {
            throw new IllegalArgumentException("a marker needs a position and an icon");
        }
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindow = null;
        redraw();
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        redraw();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        redraw();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (width == 0 || height == 0) {
            pending.add(update);
            return;
        }
        LatLng oldCenter = center;
        float oldZoom = zoom;
        apply(update);
        redraw();
        if (oldZoom != zoom || oldCenter.latitude != center.latitude || oldCenter.longitude != center.longitude) {
            statusChanged();
        }
    }

    public MapStatus getMapStatus() {
        Projection p = getProjection();
        LatLngBounds visible = new LatLngBounds.Builder().include(p.at(0, height)).include(p.at(width, 0)).build();
        return new MapStatus(center, zoom, visible);
    }

    /** The markers inside the bounds (getMapStatus().bound: the ones on screen). */
    public java.util.List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        ArrayList<Marker> inside = new ArrayList<>();
        for (Marker marker : markers) {
            if (bounds.contains(marker.position)) {
                inside.add(marker);
            }
        }
        return inside;
    }

    public Projection getProjection() {
        return new Projection(center, zoom, width, height);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    private void apply(MapStatusUpdate u) {
        if (u.bounds != null) {
            fit(u.bounds);
            return;
        }
        if (u.target != null) {
            center = u.target;
        }
        zoom = clampZoom(Float.isNaN(u.zoom) ? zoom + u.zoomBy : u.zoom);
    }

    // Centres the bounds and takes the largest zoom that shows them inside the padding.
    private void fit(LatLngBounds b) {
        double x0 = Projection.x(b.southwest.longitude);
        double x1 = Projection.x(b.northeast.longitude);
        double y0 = Projection.y(b.northeast.latitude);
        double y1 = Projection.y(b.southwest.latitude);
        center = new LatLng(Projection.lat((y0 + y1) / 2), Projection.lng((x0 + x1) / 2));
        int pad = Math.min(FIT_PADDING, Math.min(width, height) / 4);
        double scale = Math.min((width - 2 * pad) / (x1 - x0), (height - 2 * pad) / (y1 - y0));
        zoom = clampZoom((float) (Math.log(scale / 256) / Math.log(2)));
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    void setSize(int w, int h) {
        width = w;
        height = h;
        if (w == 0 || h == 0) {
            return;
        }
        LatLng oldCenter = center;
        float oldZoom = zoom;
        for (MapStatusUpdate u : pending) {
            apply(u);
        }
        pending.clear();
        if (!loaded) {
            loaded = true;
            handler.post(() -> {
                if (loadedCallback != null) {
                    loadedCallback.onMapLoaded();
                }
            });
        }
        // the updates made before the view had a size move the map now
        if (oldZoom != zoom || oldCenter.latitude != center.latitude || oldCenter.longitude != center.longitude) {
            statusChanged();
        }
    }

    void scrollBy(float dx, float dy) {
        center = getProjection().at(width / 2.0 + dx, height / 2.0 + dy);
        redraw();
    }

    void statusChanged() {
        final MapStatus status = getMapStatus();
        handler.post(() -> {
            if (statusListener != null) {
                statusListener.onMapStatusChangeFinish(status);
            }
        });
    }

    void tap(float x, float y) {
        Projection p = getProjection();
        if (infoWindow != null && windowRect(p).contains((int) x, (int) y)) {
            if (infoWindow.listener != null) {
                infoWindow.listener.onInfoWindowClick();
            }
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (markerRect(m, p).contains((int) x, (int) y)) {
                if (markerListener != null) {
                    markerListener.onMarkerClick(m);
                }
                return;
            }
        }
        if (clickListener != null) {
            clickListener.onMapClick(p.at(x, y));
        }
    }

    void draw(Canvas canvas) {
        Projection p = getProjection();
        for (Marker m : markers) {
            m.icon.draw(canvas, view.getContext(), markerRect(m, p), dotPaint);
        }
        if (infoWindow != null) {
            infoWindow.bitmap.draw(canvas, view.getContext(), windowRect(p), dotPaint);
        }
    }

    private Rect markerRect(Marker m, Projection p) {
        Point pt = p.toScreenLocation(m.position);
        return m.icon.rect(view.getContext(), pt.x, pt.y, m.anchorX, m.anchorY);
    }

    private Rect windowRect(Projection p) {
        Point pt = p.toScreenLocation(infoWindow.position);
        return infoWindow.bitmap.rect(view.getContext(), pt.x, pt.y + infoWindow.yOffset, 0.5f, 1f);
    }

    void toTop(Marker m) {
        if (markers.remove(m)) {
            markers.add(m);
            redraw();
        }
    }

    void remove(Marker m) {
        if (markers.remove(m)) {
            redraw();
        }
    }

    void redraw() {
        view.invalidate();
    }
}
