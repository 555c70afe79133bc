package ctrip.business.bus;

import android.content.Context;

import java.util.HashMap;

/** Endpoint of one module on the cross-module bus, addressed by its host ("hotel_map/..." jobs). */
public abstract class BusObject {

    private static final HashMap<String, BusObject> HOSTS = new HashMap<>();

    public BusObject(String host) {
        // Registering a second bus object for the same host replaces the first one.
        HOSTS.put(host, this);
    }

    /** What another module calls: the job "host/name" goes to the bus object registered for host. */
    public static Object callData(Context context, String jobId, Object... args) {
        // jobId must contain '/', or substring throws StringIndexOutOfBoundsException. A host with
        // nothing registered gives null.
        BusObject busObject = HOSTS.get(jobId.substring(0, jobId.indexOf('/')));
        return busObject == null ? null : busObject.doDataJob(context, jobId, args);
    }

    public abstract Object doDataJob(Context context, String jobId, Object... args);

    public abstract void doAsyncDataJob(Context context, String jobId, AsyncCallResultListener listener, Object... args);

    public abstract Object doURLJob(Context context, String url);

    public abstract void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener);

    /** Receiver of an asynchronous job's result. */
    public interface AsyncCallResultListener {
    }
}
