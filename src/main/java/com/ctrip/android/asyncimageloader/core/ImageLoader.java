/*
 * Singleton facade over UIL's own singleton. The first displayImage call initialises UIL with its
 * default configuration, built from the view's application context. Each call then delegates to
 * UIL, unwrapping the options and adapting this package's listener.
 */
package com.ctrip.android.asyncimageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads images into views with Universal Image Loader: off the main thread, from the memory or disk
 * cache or the URI (http, file, content, assets, drawable), the result handed back on the main thread.
 */
public class ImageLoader {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                             final ImageLoadingListener listener) {
        // The lock keeps two first calls on different threads from both initialising UIL. The
        // configuration has to be set before the first load is handed to UIL.
        synchronized (this) {
            if (!loader.isInited()) {
                loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
            }
        }
        // Null options let UIL fall back to the default display options from its configuration. A
        // null listener passes null rather than an adapter.
        loader.displayImage(uri, imageView, options != null ? options.options : null,
                listener == null ? null : new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        listener.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                com.nostra13.universalimageloader.core.assist.FailReason reason) {
                        // UIL's reason is not carried over; the listener always receives an empty
                        // FailReason.
                        listener.onLoadingFailed(imageUri, view, new FailReason());
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        listener.onLoadingComplete(imageUri, view, bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        listener.onLoadingCancelled(imageUri, view);
                    }
                });
    }
}
