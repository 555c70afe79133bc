package com.ctrip.android.asyncimageloader.core.assist;

/** Handed to ImageLoadingListener.onLoadingFailed when an image load fails. */
public class FailReason {
}
