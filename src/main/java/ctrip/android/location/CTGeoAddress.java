/*
 * Turns an android.location.Address into a display address and a city name. The country code is
 * kept so CTLocationUtil can set the country type.
 */
package ctrip.android.location;

import android.location.Address;

/** A reverse-geocoded address. */
public class CTGeoAddress {
    public String formattedAddress;
    public String city;
    String countryCode;

    CTGeoAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped. Lines "1
        // Main St" and "Springfield" give "1 Main St, Springfield".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            append(sb, address.getAddressLine(i), ", ");
        }
        if (sb.length() == 0) {
            append(sb, address.getAdminArea(), " ");
            append(sb, address.getLocality(), " ");
            append(sb, address.getSubLocality(), " ");
            append(sb, address.getThoroughfare(), " ");
        }
        formattedAddress = sb.length() > 0 ? sb.toString() : null;
        // Falls back from locality to sub-admin area to admin area; null when all three are null.
        city = address.getLocality() != null ? address.getLocality()
                : address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getAdminArea();
        countryCode = address.getCountryCode();
    }

    private static void append(StringBuilder sb, String part, String separator) {
        if (part != null && !part.isEmpty()) {
            sb.append(sb.length() > 0 ? separator : "").append(part);
        }
    }
}
