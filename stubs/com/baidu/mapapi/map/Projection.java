// Stand-in for the Baidu map SDK (not served): com.baidu.mapapi.map.Projection, Web-Mercator pixels of the map view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private static final double MAX_LAT = 85.05112878;
    private final double cx;
    private final double cy;
    private final double scale;
    private final int width;
    private final int height;

    Projection(LatLng center, float zoom, int width, int height) {
        cx = x(center.longitude);
        cy = y(center.latitude);
        scale = 256 * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round((x(p.longitude) - cx) * scale + width / 2.0),
                (int) Math.round((y(p.latitude) - cy) * scale + height / 2.0));
    }

    /**
     * Screen-to-map conversion is package-private here; the SDK's Projection offers it publicly as
     * fromScreenLocation(Point).
     */
    LatLng at(double px, double py) {
        return new LatLng(lat(cy + (py - height / 2.0) / scale), lng(cx + (px - width / 2.0) / scale));
    }

    // world coordinates in 0..1, y growing southwards
    static double x(double lng) {
        return (lng + 180) / 360;
    }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return x * 360 - 180;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
