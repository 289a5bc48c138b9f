package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.model.WmiModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiMathModel extends WmiModel {

    /** Sets the engine expression the model stands for; null once the model was changed. */
    void setSemantics(Object semantics);
}
