package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiCompositeModel extends WmiAbstractModel {

    private List children = new ArrayList();

    public WmiCompositeModel(WmiMathDocumentModel document, WmiModelTag tag) {
        super(document, tag);
    }

    public WmiCompositeModel(WmiMathDocumentModel document, WmiModel[] children, WmiModelTag tag) {
        this(document, tag);
        for (int i = 0; i < children.length; i++) {
            addChildAt(children[i], i);
        }
    }

    public int getChildCount() throws WmiNoReadAccessException {
        return children.size();
    }

    /** The child at index, or null past either end. */
    public WmiModel getChild(int index) throws WmiNoReadAccessException {
        return (index >= 0 && index < children.size()) ? (WmiModel) children.get(index) : null;
    }

    public int indexOf(WmiModel child) throws WmiNoReadAccessException {
        return children.indexOf(child);
    }

    /** Children are traversed in storage order. */
    public WmiModel getChildInTraversalOrder(int index) throws WmiNoReadAccessException {
        return getChild(index);
    }

    public int indexOfInTraversalOrder(WmiModel child) throws WmiNoReadAccessException {
        return indexOf(child);
    }

    public void appendChild(WmiModel child) throws WmiNoWriteAccessException {
        addChildAt(child, children.size());
    }

    public void addChild(WmiModel child, int index) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        if (index < 0 || index > children.size()) {
            throw new WmiModelIndexOutOfBoundsException(this, index);
        }
        addChildAt(child, index);
    }

    private void addChildAt(WmiModel child, int index) {
        WmiCompositeModel old = child.getParent();
        if (old != null) {
            old.children.remove(child);
        }
        children.add(index, child);
        ((WmiAbstractModel) child).setParent(this);
    }

    /** Removes the children from index start up to, not including, end. */
    public void removeChildren(int start, int end) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        if (start < 0 || end > children.size() || start > end) {
            throw new WmiModelIndexOutOfBoundsException(this, start < 0 ? start : end);
        }
        for (int i = end - 1; i >= start; i--) {
            ((WmiAbstractModel) children.remove(i)).setParent(null);
        }
    }

    public void replaceChild(WmiModel child, int index) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        removeChildren(index, index + 1);
        addChild(child, index);
    }
}
