/*
 * Base Baidu-map screen that hides SDK details from subclasses. In onCreate it hooks the map's
 * load, status, marker and click events to overridable no-op methods, and it forwards resume,
 * pause and destroy to mMapView. Camera helpers take app points, convert unflagged ones to BD-09
 * through CtripBaiduMapUtil.toBaidu and move the map; getMapCenter and onMapClick convert back, so
 * subclasses mostly handle GCJ-02 values. Each helper first checks that mBaiduMap or mMapView
 * exists, and does nothing or returns 0 or null when it doesn't.
 */
package ctrip.base.logical.util.map;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

import ctrip.android.activity.CtripBaseActivityV2;

/**
 * Base of the Baidu map screens. Subclasses set mMapView and mBaiduMap in initView; the base then
 * turns the map's events into onMapLoaded, onMapStatusChangeFinish, onMarkerClick and onMapClick.
 * Points in and out are in normal (GCJ-02) coordinates unless flagged as BD-09.
 */
public abstract class CtripBaiduMapBaseActivity extends CtripBaseActivityV2 {
    /**
     * Zoom used by autoZoomToSpan when all points share one position.
     */
    private static final float SINGLE_POINT_ZOOM = 15f;
    /**
     * Mean Earth radius in km, which turns a radius in km into an angle in autoZoomByRadium.
     */
    private static final double EARTH_RADIUS_KM = 6371.0088;

    protected MapView mMapView;
    protected BaiduMap mBaiduMap;
    protected View mZoomInBtn;
    protected View mZoomOutBtn;
    /**
     * Shared by both zoom buttons: the view that is mZoomInBtn zooms in, any other view zooms out,
     * and then the button states are refreshed.
     */
    protected View.OnClickListener mZoomChangeListener = v -> {
        if (mBaiduMap != null) {
            mBaiduMap.setMapStatus(v == mZoomInBtn ? MapStatusUpdateFactory.zoomIn() : MapStatusUpdateFactory.zoomOut());
            refreshZoomBtn();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass must have set mBaiduMap by the time this check runs; otherwise no listener
        // is attached and the callbacks below are not wired.
        if (mBaiduMap != null) {
            mBaiduMap.setOnMapLoadedCallback(this::onMapLoaded);
            // The listener's status argument is dropped; subclasses read the camera back through
            // getMapCenter or getMapZoomLevel.
            mBaiduMap.setOnMapStatusChangeListener(status -> onMapStatusChangeFinish());
            mBaiduMap.setOnMarkerClickListener(marker -> {
                onMarkerClick(CtripMarker.wrap(marker));
                // Returning true marks the click as handled by the app.
                return true;
            });
            // Tapped points arrive in BD-09 and are converted, so onMapClick gets an unflagged
            // GCJ-02 point.
            mBaiduMap.setOnMapClickListener(point -> onMapClick(CtripBaiduMapUtil.convertBaiduToAmap(point)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The MapView follows the activity lifecycle: it is paused and destroyed before the
        // activity's own teardown, and resumed after the activity resumes.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    public void onMapLoaded() {
    }

    public void onMapStatusChangeFinish() {
    }

    public void onMarkerClick(CtripMarker marker) {
    }

    public void onMapClick(CtripLatLng point) {
    }

    public CtripLatLng getMapCenter() {
        return getMapCenter(false);
    }

    public CtripLatLng getMapCenter(boolean keepBaidu) {
        if (mBaiduMap == null) {
            return null;
        }
        LatLng target = mBaiduMap.getMapStatus().target;
        // With keepBaidu the raw camera target is returned flagged as BD-09; otherwise it is
        // converted to an unflagged point.
        return keepBaidu ? new CtripLatLng(target.latitude, target.longitude, true) : CtripBaiduMapUtil.convertBaiduToAmap(target);
    }

    public float getMapZoomLevel() {
        // Returns 0 when there is no map; refreshZoomBtn returns before reaching that case.
        return mBaiduMap == null ? 0 : mBaiduMap.getMapStatus().zoom;
    }

    public void showZoomControls(boolean show) {
        if (mMapView != null) {
            mMapView.showZoomControls(show);
        }
    }

    public void refreshZoomBtn() {
        if (mBaiduMap == null) {
            return;
        }
        float zoom = getMapZoomLevel();
        if (mZoomInBtn != null) {
            // Each button is enabled only while the current zoom is still inside the SDK limit in
            // its direction.
            mZoomInBtn.setEnabled(zoom < mBaiduMap.getMaxZoomLevel());
        }
        if (mZoomOutBtn != null) {
            mZoomOutBtn.setEnabled(zoom > mBaiduMap.getMinZoomLevel());
        }
    }

    public void autoZoomByRadium(CtripLatLng center, float radiusKm) {
        if (mBaiduMap == null || center == null || radiusKm <= 0) {
            return;
        }
        LatLng baiduCenter = CtripBaiduMapUtil.toBaidu(center);
        // The radius becomes a half-span in degrees: 1 km gives 1 / 6371.0088 rad, about 0.008993
        // degrees of latitude.
        double dLat = Math.toDegrees(radiusKm / EARTH_RADIUS_KM);
        // Degrees of longitude shrink with cos(latitude), so the east-west half-span is widened:
        // at 60 degrees cos is 0.5 and 0.008993 becomes about 0.017986.
        double dLng = dLat / Math.cos(Math.toRadians(baiduCenter.latitude));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                .include(new LatLng(baiduCenter.latitude - dLat, baiduCenter.longitude - dLng))
                .include(new LatLng(baiduCenter.latitude + dLat, baiduCenter.longitude + dLng)).build()));
    }

    public void setMapCenter(CtripLatLng center) {
        if (mBaiduMap != null && center != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(CtripBaiduMapUtil.toBaidu(center)));
        }
    }

    public void setMapCenter(CtripLatLng center, float zoom) {
        if (mBaiduMap != null && center != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(CtripBaiduMapUtil.toBaidu(center), zoom));
        }
    }

    /** Fits all points; with isBaidu they are taken as BD-09 already. */
    public void autoZoomToSpan(boolean isBaidu, CtripLatLng... points) {
        if (mBaiduMap == null || points == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (CtripLatLng p : points) {
            if (p != null) {
                // With isBaidu no point is converted; otherwise each goes through toBaidu, which
                // still passes flagged points through unchanged. Null points are skipped.
                builder.include(isBaidu ? new LatLng(p.latitude, p.longitude) : CtripBaiduMapUtil.toBaidu(p));
            }
        }
        LatLngBounds bounds = builder.build();
        // Nothing moves when the builder yields no bounds.
        if (bounds == null) {
            return;
        }
        // Equal corners mean all included points share one position, so a fixed zoom is used
        // instead of fitting bounds.
        if (bounds.northeast.latitude == bounds.southwest.latitude && bounds.northeast.longitude == bounds.southwest.longitude) {
            // one position: nothing to span
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(bounds.northeast, SINGLE_POINT_ZOOM));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }

    /** Points inside the visible region. */
    public int countMarkerOnMap(List<CtripLatLng> points) {
        if (mBaiduMap == null || points == null) {
            return 0;
        }
        // bound is in BD-09, so each point is converted before the contains test; null points are
        // not counted.
        LatLngBounds visible = mBaiduMap.getMapStatus().bound;
        int count = 0;
        for (CtripLatLng p : points) {
            if (p != null && visible.contains(CtripBaiduMapUtil.toBaidu(p))) {
                count++;
            }
        }
        return count;
    }

    /** Metres from the centre to the nearer edge of the visible region. */
    public float getMapScreenRadius() {
        if (mBaiduMap == null) {
            return 0;
        }
        MapStatus status = mBaiduMap.getMapStatus();
        // The first distance runs east from the centre along its latitude, the second runs north
        // along its longitude; the smaller one is the radius of a circle that fits the view.
        return Math.min(distance(status.target, new LatLng(status.target.latitude, status.bound.northeast.longitude)),
                distance(status.target, new LatLng(status.bound.northeast.latitude, status.target.longitude)));
    }

    private static float distance(LatLng a, LatLng b) {
        float[] result = new float[1];
        // distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
        return result[0];
    }

    public CtripMarker addNormalMarker(CtripLatLng pos, int iconRes, Bundle extraInfo) {
        // Anchor 0.5, 1 puts the bottom centre of the icon on the point; a null map or point gives
        // null.
        return CtripBaiduMapUtil.addNormalMarkerByAnchor(mBaiduMap, pos, iconRes, 0.5f, 1f, extraInfo);
    }

    public void addInfoWindow(View content, LatLng pos, int yOffset, InfoWindow.OnInfoWindowClickListener listener) {
        if (mBaiduMap != null && content != null && pos != null) {
            // pos is a Baidu LatLng used as given, so it must already be BD-09; yOffset shifts the
            // window vertically from pos.
            mBaiduMap.showInfoWindow(new InfoWindow(BitmapDescriptorFactory.fromView(content), pos, yOffset, listener));
        }
    }
}
