package com.tallezo.mathdoc.controller.metadata;

import com.tallezo.mathdoc.model.WmiMetatagCategory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMetadataManager {

    public static final String DEFAULT_CATEGORY = "General";

    private HashMap categories = new HashMap();
    private int decoratorVisibility = 1;

    public WmiMetadataManager() {
        categories.put(DEFAULT_CATEGORY, new WmiMetatagCategory(DEFAULT_CATEGORY));
    }

    public WmiMetatagCategory findCategory(String name) {
        return (WmiMetatagCategory) categories.get(name);
    }

    public Collection getCategoryList() {
        return categories.values();
    }

    /** Copies of the categories by name, to edit without touching these. */
    public HashMap getCategoryListCopy() {
        HashMap copy = new HashMap();
        for (Iterator i = categories.values().iterator(); i.hasNext();) {
            WmiMetatagCategory c = ((WmiMetatagCategory) i.next()).copyCategory();
            copy.put(c.getName(), c);
        }
        return copy;
    }

    public void replaceCategoryList(HashMap newCategories) {
        categories = new HashMap(newCategories);
    }

    /** 2 shows every metatag decorator; 1 leaves it to each wrapper. */
    public int getDecoratorVisibility() {
        return decoratorVisibility;
    }
}
