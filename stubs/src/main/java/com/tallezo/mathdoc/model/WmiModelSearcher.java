package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiModelSearcher {

    boolean match(WmiModel model);

    static WmiModelSearcher matchModelTag(final WmiModelTag tag) {
        return new WmiModelSearcher() {
            public boolean match(WmiModel model) {
                return model.getTag() == tag;
            }
        };
    }

    static WmiModelSearcher matchAnyModelTag(WmiModelTag[] tags) {
        final List list = Arrays.asList(tags);
        return new WmiModelSearcher() {
            public boolean match(WmiModel model) {
                return list.contains(model.getTag());
            }
        };
    }

    /** The descendants of root (not root itself) that match, in traversal order. */
    static ArrayList collectDescendants(WmiCompositeModel root, WmiModelSearcher searcher) throws WmiNoReadAccessException {
        ArrayList found = new ArrayList();
        for (int i = 0; i < root.getChildCount(); i++) {
            WmiModel child = root.getChild(i);
            if (searcher.match(child)) {
                found.add(child);
            }
            if (child instanceof WmiCompositeModel) {
                found.addAll(collectDescendants((WmiCompositeModel) child, searcher));
            }
        }
        return found;
    }
}
