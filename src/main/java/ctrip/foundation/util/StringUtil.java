/*
 * Static text helpers: null-or-empty checks, currency codes turned into symbols, lenient number
 * parsing with fixed fallbacks, picking a label by index, and the haversine distance between two
 * coordinates. The parsers catch every exception, so null, blank or malformed input returns the
 * fallback value instead of throwing, because trim on null also lands in the catch.
 */
package ctrip.foundation.util;

import java.util.HashMap;
import java.util.Map;

public class StringUtil {

    private static final double EARTH_RADIUS_KM = 6371.0;
    /**
     * Filled once in the static block and only read afterwards. Its keys are upper-case codes, so
     * getFormatCurrency normalises its input before the lookup.
     */
    private static final Map<String, String> CURRENCY_SYMBOLS = new HashMap<String, String>();

    static {
        CURRENCY_SYMBOLS.put("RMB", "¥");
        CURRENCY_SYMBOLS.put("CNY", "¥");
        CURRENCY_SYMBOLS.put("USD", "$");
        CURRENCY_SYMBOLS.put("HKD", "HK$");
        CURRENCY_SYMBOLS.put("MOP", "MOP$");
        CURRENCY_SYMBOLS.put("TWD", "NT$");
        CURRENCY_SYMBOLS.put("EUR", "€");
        CURRENCY_SYMBOLS.put("GBP", "£");
        CURRENCY_SYMBOLS.put("JPY", "JP¥");
        CURRENCY_SYMBOLS.put("KRW", "₩");
    }

    public static boolean emptyOrNull(String text) {
        return text == null || text.length() == 0;
    }

    /** Symbol of a currency code; an unknown code is shown as it is. */
    public static String getFormatCurrency(String currencyCode) {
        if (emptyOrNull(currencyCode)) {
            return "";
        }
        // The lookup trims and upper-cases, so " usd " gives "$". An unknown code such as "chf"
        // comes back untrimmed and in its original case.
        String symbol = CURRENCY_SYMBOLS.get(currencyCode.trim().toUpperCase());
        return symbol != null ? symbol : currencyCode;
    }

    /** -180 (the "unknown coordinate" value) when the text is not a number. */
    public static double toDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return -180;
        }
    }

    public static float toFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getShowStar(String[] labels, int star) {
        // Any index outside the array returns empty, negative ones included: with three labels,
        // star 3 gives "".
        if (labels == null || star < 0 || star >= labels.length || labels[star] == null) {
            return "";
        }
        return labels[star];
    }

    /** Great-circle distance in kilometres. */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine formula: clamping sqrt(a) to 1 keeps asin defined when rounding pushes a just
        // above 1. Two identical points give a = 0 and a distance of 0.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
