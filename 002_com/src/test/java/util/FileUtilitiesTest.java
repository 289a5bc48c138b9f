/*
 * Checks FileUtilities in two parts: getUniqueFileName turns a title into a file name that no
 * entry of the folder uses yet, and the substituting streams replace pattern matches with a fixed
 * string as bytes pass through them. Each test builds its input in memory or in a temporary folder
 * and compares the exact result.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Unique file names and the substituting streams.
 */
public class FileUtilitiesTest {

    @Test
    public void picksAFreeName() throws Exception {
        File dir = Files.createTempDirectory("fu").toFile();
        // The space and the slash both become underscores, and the name is only chosen, not
        // created, so the file does not exist yet.
        File f = FileUtilities.getUniqueFileName("Calculus I/II", dir, "");
        assertEquals("Calculus_I_II", f.getName());
        assertFalse(f.exists());
        // With the first name now taken by a folder, the next call appends _1.
        f.mkdir();
        assertEquals("Calculus_I_II_1", FileUtilities.getUniqueFileName("Calculus I/II", dir, "").getName());
        // An empty title gives untitled followed by the given extension.
        assertEquals("untitled.txt", FileUtilities.getUniqueFileName("", dir, ".txt").getName());
        f.delete();
        dir.delete();
    }

    @Test
    public void replacesWhileReading() throws Exception {
        // The text mixes CRLF lines, a blank line and two matches on one line, and the replacement
        // holds $1, which must come out literally, as String.replace in the assertion shows, not
        // as a group reference.
        String text = "a=__BASE_URI__/x.png@\r\n\r\nb=no match@\r\nc=__BASE_URI__ and __BASE_URI__";
        InputStream in = FileUtilities.getSubstitutingInputStream(
            new ByteArrayInputStream(text.getBytes()), new Pattern[] { Pattern.compile("__BASE_URI__") },
            "http://host/web/c$1/");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 7-byte buffer is shorter than the 12-byte __BASE_URI__, so matches span several read
        // calls.
        byte[] buf = new byte[7];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        assertEquals(text.replace("__BASE_URI__", "http://host/web/c$1/"), out.toString());
    }

    @Test
    public void replacesWhileWritingAndFlushes() throws Exception {
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        // The expected output shows the full URL replaced whole by the first pattern, while the
        // second still catches the relative /web/c/.
        OutputStream out = FileUtilities.getSubstitutingOutputStream(target,
            new Pattern[] { Pattern.compile(Pattern.quote("http://host/web/c/")), Pattern.compile("/web/c/") },
            "__BASE_URI__");
        PrintWriter pw = new PrintWriter(out);
        pw.print("img=<img src=\"http://host/web/c/a.png\">@\r\n");
        pw.print("rel=/web/c/b.png");
        // The last line has no line end, so the assertion shows that flushing writes it out
        // instead of leaving it pending.
        pw.flush();
        assertEquals("img=<img src=\"__BASE_URI__a.png\">@\r\nrel=__BASE_URI__b.png", target.toString());
    }
}
