/*
 * Keeps a model's document, tag, parent and attribute set; setAttributes starts a fresh set from
 * createAttributeSet and then merges the given names into it.
 */
package com.tallezo.mathdoc.model;

import java.util.Iterator;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class WmiAbstractModel implements WmiModel {

    protected WmiMathDocumentModel document;
    protected WmiModelTag tag;
    protected WmiCompositeModel parent;
    protected WmiAttributeSet attributes;

    protected WmiAbstractModel(WmiMathDocumentModel document, WmiModelTag tag) {
        this.document = document;
        this.tag = tag;
        this.attributes = createAttributeSet();
    }

    protected WmiAttributeSet createAttributeSet() {
        return new WmiAttributeSet();
    }

    public WmiMathDocumentModel getDocument() {
        return document;
    }

    public WmiCompositeModel getParent() {
        return parent;
    }

    void setParent(WmiCompositeModel parent) {
        this.parent = parent;
    }

    public WmiModelTag getTag() {
        return tag;
    }

    public boolean isVisible() {
        return true;
    }

    public WmiAttributeSet getAttributes() {
        return attributes.copyAttributes();
    }

    public void setAttributes(WmiAttributeSet attributes) {
        this.attributes = createAttributeSet();
        addAttributes(attributes);
    }

    public void addAttributes(WmiAttributeSet added) {
        if (added != null) {
            for (Iterator i = added.getAttributeNames(); i.hasNext();) {
                String name = (String) i.next();
                attributes.addAttribute(name, added.getAttribute(name));
            }
        }
    }

    public String toString() {
        return getClass().getName() + "<" + tag + ">";
    }
}
