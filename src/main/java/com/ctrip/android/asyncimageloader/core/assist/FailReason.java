package com.ctrip.android.asyncimageloader.core.assist;

/** Why an image load failed: IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY or UNKNOWN. */
public class FailReason {

    public final String type;
    public final Throwable cause;

    public FailReason(String type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }
}
