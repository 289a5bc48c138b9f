/*
 * Keeps each named property's Dag value in a map guarded by this object's monitor, and on each set
 * tells every registered change listener the property's name once the lock is released.
 */
package com.tallezo.client;

import com.tallezo.client.dag.Dag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The interface properties the kernel of one connection sets and reads (through SetGetHandler),
 * kept by name as Dags.
 */
public class KernelInterfaceProperties {

    private Map properties = new HashMap();
    private List changeListeners = new ArrayList();

    public synchronized Dag getProperty(String name) {
        return (Dag) properties.get(name);
    }

    public void setProperty(String name, Dag value) {
        List listeners;
        synchronized (this) {
            properties.put(name, value);
            // The listeners are copied under the lock and called outside it, so a listener may
            // read properties or register another listener while being told.
            listeners = new ArrayList(changeListeners);
        }
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ((KernelInterfacePropertiesChangeListener) i.next()).propertyChanged(this, name);
        }
    }

    public synchronized void addChangeListener(KernelInterfacePropertiesChangeListener listener) {
        changeListeners.add(listener);
    }
}
