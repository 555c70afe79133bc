/*
 * Wraps Universal Image Loader's display options. Builder forwards each setting to a UIL builder
 * and returns itself for chaining; build() wraps the UIL result. ImageLoader unwraps it through
 * the package-private field.
 */
package com.ctrip.android.asyncimageloader.core;

import android.graphics.Bitmap;

/** How ImageLoader shows an image: placeholders, caching, bitmap config (Universal Image Loader options). */
public class DisplayImageOptions {

    /**
     * Package-private so ImageLoader in the same package can pass the UIL options straight
     * through.
     */
    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    /**
     * Private: instances come only from Builder.build().
     */
    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {

        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder showImageOnLoading(int drawableRes) {
            builder.showImageOnLoading(drawableRes);
            return this;
        }

        public Builder showImageForEmptyUri(int drawableRes) {
            builder.showImageForEmptyUri(drawableRes);
            return this;
        }

        public Builder showImageOnFail(int drawableRes) {
            builder.showImageOnFail(drawableRes);
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /**
         * The "Disc" setter maps onto UIL's cacheOnDisk.
         */
        public Builder cacheOnDisc(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build());
        }
    }
}
