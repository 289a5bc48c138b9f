package com.tallezo.mathdoc.model;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMetatagWrapperModel extends WmiCompositeModel {

    public WmiMetatagWrapperModel(WmiMathDocumentModel document) {
        super(document, WmiModelTag.METATAG);
    }

    /** The wrapper's own choice; the decorator-visible attribute, shown unless "false". */
    public boolean isDecoratorVisible() {
        return !"false".equals(attributes.getAttribute("decorator-visible"));
    }
}
