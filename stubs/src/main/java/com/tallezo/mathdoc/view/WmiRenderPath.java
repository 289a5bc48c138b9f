package com.tallezo.mathdoc.view;

import java.util.Stack;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiRenderPath {

    private final WmiMathDocumentView documentView;
    private final Stack offsets = new Stack();
    private int horizontal;
    private int vertical;
    private boolean screenDraw = true;
    private boolean glyphVectors = true;

    public WmiRenderPath(WmiMathDocumentView documentView) {
        this.documentView = documentView;
    }

    public void push(int dx, int dy) {
        offsets.push(new int[] {dx, dy});
        horizontal += dx;
        vertical += dy;
    }

    public void pop() {
        int[] d = (int[]) offsets.pop();
        horizontal -= d[0];
        vertical -= d[1];
    }

    public int getHorizontalOffset() {
        return horizontal;
    }

    public int getVerticalOffset() {
        return vertical;
    }

    public void setScreenDraw(boolean screenDraw) {
        this.screenDraw = screenDraw;
    }

    public void drawStringsWithGlyphVectors(boolean glyphVectors) {
        this.glyphVectors = glyphVectors;
    }
}
