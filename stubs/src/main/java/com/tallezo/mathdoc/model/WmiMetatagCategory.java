package com.tallezo.mathdoc.model;

import java.util.Set;
import java.util.TreeMap;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMetatagCategory implements WmiMetadataContainer, Comparable {

    private String name;
    private final TreeMap attributes = new TreeMap();

    public WmiMetatagCategory() {
        this("");
    }

    public WmiMetatagCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public WmiMetatagCategory copyCategory() {
        WmiMetatagCategory copy = new WmiMetatagCategory(name);
        copy.attributes.putAll(attributes);
        return copy;
    }

    public void addAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void changeAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getAttribute(String key) {
        return (String) attributes.get(key);
    }

    public Set getAttributeKeySet() {
        return attributes.keySet();
    }

    public void removeAllAttributes() {
        attributes.clear();
    }

    public int compareTo(Object o) {
        return name.compareTo(((WmiMetatagCategory) o).name);
    }

    public String toString() {
        return name;
    }
}
