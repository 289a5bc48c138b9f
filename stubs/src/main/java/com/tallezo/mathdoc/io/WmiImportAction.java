package com.tallezo.mathdoc.io;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiImportAction {

    void beginAction(WmiImportParser parser, Object token);

    void endAction(WmiImportParser parser, Object productionTag);
}
