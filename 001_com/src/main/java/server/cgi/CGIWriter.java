package server.cgi;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes the output of a legacy handler: HTML pages, and the fields of a question bank (.qu)
 * file.
 * <p>
 * A field is written as <code>name=value@</code> followed by CRLF. The value ends at the first
 * '@' that is not escaped, so it may span lines; in the value a backslash is written as "\\" and
 * an '@' as "\@". A reader skips whatever stands between fields (line breaks, blank lines).
 */
public class CGIWriter extends PrintWriter {

    public CGIWriter(Writer out) {
        super(out);
    }

    /**
     * Writes one field and flushes.
     */
    public void write(String name, String value) {
        StringBuilder sb = new StringBuilder(name.length() + 16 + (value == null ? 0 : value.length()));
        sb.append(name).append('=');
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '\\' || c == '@') {
                    sb.append('\\');
                }
                sb.append(c);
            }
        }
        sb.append("@\r\n");
        write(sb.toString());
        flush();
    }
}
