package ctrip.base.logical.component.controler;

import android.content.res.Resources;

public class CtripAppController {

    /** Height of the device window in px, from the display metrics. */
    public static int getWindowHeight() {
        // System resources, so no context is needed; the value is in pixels, not dp.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
