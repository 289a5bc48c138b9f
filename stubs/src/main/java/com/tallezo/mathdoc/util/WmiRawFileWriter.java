package com.tallezo.mathdoc.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiRawFileWriter extends WmiNamedWriter {

    private final String filename;
    private final StringBuffer pending = new StringBuffer();
    private Writer out;

    /** The file is only opened once text is written, so others may write it meanwhile. */
    public WmiRawFileWriter(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public void write(char[] buf, int off, int len) {
        pending.append(buf, off, len);
    }

    public void flush() throws IOException {
        if (pending.length() > 0) {
            if (out == null) {
                out = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
            }
            out.write(pending.toString());
            pending.setLength(0);
            out.flush();
        }
    }

    public void close() throws IOException {
        flush();
        if (out != null) {
            out.close();
        }
    }
}
