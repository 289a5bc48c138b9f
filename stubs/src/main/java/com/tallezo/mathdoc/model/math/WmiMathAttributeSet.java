package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.model.WmiFontAttributeSet;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathAttributeSet extends WmiFontAttributeSet {
}
