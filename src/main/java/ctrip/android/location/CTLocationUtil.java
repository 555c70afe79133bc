package ctrip.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;

import java.util.List;

import ctrip.base.logical.component.CtripBaseApplication;

/** Coordinate checks, the last fix and its address, reverse geocoding. */
public class CTLocationUtil {
    /** Context given to CTLocationManager.getInstance; used when the application is not up. */
    static Context sContext;

    /**
     * Written on the main and geocode threads and read anywhere. Readers copy a field to a local
     * once, so the null check and the use see one object.
     */
    private static volatile CTCoordinate2D sCoordinate;
    private static volatile CTGeoAddress sAddress;
    private static volatile CTCountryType sCountryType;
    private static Geocoder sGeocoder;
    private static Context sGeocoderContext;

    /** Empty, null or unparsable text is invalid. */
    public static boolean isValidLocation(String lat, String lng) {
        try {
            // Latitude first here, unlike HotelUtil.isLegalLocation.
            return isValidLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** In range and not an unset value (0, -180, NaN). */
    public static boolean isValidLocation(double lat, double lng) {
        // -180 longitude fails as the unknown marker, and NaN fails every comparison. (31.2,
        // 121.5) is valid; (0, 121.5) is not.
        return lat >= -90 && lat <= 90 && lng > -180 && lng <= 180 && lat != 0 && lng != 0;
    }

    public static CTCoordinate2D getCachedCoordinate() {
        return sCoordinate;
    }

    public static double getCachedLatitude() {
        CTCoordinate2D coordinate = sCoordinate;
        // -180 stands for no fix, and isValidLocation rejects it.
        return coordinate == null ? -180 : coordinate.latitude;
    }

    public static double getCachedLongitude() {
        CTCoordinate2D coordinate = sCoordinate;
        return coordinate == null ? -180 : coordinate.longitude;
    }

    public static String getCachedFormattedAddress() {
        CTGeoAddress address = sAddress;
        return address == null ? null : address.formattedAddress;
    }

    /** Of the last fix; null before any fix. */
    public static CTCountryType getCachedCountryType() {
        return sCountryType;
    }

    public static boolean isLocationFeatureEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // isLocationEnabled exists from API 28; before that, either provider being on counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Blocking reverse geocode; call it off the main thread. Null when there is no address. */
    public static CTGeoAddress getAddrByCoordinate(double lat, double lng) {
        try {
            // Only the first match is used.
            List<Address> list = geocoder().getFromLocation(lat, lng, 1);
            return list == null || list.isEmpty() ? null : new CTGeoAddress(list.get(0));
        } catch (Exception e) {
            // no context, no geocoding service, out-of-range input, I/O error
            return null;
        }
    }

    /** The one Geocoder of the current application. */
    static synchronized Geocoder geocoder() {
        // The running application comes first; sContext covers the time before it is set.
        Context context = CtripBaseApplication.getInstance();
        if (context == null) {
            context = sContext;
        }
        // Rebuilt when the context changes, so it never keeps an old context.
        if (sGeocoder == null || sGeocoderContext != context) {
            sGeocoder = new Geocoder(context);
            sGeocoderContext = context;
        }
        return sGeocoder;
    }

    /** A new fix: its address is not known yet; the country type comes from China's rough bounds. */
    static void cacheCoordinate(CTCoordinate2D coordinate) {
        // Address cleared before the coordinate is set: a reader may see the old fix with no
        // address, but never the new fix with the old address.
        sAddress = null;
        sCoordinate = coordinate;
        // (39.9, 116.4) gives Domestic; (1.3, 103.8) gives OVERSEA, because the latitude is below
        // 18.
        boolean inChina = coordinate.latitude >= 18 && coordinate.latitude <= 54 && coordinate.longitude >= 73 && coordinate.longitude <= 135;
        sCountryType = inChina ? CTCountryType.Domestic : CTCountryType.OVERSEA;
    }

    /** The address of the fix, kept if that fix is still the last one; its country code decides the country type. */
    static void cacheAddress(CTCoordinate2D coordinate, CTGeoAddress address) {
        // Identity, not equality: an address for an older fix that arrives late is dropped.
        if (sCoordinate != coordinate) {
            return;
        }
        sAddress = address;
        // With no country code, the guess from the bounds stands.
        if (address.countryCode != null) {
            sCountryType = "CN".equalsIgnoreCase(address.countryCode) ? CTCountryType.Domestic : CTCountryType.OVERSEA;
        }
    }
}
