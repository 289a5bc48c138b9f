package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File helpers: unique file names, and streams that replace text while it passes. The streams
 * work line by line in the platform's default charset (in which module files are written), so a
 * pattern never matches across a line break.
 */
public class FileUtilities {

    private static final Charset CHARSET = Charset.defaultCharset();

    /**
     * Picks a file in dir whose name is made from name and does not exist yet: the letters and
     * digits of name (any other character becomes '_'), then "_1", "_2", ... if that is taken,
     * then ext. For example "Calculus I" in a folder that holds "Calculus_I" gives "Calculus_I_1".
     * The file is not created.
     * 
     * @param name the name to start from
     * @param dir the folder of the file
     * @param ext what the file name ends with (such as ".txt"), or ""
     * @return the file
     */
    public static File getUniqueFileName(String name, File dir, String ext) {
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                        || c == '-' || c == '_') {
                    sb.append(c);
                } else {
                    sb.append('_');
                }
            }
        }
        String base = (sb.length() == 0) ? "untitled" : sb.toString();
        if (ext == null) {
            ext = "";
        }
        File f = new File(dir, base + ext);
        for (int n = 1; f.exists(); n++) {
            f = new File(dir, base + "_" + n + ext);
        }
        return f;
    }

    /**
     * @return a stream that reads in and replaces every match of the patterns with repl (a
     *         literal text)
     */
    public static InputStream getSubstitutingInputStream(InputStream in, Pattern[] patterns, String repl) {
        return new SubstitutingInputStream(in, patterns, repl);
    }

    /**
     * @return a stream that replaces every match of the patterns with repl (a literal text) and
     *         writes the result to out. Each complete line is written at once; flush() and close()
     *         write the rest.
     */
    public static OutputStream getSubstitutingOutputStream(OutputStream out, Pattern[] patterns, String repl) {
        return new SubstitutingOutputStream(out, patterns, repl);
    }

    private static byte[] substitute(byte[] bytes, int len, Pattern[] patterns, String repl) {
        String s = new String(bytes, 0, len, CHARSET);
        String r = Matcher.quoteReplacement(repl);
        for (int i = 0; i < patterns.length; i++) {
            s = patterns[i].matcher(s).replaceAll(r);
        }
        return s.getBytes(CHARSET);
    }

    private static class SubstitutingInputStream extends InputStream {
        private final InputStream in;
        private final Pattern[] patterns;
        private final String repl;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();
        private byte[] buf = new byte[0];
        private int pos = 0;
        private boolean eof = false;

        SubstitutingInputStream(InputStream in, Pattern[] patterns, String repl) {
            this.in = in;
            this.patterns = patterns;
            this.repl = repl;
        }

        /**
         * Reads the next line and replaces in it.
         * @return false at the end of the input
         */
        private boolean fill() throws IOException {
            while (pos >= buf.length) {
                if (eof) {
                    return false;
                }
                line.reset();
                int c;
                while ((c = in.read()) != -1) {
                    line.write(c);
                    if (c == '\n') {
                        break;
                    }
                }
                if (c == -1) {
                    eof = true;
                }
                byte[] b = line.toByteArray();
                buf = substitute(b, b.length, patterns, repl);
                pos = 0;
            }
            return true;
        }

        public int read() throws IOException {
            if (!fill()) {
                return -1;
            }
            return buf[pos++] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (!fill()) {
                return -1;
            }
            int n = Math.min(len, buf.length - pos);
            System.arraycopy(buf, pos, b, off, n);
            pos += n;
            return n;
        }

        public void close() throws IOException {
            in.close();
        }
    }

    private static class SubstitutingOutputStream extends FilterOutputStream {
        private final Pattern[] patterns;
        private final String repl;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        SubstitutingOutputStream(OutputStream out, Pattern[] patterns, String repl) {
            super(out);
            this.patterns = patterns;
            this.repl = repl;
        }

        public void write(int b) throws IOException {
            pending.write(b);
            if (b == '\n') {
                writePending();
            }
        }

        public void write(byte[] b, int off, int len) throws IOException {
            for (int i = off; i < off + len; i++) {
                write(b[i]);
            }
        }

        private void writePending() throws IOException {
            if (pending.size() > 0) {
                byte[] b = pending.toByteArray();
                out.write(substitute(b, b.length, patterns, repl));
                pending.reset();
            }
        }

        public void flush() throws IOException {
            writePending();
            out.flush();
        }

        public void close() throws IOException {
            flush();
            out.close();
        }
    }
}
