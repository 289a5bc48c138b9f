package mml;

import edu15.Properties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The cache file of an image made from a key (a MathML text, or a plot command with its options).
 * Equal keys and formats name the same file, so an image is made once and then found in the
 * cache. The files live in the folder the IMAGE_CACHE_DIR setting names, or, when it is blank,
 * in mapleta-images under the system's temporary folder.
 */
public class CachedImage {

    private final File file;

    /**
     * @param key what the image shows
     * @param format the image format or plot driver, used as the file extension ("gif", "png")
     */
    public CachedImage(String key, String format) {
        file = new File(getCacheDirectory(), "img" + digest(key) + "." + format.toLowerCase());
    }

    /**
     * @return the cache file; it exists only once the image was made
     */
    public File getFile() {
        return file;
    }

    private static File getCacheDirectory() {
        File dir = Properties.isPropertySet(Properties.IMAGE_CACHE_DIR)
                ? new File(Properties.IMAGE_CACHE_DIR)
                : new File(System.getProperty("java.io.tmpdir"), "mapleta-images");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String digest(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer(hash.length * 2);
            for (int i = 0; i < hash.length; i++) {
                sb.append(Character.forDigit((hash[i] >> 4) & 0xf, 16));
                sb.append(Character.forDigit(hash[i] & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
