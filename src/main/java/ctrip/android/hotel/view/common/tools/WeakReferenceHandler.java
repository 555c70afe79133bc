/*
 * Handles messages on the main looper and passes each to a callback along with its owner context.
 * The owner is held through a weak reference, so queued messages do not keep it alive. Messages
 * that arrive after the owner is collected, or when there is no callback, are dropped.
 */
package ctrip.android.hotel.view.common.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly and dispatches only while the owner lives.
 */
public class WeakReferenceHandler extends Handler {

    public interface CallBack {
        void handleMessage(Message msg, Context owner);
    }

    private final WeakReference<Context> ownerRef;
    private final CallBack callBack;

    public WeakReferenceHandler(Context owner, CallBack callBack) {
        // Bound to the main looper whichever thread creates the handler.
        super(Looper.getMainLooper());
        this.ownerRef = new WeakReference<Context>(owner);
        this.callBack = callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        // Taken once into a local strong reference, so the owner cannot be collected between the
        // null check and the callback.
        Context owner = ownerRef.get();
        if (owner != null && callBack != null) {
            callBack.handleMessage(msg, owner);
        }
    }
}
