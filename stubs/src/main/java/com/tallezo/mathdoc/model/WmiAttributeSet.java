package com.tallezo.mathdoc.model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiAttributeSet implements Cloneable {

    private Map attributes = new LinkedHashMap();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void addAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public Iterator getAttributeNames() {
        return attributes.keySet().iterator();
    }

    public Set getAttributeKeySet() {
        return attributes.keySet();
    }

    /** A copy of the same class holding the same attributes. */
    public WmiAttributeSet copyAttributes() {
        try {
            WmiAttributeSet copy = (WmiAttributeSet) super.clone();
            copy.attributes = new LinkedHashMap(attributes);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public boolean equals(Object o) {
        return (o instanceof WmiAttributeSet) && attributes.equals(((WmiAttributeSet) o).attributes);
    }

    public int hashCode() {
        return attributes.hashCode();
    }

    public String toString() {
        return attributes.toString();
    }
}
