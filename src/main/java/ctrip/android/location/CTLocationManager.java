/*
 * Runs one-shot locating tasks. Each startLocating call makes a Task that asks every enabled
 * provider for updates on the main looper and sets a timeout on the same main-thread handler. The
 * first fix ends the task; so does, at the timeout, the newest last-known fix. That fix is cached
 * in CTLocationUtil and reported, then reverse-geocoded on a worker thread, and the address is
 * posted back. The token returned to the caller is the Task itself, and cancelLocating marks it
 * cancelled so the listener hears nothing later. Every listener callback runs on the main thread.
 */
package ctrip.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import ctrip.android.location.CTLocation.CTLocationFailType;

/** Locating over android.location: a fix from GPS/network, then its address from the Geocoder. */
public class CTLocationManager {
    /**
     * 15000 ms, i.e. 15 s, used by the one-argument startLocating.
     */
    private static final int DEFAULT_TIMEOUT = 15000;
    /**
     * Order matters in run: on equal fix times the GPS fix stays, because only a strictly newer
     * one replaces it.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static CTLocationManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private CTLocationManager(Context context) {
        mContext = context;
    }

    /** One manager for the application of the given context. */
    public static synchronized CTLocationManager getInstance(Context context) {
        // Keeping the application context means the singleton holds no activity; the given context
        // is used only when it has none.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the instance and also becomes CTLocationUtil's
        // fallback context for the geocoder.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new CTLocationManager(app);
            CTLocationUtil.sContext = app;
        }
        return sInstance;
    }

    public Object startLocating(CTLocationListener listener) {
        return startLocating(DEFAULT_TIMEOUT, listener);
    }

    /** Starts one fix; the returned token cancels it. */
    public Object startLocating(int timeoutMs, CTLocationListener listener) {
        Task task = new Task(listener);
        // start may already have queued a NotEnabled failure. It is posted, so it arrives after
        // this token is returned, and cancelling before then suppresses it.
        task.start(timeoutMs);
        return task;
    }

    /** Stops the run of the token; its listener hears nothing more. */
    public void cancelLocating(Object token) {
        // Any other object, null included, is ignored. cancelled is set first, so callbacks
        // already posted to the handler are dropped on delivery.
        if (token instanceof Task) {
            ((Task) token).cancelled = true;
            ((Task) token).stop();
        }
    }

    private boolean hasPermission() {
        int pid = Process.myPid(), uid = Process.myUid();
        // Either fine or coarse permission is enough.
        return mContext.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                || mContext.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    private class Task implements LocationListener, Runnable {
        private final CTLocationListener listener;
        /**
         * Looked up once per task; when it is null, start reports NotEnabled.
         */
        private final LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        /**
         * Set once the task has an outcome (fix or failure), so only the first outcome is
         * reported.
         */
        private boolean fixed;
        boolean cancelled;

        Task(CTLocationListener listener) {
            this.listener = listener;
        }

        void start(int timeoutMs) {
            boolean requested = false;
            // Needs location switched on, a permission, and at least one enabled provider that
            // accepts the request; otherwise the run fails as NotEnabled.
            if (lm != null && CTLocationUtil.isLocationFeatureEnabled(mContext) && hasPermission()) {
                for (String provider : PROVIDERS) {
                    try {
                        if (lm.isProviderEnabled(provider)) {
                            // A minimum time and distance of 0 takes updates as soon as the
                            // provider has them; the first one ends the task anyway.
                            lm.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                            requested = true;
                        }
                    } catch (RuntimeException e) {
                        // provider missing on this device, or not allowed
                    }
                }
            }
            if (requested) {
                // The timeout is armed only when a request went through; the Task itself is the
                // Runnable.
                mHandler.postDelayed(this, timeoutMs);
            } else {
                fixed = true;
                fail(CTLocationFailType.CTLocationFailTypeNotEnabled);
            }
        }

        void stop() {
            mHandler.removeCallbacks(this);
            if (lm != null) {
                lm.removeUpdates(this);
            }
        }

        private void fail(CTLocationFailType type) {
            // Posted rather than called, so the listener never hears the failure from inside
            // startLocating; cancelled is checked at delivery.
            mHandler.post(() -> {
                if (!cancelled) {
                    listener.onLocationFail(type);
                }
            });
        }

        /** The timeout: the freshest last known fix, or a coordinate failure. */
        @Override
        public void run() {
            Location best = null;
            for (String provider : PROVIDERS) {
                try {
                    Location last = lm.getLastKnownLocation(provider);
                    // Picks the newest fix by its time, however old: GPS at time 100 and network
                    // at time 120 gives the network fix.
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                } catch (RuntimeException e) {
                    // provider missing or not allowed
                }
            }
            if (best != null) {
                // A last-known fix takes the same path as a live one, so it is cached and geocoded
                // too; onLocationChanged ignores it if the task has already ended.
                onLocationChanged(best);
            } else if (!fixed && !cancelled) {
                fixed = true;
                stop();
                fail(CTLocationFailType.CTLocationFailTypeCoordinate);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            if (fixed || cancelled) {
                return;
            }
            // Set before stop, so any update still queued from the other provider is ignored.
            fixed = true;
            stop();
            CTCoordinate2D coordinate = new CTCoordinate2D(location.getLongitude(), location.getLatitude());
            // Cached before the listener runs, so CTLocationUtil's getters already return the new
            // fix; caching also clears the previous fix's address.
            CTLocationUtil.cacheCoordinate(coordinate);
            listener.onCoordinateSuccess(coordinate);
            // Geocoding blocks, so it runs on its own thread, one per fix.
            new Thread(() -> {
                CTGeoAddress address = CTLocationUtil.getAddrByCoordinate(coordinate.latitude, coordinate.longitude);
                if (address != null) {
                    // cacheAddress drops the address if a newer fix has been cached since.
                    CTLocationUtil.cacheAddress(coordinate, address);
                }
                // Back on the main thread; cancelled is checked here because a cancel may have
                // come while geocoding ran.
                mHandler.post(() -> {
                    // the fix stands: a point with no address is no failure of the locating run
                    if (cancelled || address == null) {
                        return;
                    }
                    listener.onGeoAddressSuccess(address);
                    // The city callback comes only with a non-empty city, and CTCtripCity carries
                    // no data of its own.
                    if (address.city != null && !address.city.isEmpty()) {
                        listener.onLocationCtripCity(new CTCtripCity());
                    }
                });
            }, "CTLocation-geocode").start();
        }

        // bodies for devices where these are still abstract
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
