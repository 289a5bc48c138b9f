package com.tallezo.mathdoc.model;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiFontAttributeSet extends WmiAttributeSet {
}
