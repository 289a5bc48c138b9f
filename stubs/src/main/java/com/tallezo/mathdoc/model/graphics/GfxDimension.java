package com.tallezo.mathdoc.model.graphics;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class GfxDimension {

    public static final int X_DIMENSION = 0;

    private GfxDimension() {
    }
}
