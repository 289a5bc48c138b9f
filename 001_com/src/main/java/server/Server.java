package server;

import java.io.PrintStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Server-wide services of the gateway: the stream error reports go to, and an in-memory store
 * that keeps objects between requests under a key (for example an uploaded module between its
 * preview and its install). Stored objects expire after the time given when they were stored.
 */
public class Server {

    /**
     * Where the gateway reports errors (for example incomplete questions in a question bank).
     * It is the standard error stream until com.tallezo.mapleta.gateway.Logger points it at the web
     * application's log.
     */
    public static PrintStream err = System.err;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Stored objects by key.
     */
    private static final Map<String, Entry> store = new HashMap<String, Entry>();

    /**
     * An object in the store with the time, in milliseconds since the epoch, after which it is
     * gone; Long.MAX_VALUE means it never expires.
     */
    private static class Entry {
        final Object value;
        final long expiry;

        Entry(Object value, long expiry) {
            this.value = value;
            this.expiry = expiry;
        }

        boolean isExpired(long now) {
            return now > expiry;
        }
    }

    /**
     * @return a new key, unique on this server: 32 hexadecimal digits, safe in URLs and form fields
     */
    public static String getPersistKey() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
            sb.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Keeps an object in memory.
     * 
     * @param value the object to keep
     * @param lifetime how long it is kept, in milliseconds; zero or less keeps it until it is
     *            restored with removal
     * @return the key that restores it
     */
    public static String persist(Object value, long lifetime) {
        long now = System.currentTimeMillis();
        long expiry = (lifetime > 0) ? now + lifetime : Long.MAX_VALUE;
        if (expiry < now) {
            // overflow of a very long lifetime
            expiry = Long.MAX_VALUE;
        }
        synchronized (store) {
            purge(now);
            String key;
            do {
                key = getPersistKey();
            } while (store.containsKey(key));
            store.put(key, new Entry(value, expiry));
            return key;
        }
    }

    /**
     * Gets back an object stored by persist.
     * 
     * @param key the key persist returned
     * @param remove true to take the object out of the store, false to leave it there until it
     *            expires
     * @return the object, or null if the key is null, unknown or its object has expired
     */
    public static Object restore(String key, boolean remove) {
        if (key == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        synchronized (store) {
            Entry entry = store.get(key);
            if (entry == null) {
                return null;
            }
            if (entry.isExpired(now)) {
                store.remove(key);
                return null;
            }
            if (remove) {
                store.remove(key);
            }
            return entry.value;
        }
    }

    /**
     * Drops every expired object. The caller holds the store's lock.
     */
    private static void purge(long now) {
        for (Iterator<Entry> it = store.values().iterator(); it.hasNext();) {
            if (it.next().isExpired(now)) {
                it.remove();
            }
        }
    }
}
