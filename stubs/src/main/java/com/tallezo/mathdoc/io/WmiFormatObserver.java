package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiFormatObserver {

    void formatBegin(WmiMathDocumentModel document);

    void formatEnd(WmiMathDocumentModel document);

    void modelError(WmiModel model, Object details);

    void unrecognizedModelTag(WmiModel model);
}
