package com.tallezo.mathdoc.components;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiFloatValueTarget {

    void valueChangeNotify(int id, double value);
}
