package com.tallezo.mathdoc.model;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMetatag implements WmiMetadataContainer {

    private String name = "";
    private String category;
    private final TreeMap attributes = new TreeMap();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = (name != null) ? name : "";
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Moves the tag to the category. keepData: 1 keeps the attributes, 2 adds the category's
     * missing ones, 3 also overwrites shared ones with the category's, 4 takes the category's only.
     */
    public void setCategory(WmiMetatagCategory newCategory, int keepData) {
        this.category = newCategory.getName();
        if (keepData == 4) {
            attributes.clear();
        }
        for (Iterator i = newCategory.getAttributeKeySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            if (keepData >= 3 || (keepData == 2 && !attributes.containsKey(key))) {
                attributes.put(key, newCategory.getAttribute(key));
            }
        }
    }

    public WmiMetatag copyTag() {
        WmiMetatag copy = new WmiMetatag();
        copy.reloadFromTag(this);
        return copy;
    }

    /** Takes name, category and attributes from the other tag. */
    public void reloadFromTag(WmiMetatag other) {
        name = other.name;
        category = other.category;
        attributes.clear();
        attributes.putAll(other.attributes);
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
}
