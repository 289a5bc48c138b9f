package com.tallezo.mathdoc.util;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiCancelException extends Exception {
}
