package com.tallezo.util.encoder;

/**
 * Encodes the text sent to the math engine's kernel, in the character set of the encoder it
 * wraps.
 */
public class KernelEncoder extends AbstractStringEncoder {

    public KernelEncoder(AbstractStringEncoder encoder) {
        super(encoder.charset);
    }
}
