/*
 * Keeps a list of keys beside the hashtable so that its listings follow first-put order. put
 * appends a key only when it had no value and remove drops it only when it had one, so the list
 * and table hold the same keys. Listings copy the list under the lock.
 */
package server;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that remember the order in which their keys were first put: keys(),
 * propertyNames(), keySet() and entrySet() list them in that order. The sets are snapshots and
 * cannot be changed.
 */
public class OrderedProperties extends Properties {

    private static final long serialVersionUID = 6419217325804861457L;

    private final List<Object> order;

    /**
     * @param capacity the number of keys expected
     */
    public OrderedProperties(int capacity) {
        super();
        // A negative capacity would make ArrayList throw, so at least 1 is used.
        order = new ArrayList<Object>(Math.max(capacity, 1));
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        // Properties holds no null values, so null means the key is new; replacing a value keeps
        // the key's place.
        if (old == null) {
            order.add(key);
        }
        return old;
    }

    @Override
    public synchronized Object remove(Object key) {
        Object old = super.remove(key);
        if (old != null) {
            // The list holds each key once, so removing its first equal key suffices.
            order.remove(key);
        }
        return old;
    }

    @Override
    public synchronized void clear() {
        super.clear();
        order.clear();
    }

    @Override
    public synchronized Enumeration<Object> keys() {
        return Collections.enumeration(new ArrayList<Object>(order));
    }

    @Override
    public Enumeration<?> propertyNames() {
        return keys();
    }

    @Override
    public synchronized Set<Object> keySet() {
        return Collections.unmodifiableSet(new LinkedHashSet<Object>(order));
    }

    @Override
    public synchronized Set<Map.Entry<Object, Object>> entrySet() {
        Set<Map.Entry<Object, Object>> entries = new LinkedHashSet<Map.Entry<Object, Object>>();
        for (Object key : order) {
            // Each entry holds the key's value at the time of the call.
            entries.add(new AbstractMap.SimpleImmutableEntry<Object, Object>(key, get(key)));
        }
        return Collections.unmodifiableSet(entries);
    }
}
