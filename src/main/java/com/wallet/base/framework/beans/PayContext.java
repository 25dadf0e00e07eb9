/*
 * Keeps the pay flow's requests in one process-wide map, so any screen or task can fetch a request
 * that an earlier step stored. All access goes through synchronized methods of the single
 * instance, so steps on different threads see each other's entries.
 */
package com.wallet.base.framework.beans;

import java.util.HashMap;
import java.util.Map;

import pay.base.store.ContextEntry;

/**
 * The requests of the running pay flow, by key (key_pay_request, key_pwd_request, ...).
 */
public class PayContext {

    private static PayContext instance;

    private final Map<String, ContextEntry> entries = new HashMap<String, ContextEntry>();

    public static synchronized PayContext getInstance() {
        if (instance == null) {
            instance = new PayContext();
        }
        return instance;
    }

    /**
     * Returns null for a key that was never put or was removed; callers cast the entry to the
     * request type they expect.
     */
    public synchronized ContextEntry get(String key) {
        return entries.get(key);
    }

    /**
     * Replaces any entry already under the key.
     */
    public synchronized void put(String key, ContextEntry entry) {
        entries.put(key, entry);
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }

    public synchronized void clear() {
        entries.clear();
    }
}
