package configureTest;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * An uploaded course module, read into memory once so its entries can be opened any number of
 * times while the module is previewed and installed.
 */
public class ZipUnpacker {

    /** entry name -> contents; folder entries (names ending in "/") hold no bytes */
    private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

    /**
     * Reads the whole archive; the stream is read to its end but not closed.
     *
     * @throws ZipUnpackerException if the stream is no zip archive or holds no entry
     */
    public ZipUnpacker(BufferedInputStream in) throws ZipUnpackerException {
        try {
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    entries.put(entry.getName(), null);
                    continue;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int k;
                while ((k = zin.read(buf)) != -1) {
                    bytes.write(buf, 0, k);
                }
                entries.put(entry.getName(), bytes.toByteArray());
            }
        } catch (IOException e) {
            throw new ZipUnpackerException(e.getMessage(), e);
        }
        if (entries.isEmpty()) {
            throw new ZipUnpackerException("no zip entries found");
        }
    }

    /**
     * @return the contents of the entry, or null when the archive has no such file
     */
    public InputStream getEntry(String name) {
        byte[] bytes = entries.get(name);
        return (bytes == null) ? null : new ByteArrayInputStream(bytes);
    }

    /**
     * @return the names of all entries, in archive order
     */
    public Enumeration<String> getEntries() {
        return Collections.enumeration(entries.keySet());
    }

    /**
     * Writes an entry to target, creating its folders; a folder entry only creates the folder.
     */
    public void extractTo(File target, String name) throws IOException {
        if (!entries.containsKey(name)) {
            throw new IOException("no zip entry " + name);
        }
        byte[] bytes = entries.get(name);
        if (bytes == null) {
            target.mkdirs();
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
