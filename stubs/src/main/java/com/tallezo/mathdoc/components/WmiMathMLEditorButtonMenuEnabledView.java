package com.tallezo.mathdoc.components;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiMathMLEditorButtonMenuEnabledView {

    /** Closes the view's button menu, if one is shown. */
    void popdownMenu();
}
