/*
 * Keeps one HashMap behind a single static instance. Each access method is synchronized on that
 * instance, so threads see each other's puts and removes.
 */
package ctrip.android.hotel.view.common.tools.session;

import java.util.HashMap;

/**
 * Process-wide key/value store shared by the hotel pages.
 */
public class Session {
    private static final Session INSTANCE = new Session();
    private final HashMap<String, Object> attributes = new HashMap<String, Object>();

    public static Session getSessionInstance() {
        return INSTANCE;
    }

    public synchronized Object getAttribute(String key) {
        return attributes.get(key);
    }

    public synchronized boolean hasAttribute(String key) {
        // Unlike getAttribute, this can tell a key stored with a null value from a key that is
        // missing.
        return attributes.containsKey(key);
    }

    public synchronized Object removeAttribute(String key) {
        // Returns the removed value, or null when the key was absent or held null.
        return attributes.remove(key);
    }

    public synchronized void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }
}
