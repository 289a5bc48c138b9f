package com.tallezo.mathdoc.model.math;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.mathdoc.exception.WmiInvalidModelInitializationException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiFontAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

import java.io.IOException;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathWrapperModel extends WmiGenericMathModel {

    /** The top of a formula: its models are the children of a math element. */
    public WmiMathWrapperModel(WmiMathDocumentModel document) {
        super(document, WmiModelTag.MATH);
    }

    /** Fills the formula from the engine's dotm text. */
    public void createMathChildren(String dotm) throws WmiInvalidModelInitializationException, WmiNoWriteAccessException {
        try {
            Dag dag = DagBuilder.createDag(dotm.getBytes("UTF-8"));
            appendChild(WmiMathFactory.createMathModel(getDocument(), dag, new WmiMathContext(new WmiFontAttributeSet())));
        } catch (IOException e) {
            throw new WmiInvalidModelInitializationException(this);
        }
    }

    /** The engine's form of the formula. */
    public Dag toDag() throws WmiNoReadAccessException {
        return WmiMathFactory.toDag(this);
    }
}
