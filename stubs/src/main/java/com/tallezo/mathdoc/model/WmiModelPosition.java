package com.tallezo.mathdoc.model;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiModelPosition {

    private final WmiModel model;
    private final int offset;

    /** An offset of -1 means the end of the model. */
    public WmiModelPosition(WmiModel model, int offset) {
        this.model = model;
        this.offset = offset;
    }

    public WmiModel getModel() {
        return model;
    }

    public int getOffset() {
        return offset;
    }
}
