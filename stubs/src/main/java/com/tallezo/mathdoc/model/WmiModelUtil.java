package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiModelUtil {

    private WmiModelUtil() {
    }

    public static WmiModelTag getTagForString(String name) {
        return (name != null) ? WmiModelTag.forName(name.trim()) : null;
    }

    /** The nearest ancestor of model (not model itself) that is an instance of c, or null. */
    public static WmiCompositeModel findAncestorOfClass(WmiModel model, Class c) {
        WmiCompositeModel parent = (model != null) ? model.getParent() : null;
        while (parent != null && (c == null || !c.isInstance(parent))) {
            parent = parent.getParent();
        }
        return parent;
    }

    /** The nearest ancestor of model (not model itself) with the tag, or null. */
    public static WmiCompositeModel findAncestorOfTag(WmiModel model, WmiModelTag tag) {
        WmiCompositeModel parent = (model != null) ? model.getParent() : null;
        while (parent != null && parent.getTag() != tag) {
            parent = parent.getParent();
        }
        return parent;
    }

    /** The first model after start, in traversal order under root, whose attribute name has the value. */
    public static WmiModel findNextTraversalOrderedModel(WmiCompositeModel root, WmiModel start, String name, String value) throws WmiNoReadAccessException {
        List all = new ArrayList();
        collect(root, all);
        for (int i = all.indexOf(start) + 1; i < all.size(); i++) {
            if (hasAttribute((WmiModel) all.get(i), name, value)) {
                return (WmiModel) all.get(i);
            }
        }
        return null;
    }

    /** The last model before start, in traversal order under root, whose attribute name has the value. */
    public static WmiModel findPreviousTraversalOrderedModel(WmiCompositeModel root, WmiModel start, String name, String value) throws WmiNoReadAccessException {
        List all = new ArrayList();
        collect(root, all);
        int from = all.indexOf(start);
        for (int i = (from < 0 ? all.size() : from) - 1; i >= 0; i--) {
            if (hasAttribute((WmiModel) all.get(i), name, value)) {
                return (WmiModel) all.get(i);
            }
        }
        return null;
    }

    private static boolean hasAttribute(WmiModel model, String name, String value) throws WmiNoReadAccessException {
        Object v = model.getAttributes().getAttribute(name);
        return v != null && v.toString().equals(value);
    }

    private static void collect(WmiCompositeModel root, List all) throws WmiNoReadAccessException {
        for (int i = 0; i < root.getChildCount(); i++) {
            WmiModel child = root.getChild(i);
            all.add(child);
            if (child instanceof WmiCompositeModel) {
                collect((WmiCompositeModel) child, all);
            }
        }
    }
}
