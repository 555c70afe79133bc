/*
 * Callbacks for one image load, each given the URI and the target view. ImageLoader relays UIL's
 * callbacks to them one for one.
 */
package com.ctrip.android.asyncimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.ctrip.android.asyncimageloader.core.assist.FailReason;

public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    /**
     * failReason carries no details of the failure.
     */
    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadingCancelled(String imageUri, View view);
}
