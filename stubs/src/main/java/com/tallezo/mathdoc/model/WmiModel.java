package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiModel {

    WmiMathDocumentModel getDocument();

    WmiCompositeModel getParent();

    WmiModelTag getTag();

    boolean isVisible() throws WmiNoReadAccessException;

    /** A copy of the attributes; change them with setAttributes or addAttributes. */
    WmiAttributeSet getAttributes() throws WmiNoReadAccessException;

    void setAttributes(WmiAttributeSet attributes) throws WmiNoWriteAccessException;

    void addAttributes(WmiAttributeSet attributes) throws WmiNoWriteAccessException;
}
