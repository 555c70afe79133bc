/*
 * Base AMap screen that offers a few camera helpers and one load callback. onCreate hides the SDK
 * zoom controls and arranges for onAMapLoaded to be called at most once, from whichever comes
 * first: the SDK's loaded event or the first global layout of the window. The mapLoaded flag drops
 * the second of these. Camera helpers work directly in AMap coordinates, and the marker-list
 * overloads delegate to the HotelMapController obtained for mAMap.
 */
package ctrip.base.logical.util.map;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

import java.util.ArrayList;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.hotel.map.bean.model.MarkerItem;
import ctrip.android.hotel.map.nav.HotelMapController;

/**
 * Base of the AMap screens. Subclasses set mAMap (and optionally mMapFragment) in their creation
 * hooks; the base then reports the map as loaded through onAMapLoaded, once.
 */
public class CtripBaseMapActivity extends CtripBaseActivityV2 {
    /**
     * Padding in pixels kept around bounds when they are fitted.
     */
    private static final int BOUNDS_PADDING = 5;
    private static final double EARTH_RADIUS_KM = 6371.0088;

    protected AMap mAMap;
    protected SupportMapFragment mMapFragment;
    protected View mZoomInBtn;
    protected View mZoomOutBtn;
    protected View.OnClickListener mZoomChangeListener = v -> {
        if (mAMap != null) {
            mAMap.moveCamera(v == mZoomInBtn ? CameraUpdateFactory.zoomIn() : CameraUpdateFactory.zoomOut());
            refreshZoomBtn();
        }
    };
    /**
     * Set on the first notifyMapLoaded and never cleared, so later calls do nothing.
     */
    private boolean mapLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mAMap must already be set here; otherwise neither load signal is hooked and this class
        // never calls onAMapLoaded.
        if (mAMap != null) {
            // The screens show their own zoom buttons (mZoomChangeListener), not the SDK's.
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            mAMap.setOnMapLoadedListener(this::notifyMapLoaded);
            // Without tiles the SDK never reports "loaded"; the camera works as soon as the map is laid out.
            final ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed on the first layout so it fires once. The observer
                    // is fetched again because the one captured earlier may no longer be alive.
                    getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    notifyMapLoaded();
                }
            });
        }
    }

    private void notifyMapLoaded() {
        // A finishing activity is not reported as loaded, and the flag stays unset.
        if (!mapLoaded && !isFinishing()) {
            mapLoaded = true;
            onAMapLoaded();
        }
    }

    public void onAMapLoaded() {
    }

    public float getMapZoomLevel() {
        return mAMap == null ? 0 : mAMap.getCameraPosition().zoom;
    }

    public void refreshZoomBtn() {
        if (mAMap == null) {
            return;
        }
        float zoom = getMapZoomLevel();
        if (mZoomInBtn != null) {
            mZoomInBtn.setEnabled(zoom < mAMap.getMaxZoomLevel());
        }
        if (mZoomOutBtn != null) {
            mZoomOutBtn.setEnabled(zoom > mAMap.getMinZoomLevel());
        }
    }

    public void setMapCenter(LatLng center) {
        if (mAMap != null && center != null) {
            // changeLatLng keeps the current zoom; the two-argument overload sets both centre and
            // zoom.
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
        }
    }

    public void setMapCenter(LatLng center, float zoom) {
        if (mAMap != null && center != null) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
        }
    }

    public LatLng getMapCenter() {
        return mAMap == null ? null : mAMap.getCameraPosition().target;
    }

    /** Metres from the centre to the nearer edge of the visible region. */
    public float getMapScreenRadius() {
        if (mAMap == null) {
            return 0;
        }
        LatLng center = getMapCenter();
        LatLng northeast = mAMap.getProjection().getVisibleRegion().latLngBounds.northeast;
        // Takes the nearer of the east and north edges, measured in metres from the centre.
        return Math.min(AMapUtils.calculateLineDistance(center, new LatLng(center.latitude, northeast.longitude)),
                AMapUtils.calculateLineDistance(center, new LatLng(northeast.latitude, center.longitude)));
    }

    public void autoZoomByRadium(LatLng center, float radiusKm) {
        if (mAMap == null || center == null || radiusKm <= 0) {
            return;
        }
        // 1 km gives about 0.008993 degrees of latitude; the longitude span is divided by
        // cos(latitude), so at 60 degrees it doubles to about 0.017986.
        double dLat = Math.toDegrees(radiusKm / EARTH_RADIUS_KM);
        double dLng = dLat / Math.cos(Math.toRadians(center.latitude));
        // The box goes through autoZoomToSpan(LatLngBounds), so the same padding applies.
        autoZoomToSpan(LatLngBounds.builder()
                .include(new LatLng(center.latitude - dLat, center.longitude - dLng))
                .include(new LatLng(center.latitude + dLat, center.longitude + dLng)).build());
    }

    public void autoZoomToSpan(ArrayList<MarkerItem> items) {
        // Fitting is delegated to the controller obtained for mAMap.
        HotelMapController.getInstance(mAMap).zoomToFit(items);
    }

    public void autoZoomToSpan(LatLngBounds bounds) {
        if (mAMap != null && bounds != null) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING));
        }
    }

    public int countMarkerOnMap(ArrayList<MarkerItem> items) {
        // Counting is delegated to the same controller obtained for mAMap.
        return HotelMapController.getInstance(mAMap).countVisible(items);
    }
}
