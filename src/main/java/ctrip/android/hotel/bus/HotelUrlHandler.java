package ctrip.android.hotel.bus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class HotelUrlHandler {

    /** The deep link that started the activity, or null for a normal launch. */
    public static Uri getUriFormActivity(Activity activity) {
        // A null activity or intent gives null, the same as a normal launch.
        Intent intent = activity == null ? null : activity.getIntent();
        Uri uri = intent == null ? null : intent.getData();
        // only a hierarchical URI carries query parameters
        return uri != null && uri.isHierarchical() ? uri : null;
    }
}
