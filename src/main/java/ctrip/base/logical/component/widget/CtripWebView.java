package ctrip.base.logical.component.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView: JavaScript is on, for the map pages and their JavaScript bridges.
 */
public class CtripWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public CtripWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, before any page can load.
        getSettings().setJavaScriptEnabled(true);
    }
}
