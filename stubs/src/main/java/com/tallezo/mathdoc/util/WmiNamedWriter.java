package com.tallezo.mathdoc.util;

import java.io.Writer;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class WmiNamedWriter extends Writer {

    /** The name of the file written. */
    public abstract String getFilename();
}
