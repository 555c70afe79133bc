package ctrip.foundation.util;

import android.net.Uri;

import java.util.HashMap;

public class CtripURLUtil {

    /** The decoded query parameters of the URI (first value of each name). */
    public static HashMap<String, String> getValueMap(Uri uri) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Opaque URIs such as mailto: have no readable query, and getQueryParameterNames throws on
        // them, so an empty map is returned.
        if (uri == null || uri.isOpaque()) {
            return map;
        }
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }
}
